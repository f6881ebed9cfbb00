/*
 * Holds the user on a screen tinted with the event colour until the server confirms they have
 * joined the current event. On creation it posts one "attendee_is_joined" request with the stored
 * token and event id. State 1 opens the map splash screen and closes this one. Any other state, an
 * error reply or a network failure leaves the screen as it is, with a logout link back to login.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingActivity extends AppCompatActivity {

    private String REGISTER_URL = "https://events-api.example/api/index.php";
    private String tokenShared;
    private int EVENT_INT;
    private LinearLayout logout;
    private RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);

        SharedPreferences prefs = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        tokenShared = prefs.getString("token", "");
        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        logout = (LinearLayout) findViewById(R.id.logoutPending);
        layout = (RelativeLayout) findViewById(R.id.pending_layout);
        layout.setBackgroundColor(PreferencesNorralix.getColor(this));

        // The check runs once per creation; a later state change is seen only when this activity
        // is created again.
        isJoined();

        // Opens login and finishes this screen so Back does not return to it; the stored token is
        // not touched here.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void isJoined(){
        // Network failures are ignored, leaving the user on this screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "attendee_is_joined");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * error_name is read only for its side effect: a missing key throws JSONException before state
     * is read. Only state 1 moves on to SplashScreenMapActivity and finishes this screen; a
     * non-zero error or any other state changes nothing.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject mainObject = new JSONObject(response);

        int error = mainObject.getInt("error");
        mainObject.getString("error_name");

        if (error == 0){
            int state = mainObject.getInt("state");

            if (state != 0){

                if (state == 1){
                    Intent intent = new Intent(this, SplashScreenMapActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }

    }
}
