// Stand-in for the LinkedIn mobile SDK's ApiResponse (the SDK is not served here): the JSON body
// of a successful API request.
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {

    private final JSONObject data;

    public ApiResponse(JSONObject data) {
        this.data = data;
    }

    public JSONObject getResponseDataAsJson() {
        return data;
    }
}
