/*
 * Registers a user for the event app either through an email and password form or through LinkedIn
 * sign-in, and posts both flows to the same backend with Volley. The form path runs
 * register(View), then register(), then parseJSONregister, which saves the returned token and id
 * and opens JoinActivity. The LinkedIn path runs login_linkedin_api, then the SDK profile request,
 * then registerLinkedin(JSONObject), which posts the profile. parseJsonRegisterLinkedin then
 * either opens JoinActivity or calls isJoined, so parseJsonIsJoined can pick the next screen from
 * the user's event state. Token and id are kept in PreferencesNorralix, and tokenRegister and
 * idUser carry them between the LinkedIn callbacks.
 */
package com.norralix.aiww2017;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private Button registerLinkedin;
    private TextView email, password, password2;
    /**
     * Set by register(View) to whether the current email and password equal the last ones sent; a
     * request goes out only when at least one of them differs.
     */
    private boolean sameMail = false, samePw = false;
    private String tokenRegister;
    /**
     * idUser holds the id from the LinkedIn reply until parseJsonIsJoined saves it; EVENT_INT is
     * the event id read once in onCreate and sent by isJoined.
     */
    private int idUser, EVENT_INT;
    /**
     * Last email and password sent by the form; emptied after every reply, on a network error and
     * when the two passwords differ, so the same input can be sent again.
     */
    private String emailEdit="";
    private String pwEdit="";
    private RelativeLayout layout;

    private String REGISTER_URL = "https://events.example/api/index.php";

    private static final String host = "api.linkedin.com";
    /**
     * Field selector for the profile request; the reply's JSON uses camel-case keys such as
     * emailAddress, pictureUrls and positions, which registerLinkedin reads.
     */
    private static final String topCardUrl = "https://api.linkedin.com/v1/people/~:(summary,location,industry,first-name," +
            "last-name,email-address,formatted-name,positions,public-profile-url,picture-urls::(original))?format=json";

    private final String API_STRING = "YOUR_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The stored token and id are reset so that only a successful registration or LinkedIn
        // reply handled here sets them again.
        EVENT_INT = PreferencesNorralix.getIdEvent(RegisterActivity.this);
        PreferencesNorralix.setToken(RegisterActivity.this, "");
        PreferencesNorralix.setId(0, RegisterActivity.this);

        registerLinkedin = (Button) findViewById(R.id.registerLinkedin);

        email = (TextView) findViewById(R.id.mailRegister);
        password = (TextView) findViewById(R.id.passwordRegister);
        password2 = (TextView) findViewById(R.id.passwordRegister2);

        layout = (RelativeLayout) findViewById(R.id.scrollLogin);
        layout.setBackgroundColor(PreferencesNorralix.getColor(RegisterActivity.this));
    }

    /**
     * Only starts the SDK sign-in; the profile is posted later from the auth callbacks.
     */
    public void registerLinkedin(View view) {

        login_linkedin_api();
    }

    public void condiciones(View view) {

        // Opens the terms page in an external viewer; if no app can handle the intent,
        // startActivity throws and a short Error toast is shown instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://events.example/app_terms.php"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(RegisterActivity.this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public void politica(View view) {

        // Same as condiciones, but for the privacy page.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://events.example/app_privacy.php"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(RegisterActivity.this, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public void goLogin(View view) {
        // Closes this screen and returns to the activity that opened it.
        finish();
    }

    public void register(View view) {

            if (password.getText().toString().equals(password2.getText().toString())) {

                if (email.getText().toString().equals(emailEdit)) {

                    sameMail = true;
                }
                else {

                    emailEdit = email.getText().toString();
                    sameMail = false;
                }

                if (password.getText().toString().equals(pwEdit)) {

                    samePw = true;
                }
                else {

                    pwEdit = password.getText().toString();
                    samePw = false;
                }

                // skip resending the same credentials while a request is pending
                if (!sameMail || !samePw) {
                    register();
                }
            } else {
                // A password mismatch is only reported; clearing the remembered values lets the
                // next valid press send even if the same email was just sent.
                Toast.makeText(RegisterActivity.this, getString(R.string.different_password), Toast.LENGTH_SHORT).show();

                emailEdit = "";
                pwEdit = "";
            }
    }

    /**
     * Posts the form as a register action. Volley runs onResponse and onErrorResponse on the main
     * thread, so the listeners can touch the views and fields directly.
     */
    public void register()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            parseJSONregister(response);
                            // The remembered values are cleared after every reply, so a retry
                            // with the same input is sent again.
                            emailEdit = "";
                            pwEdit = "";
                        } catch (JSONException e) {
                            // A reply that is not the expected JSON only prints the stack trace,
                            // and the user sees no message.
                            e.printStackTrace();
                            emailEdit = "";
                            pwEdit = "";
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        //displaying the error in toast if occurrs
                        Toast.makeText(RegisterActivity.this, "No internet found. Check your connection", Toast.LENGTH_SHORT).show();

                        emailEdit = "";
                        pwEdit = "";
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> parametros = new HashMap<String, String>();

                parametros.put("action","register");
                parametros.put("api_key",API_STRING);

                //Adding parameters
                parametros.put("user", email.getText().toString().trim());
                parametros.put("password", password.getText().toString().trim());
                // Sends the device language code, e.g. "es" on a Spanish locale.
                parametros.put("language", Locale.getDefault().getLanguage());

                //returning parameters
                return parametros;
            }
        };

        VolleySingleton.getInstance(RegisterActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Every reply must contain error and error_name; getInt and getString throw JSONException if
     * either is missing, and the caller catches it. An error of 0 means success: the token and id
     * are saved, the token is passed to JoinActivity, and this activity finishes so Back does not
     * return to the form. Any other value shows error_name in a toast.
     */
    private void parseJSONregister(String response) throws JSONException {
        JSONObject mainObject = new JSONObject(response);
        int error = mainObject.getInt("error");
        String error_name = mainObject.getString("error_name");

        if(error == 0)
        {
            String token = mainObject.getString("token");
            int id = mainObject.getInt("id");
            PreferencesNorralix.setToken(RegisterActivity.this, token);
            PreferencesNorralix.setId(id, RegisterActivity.this);

            Intent intent_attendee = new Intent(RegisterActivity.this, JoinActivity.class);
            intent_attendee.putExtra("token", token);
            startActivity(intent_attendee);
            finish();
        }
        else
            Toast.makeText(RegisterActivity.this, error_name, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the LinkedIn registration request from the profile JSON. A missing key or an
     * unexpected type throws JSONException out to onApiSuccess, which only prints it, so no
     * request is sent.
     */
    private void registerLinkedin(JSONObject json_linkedin) throws JSONException
    {
        final String mail = json_linkedin.get("emailAddress").toString();
        final String url_linkedin = json_linkedin.get("publicProfileUrl").toString();
        final String first_name = json_linkedin.get("firstName").toString();
        final String last_name = json_linkedin.get("lastName").toString();

        //picture
        JSONArray array_picture;
        String finalPicture = "";
        String picture = json_linkedin.get("pictureUrls").toString();
        JSONObject json_picture = new JSONObject(picture);

        // _total gives the picture count. At 0 the picture stays empty; otherwise the first entry
        // of values is used, e.g. {"_total":1,"values":["p"]} gives p.
        int total_picture = json_picture.getInt("_total");

        if(total_picture==0)
        {
            finalPicture="";
        }
        else
        {
            String picture_informacion = json_picture.getString("values");
            array_picture = new JSONArray(picture_informacion);
            finalPicture = array_picture.get(0).toString();
        }

        String company = "";
        String position = "";
        String industry = "";
        String description = "";
        String countryName = "";

        String positions = json_linkedin.getString("positions");
        JSONObject json_positions = new JSONObject(positions);
        // Only the first listed position is used; with _total 0, company, position, industry,
        // summary and location all stay empty.
        int total = json_positions.getInt("_total");
        if(total==0)
        {
            company="";
            position="";
        }
        else
        {
            String values = json_positions.getString("values");
            JSONArray array = new JSONArray(values);

            String values1 = array.get(0).toString();
            JSONObject json_position = new JSONObject(values1);

            // company is a nested object from which name and industry are read; summary and title
            // come from the position itself.
            String jobCompany = json_position.getString("company");
            JSONObject json_Company = new JSONObject(jobCompany);

            company = json_Company.getString("name");

            industry = json_Company.getString("industry");

            description = json_position.getString("summary");

            position = json_position.getString("title");

            // The country name sent as location comes from location.country.name, e.g.
            // {"name":"Madrid","country":{"name":"Spain"}} sends Spain.
            String location = json_position.getString("location");
            JSONObject json_location = new JSONObject(location);
            String countryString = json_location.getString("country");

            JSONObject json_country = new JSONObject(countryString);
            String location_name = json_country.getString("name");
            location = json_location.getString("name");
            countryName = location_name;
        }

        // Copied into final locals so that the anonymous request's getParams can capture them.
        final String finalCompany = company;
        final String finalPosition = position;
        final String finalIndustry = industry;
        final String finalSummary = description;
        final String finalLocation = countryName;
        final String finalPicture1 = finalPicture;

        StringRequest stringRequestLinkedin = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            // Parse errors are only printed and network errors are ignored, so a
                            // failed LinkedIn registration gives the user no feedback.
                            parseJsonRegisterLinkedin(response);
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
                //Creating parameters
                Map<String, String> parametros = new HashMap<String, String>();

                // This action either signs in an existing account or creates a new one;
                // access_type in the reply tells which.
                parametros.put("action","login_register_linkedin");
                parametros.put("api_key",API_STRING);
                parametros.put("mail", mail);
                parametros.put("url_linkedin", url_linkedin);
                parametros.put("name", first_name);
                parametros.put("last_name", last_name);
                parametros.put("company", finalCompany);
                parametros.put("position", finalPosition);
                parametros.put("picture", finalPicture1);
                parametros.put("description", finalSummary);
                parametros.put("location", finalLocation);
                parametros.put("industry", finalIndustry);
                parametros.put("language", Locale.getDefault().getLanguage());

                //returning parameters
                return parametros;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequestLinkedin);
    }

    /**
     * On success, tokenRegister and idUser are kept in fields for isJoined. An access_type of
     * login checks whether the user has already joined the event. Any other value saves the token
     * and id and opens JoinActivity without finishing, so Back returns here. A nonzero error shows
     * error_name.
     */
    public void parseJsonRegisterLinkedin(String response) throws JSONException {

        JSONObject mainObject = new JSONObject(response);

        int error = mainObject.getInt("error");
        String errorName = mainObject.getString("error_name");

        if(error==0)
        {
            tokenRegister = mainObject.getString("token");
            idUser = mainObject.getInt("id");

            String access_type = mainObject.getString("access_type");

            if(access_type.equals("login"))
                isJoined();
            else {

                PreferencesNorralix.setToken(RegisterActivity.this, tokenRegister);
                PreferencesNorralix.setId(idUser, RegisterActivity.this);

                Intent i = new Intent(RegisterActivity.this,JoinActivity.class);
                i.putExtra("token", tokenRegister);
                startActivity(i);
            }
        }
        else
            Toast.makeText(RegisterActivity.this, errorName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks whether the user identified by tokenRegister has joined event EVENT_INT; this must run
     * after parseJsonRegisterLinkedin has set tokenRegister.
     */
    private void isJoined()
    {
        StringRequest stringRequestisJoined = new StringRequest(Request.Method.POST, REGISTER_URL,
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
                //Creating parameters
                Map<String, String> parametros = new HashMap<String, String>();

                parametros.put("action","attendee_is_joined");
                parametros.put("event",String.valueOf(EVENT_INT));
                parametros.put("token",tokenRegister);

                //returning parameters
                return parametros;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequestisJoined);
    }

    /**
     * With error 0, the token and id are saved first, and then state picks the next screen: 0
     * opens JoinActivity, 1 opens SplashScreenMapActivity, 2 opens PendingActivity. Any other
     * state saves the credentials but opens no screen, and a nonzero error shows nothing.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject mainObject = new JSONObject(response);

        int error = mainObject.getInt("error");
        mainObject.getString("error_name");

        if (error == 0) {

            int state = mainObject.getInt("state");

            PreferencesNorralix.setToken(RegisterActivity.this, tokenRegister);
            PreferencesNorralix.setId(idUser, RegisterActivity.this);

            if (state == 0) {
                Intent i = new Intent(RegisterActivity.this, JoinActivity.class);
                i.putExtra("token", tokenRegister);
                startActivity(i);
            } else if (state == 1) {
                Intent i = new Intent(RegisterActivity.this, SplashScreenMapActivity.class);
                startActivity(i);
            } else if (state == 2) {

                Intent i = new Intent(RegisterActivity.this, PendingActivity.class);
                i.putExtra("token", tokenRegister);
                startActivity(i);
            }
        }
    }

    /**
     * Starts SDK sign-in with the scope from buildScope. On success it requests topCardUrl and
     * hands the JSON to registerLinkedin; auth and API errors produce nothing for the user.
     */
    public void login_linkedin_api() {

        LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {

                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                apiHelper.getRequest(RegisterActivity.this, topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse apiResponse) {
                        try {
                            Log.e("oooooooooooooo", String.valueOf(apiResponse.getResponseDataAsJson()));
                            registerLinkedin(apiResponse.getResponseDataAsJson());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiError(LIApiError liApiError) {

                    }
                });
            }

            @Override
            public void onAuthError(LIAuthError error) {

            }
        }, true);
    }

    /**
     * Asks for basic profile and email permissions; the email permission covers the emailAddress
     * field that registerLinkedin reads.
     */
    private static Scope buildScope() {

        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * Passes the sign-in result to the session manager, which uses it to finish the flow started
     * in login_linkedin_api and call its AuthListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
    }
}
