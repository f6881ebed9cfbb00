// Stand-in for the LinkedIn mobile SDK's APIHelper (the SDK is not served here): a GET on the
// People API ("/v1/people/~:(field-a,field-b,...)") is answered from one stand-in profile, a JSON
// object read from the file named by the system property "stub.linkedin.profile" (default
// "stubs/linkedin-profile.json", relative to the working directory). The reply holds the fields
// that the URL selects, named as the API names them (email-address -> emailAddress), and
// emailAddress only when the session's scope has r_emailaddress.
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.utils.Scope;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class APIHelper {

    private static APIHelper instance;

    private final Context context;

    private APIHelper(Context context) {
        this.context = context;
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The ctx argument is ignored in this stub and no request goes out, unlike the SDK, which
     * sends the GET to LinkedIn over the network.
     */
    public void getRequest(Context ctx, String url, final ApiListener apiListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Scope scope = LISessionManager.getInstance(context).getSessionScope();
        try {
            if (scope == null) {
                throw new IllegalStateException("no LinkedIn session");
            }
            String path = System.getProperty("stub.linkedin.profile", "stubs/linkedin-profile.json");
            JSONObject profile = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            final JSONObject data = new JSONObject();
            for (String field : selectedFields(url, profile)) {
                if (profile.has(field) && !(field.equals("emailAddress") && !scope.contains(Scope.R_EMAILADDRESS))) {
                    data.put(field, profile.get(field));
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    apiListener.onApiSuccess(new ApiResponse(data));
                }
            });
        } catch (IOException | JSONException | IllegalStateException e) {
            final LIApiError error = new LIApiError("GET " + url + " failed: " + e.getMessage(), e);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    apiListener.onApiError(error);
                }
            });
        }
    }

    /**
     * The top-level names in the URL's "~:(...)" selector, in camel case. Without a selector every
     * field of the profile is selected.
     */
    private static List<String> selectedFields(String url, JSONObject profile) {
        List<String> fields = new ArrayList<>();
        int start = url.indexOf("~:(");
        if (start < 0) {
            for (java.util.Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                fields.add(keys.next());
            }
            return fields;
        }
        int depth = 0;
        StringBuilder name = new StringBuilder();
        boolean inName = true;
        for (int i = start + 3; i < url.length() && depth >= 0; i++) {
            char c = url.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            }
            if (depth > 0) {
                continue;
            }
            if (c == ',' || depth < 0) {
                fields.add(camelCase(name.toString()));
                name.setLength(0);
                inName = true;
            } else if (c == ':') {
                inName = false;
            } else if (inName && c != ')') {
                name.append(c);
            }
        }
        return fields;
    }

    private static String camelCase(String dashed) {
        StringBuilder out = new StringBuilder();
        boolean upper = false;
        for (char c : dashed.trim().toCharArray()) {
            if (c == '-') {
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }
}
