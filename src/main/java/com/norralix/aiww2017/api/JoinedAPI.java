package com.norralix.aiww2017.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the user's join state in an event; the reply comes back as "is_joined".
 */
public class JoinedAPI extends BaseAPI {

    public JoinedAPI(IResult resultCallback, Context context) {
        super(resultCallback, context);
    }

    /**
     * Uses the token and event passed in, not the stored ones.
     */
    public void isJoined(String token, int event) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "attendee_is_joined");
        params.put("event", String.valueOf(event));
        params.put("token", token);
        // The reply comes back as "is_joined", not under the action's name.
        post("is_joined", params);
    }
}
