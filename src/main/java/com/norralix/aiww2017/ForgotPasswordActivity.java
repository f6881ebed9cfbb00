/*
 * Sends a password recovery request for the typed email address and reports the server's answer in
 * a toast. A tap sends a request only when the address differs from the last one sent. A network
 * error clears that memory so the same address can be sent again. A reply with error 0 closes the
 * screen; any other error code shows its message.
 */
package com.norralix.aiww2017;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.singleton.VolleySingleton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    private EditText mail;
    private String REGISTER_URL = "https://events-api.example/api/index.php";
    private boolean sameMail = false;
    /**
     * Last address sent; starts empty and is reset to empty only by a network error.
     */
    private String emailEdit = "";
    private RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        layout = (RelativeLayout) findViewById(R.id.scrollLogin);
        layout.setBackgroundColor(PreferencesNorralix.getColor(this));

        mail = (EditText)findViewById(R.id.mailForgot);
    }

    public void forgotPw(View view) {

        if(mail.getText().toString().equals(emailEdit)){
            sameMail = true;
        }else {
            emailEdit = mail.getText().toString();
            sameMail = false;
        }
        if(!sameMail){
            // Only a changed address gets here, and emailEdit already holds it.
            recoeryPassword();
        }
    }

    public void recoeryPassword() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not the expected JSON is only printed to the log, so
                            // the user sees nothing and the screen stays open.
                            parseJsonRecoeryPassword(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(ForgotPasswordActivity.this, "No internet found. Check your connection", Toast.LENGTH_SHORT).show();
                        // Clearing the remembered address lets the next tap send the same address
                        // again.
                        emailEdit = "";
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("action","user_recovery_pass");
                // Read from the field when Volley builds the body, not when the tap happened, and
                // trimmed of surrounding spaces.
                params.put("mail",mail.getText().toString().trim());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The activity closes only when error is 0; any other code shows the server's error_name. A
     * network failure shows a toast and lets the same address be sent again.
     */
    public void parseJsonRecoeryPassword(String response) throws JSONException, IOException {

        int error;
        String error_name;

        JSONObject root = new JSONObject(response);

        error = root.getInt("error");
        error_name = root.getString("error_name");

        if(error == 0){
            Toast.makeText(this, "Mail send", Toast.LENGTH_SHORT).show();
            finish();
        }else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns to the screen underneath without sending anything.
     */
    public void goLogin(View view) {
        finish();
    }
}
