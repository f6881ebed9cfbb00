package com.norralix.aiww2017.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.singleton.VolleySingleton;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared part of the request classes: posts form fields to the web API through the app's Volley
 * queue and hands the reply, or the error, to the IResult under a request type. With a null
 * IResult the request is fire-and-forget.
 */
abstract class BaseAPI {
    /**
     * Every request goes to this one address; the "action" field picks the operation.
     */
    private static final String REGISTER_URL = "https://events-api.example/api/index.php";

    private IResult mResultCallback;
    private Context mContext;

    BaseAPI(IResult resultCallback, Context context) {
        this.mResultCallback = resultCallback;
        this.mContext = context;
    }

    /**
     * Fields "action", plus "event" and "token" as stored in the preferences.
     */
    protected Map<String, String> eventParams(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("action", action);
        // Whatever event id and token are stored at call time are sent, so requests made before
        // they are saved carry stale or default values.
        params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(mContext)));
        params.put("token", PreferencesNorralix.getToken(mContext));
        return params;
    }

    /**
     * Posts the action with the stored event and token; the reply comes back under the action's
     * own name.
     */
    protected void post(String action) {
        post(action, eventParams(action));
    }

    /**
     * requestType names the reply for the callback and may differ from the action sent, as
     * JoinedAPI shows.
     */
    protected void post(final String requestType, final Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // No callback means the reply is dropped.
                        if (mResultCallback != null) {
                            try {
                                mResultCallback.notifySuccess(requestType, response);
                            } catch (JSONException e) {
                                // A JSONException from the callback ends here: it is printed and
                                // neither notifySuccess completes nor notifyError runs.
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mResultCallback != null) {
                            mResultCallback.notifyError(requestType, error);
                        }
                    }
                }) {
            // Volley reads this map when it builds the form body, so changes to it before dispatch
            // are still sent.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Volley delivers both listeners on the main thread.
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
