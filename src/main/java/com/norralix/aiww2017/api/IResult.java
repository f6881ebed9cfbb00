package com.norralix.aiww2017.api;

import com.android.volley.VolleyError;

import org.json.JSONException;

/**
 * Callback of the request classes in this package. requestType tells which request answered, so
 * one callback can serve several requests.
 */
public interface IResult {
    /**
     * A JSONException thrown here is caught and printed by BaseAPI; notifyError is not called for
     * it.
     */
    void notifySuccess(String requestType, String response) throws JSONException;

    /**
     * Called for network and HTTP errors under the same requestType as a success would be.
     */
    void notifyError(String requestType, VolleyError error);
}
