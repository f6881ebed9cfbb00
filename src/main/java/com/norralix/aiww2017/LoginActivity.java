/*
 * Handles sign-in to the event, either with an email and password or through the LinkedIn SDK. On
 * start it clears the locally stored board, message and chat tables and the stored token and user
 * id. It then shows or hides the register and LinkedIn controls according to the event's join
 * mode. Both sign-in paths POST to the same endpoint with Volley, and on success they put the
 * returned token and id in fields and call isJoined. isJoined asks whether the attendee has joined
 * this event, then saves the token and id and opens the screen that matches the returned state.
 */
package com.norralix.aiww2017;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.norralix.aiww2017.dao.AttendeeChatsDAOImplem;
import com.norralix.aiww2017.dao.BoardsDAOImplem;
import com.norralix.aiww2017.dao.BoardsMessagesDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.MeetmapDAOImplem;
import com.norralix.aiww2017.dao.MessagesDAOImplem;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{

    private Button goRegister,loginLinkedin;
    private EditText email;
    private EditText password;
    /**
     * Starts true, so a join mode other than 0 or 1 leaves the register and LinkedIn controls
     * visible.
     */
    private Boolean registerLinkedin=true;
    private final String LOGIN_KEY = "action";
    private final String LOGIN_ACTION = "login";
    private final String USER_KEY = "user";
    private final String PASSWORD_KEY = "password";
    private final String API_KEY = "api_key";
    private final String API_STRING = "YOUR_API_KEY";
    /**
     * Read in getParams when the request is sent. If the profile has no emailAddress, this keeps
     * its earlier value, which is empty at first.
     */
    private String user_email_linkedin = "";
    /**
     * sameMail and samePw are set by login() on every tap. They are true when the field equals the
     * last submitted value.
     */
    private boolean sameMail = false;
    private boolean samePw = false;
    /**
     * The last credentials sent. They are reset to empty after a failed request or a successful
     * join check, so the same values can be sent again.
     */
    private String emailEdit = "";
    private String pwEdit = "";
    /**
     * Held in memory only until parseJsonIsJoined gets error 0; only then are they written to
     * preferences.
     */
    private String TOKEN_USER = "";
    private int ID_USER = 0;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private MessagesDAOImplem messagesDAOImplem;
    private AttendeeChatsDAOImplem attendeeChatsDAOImplem;

    private RelativeLayout layout;
    private ProgressDialog PD;
    private Meetmap meetmap;
    /**
     * The event id read in onCreate and sent with the join check.
     */
    private int EVENT_INT;
    /**
     * Every request in this class posts to this one address and picks the operation with the
     * action parameter.
     */
    private String REGISTER_URL = "https://eventapp.example/api/index.php";
    private LinearLayout linearLayoutOr;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The rest of setup reads from and writes to this database, so it is fetched before the
        // DAOs are used.
        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(LoginActivity.this);
        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        goRegister = (Button) findViewById(R.id.buttonToRegister);
        loginLinkedin = (Button) findViewById(R.id.linkedinLogin);
        linearLayoutOr = (LinearLayout) findViewById(R.id.layoutOr);

        layout = (RelativeLayout) findViewById(R.id.scrollLogin);
        layout.setBackgroundColor(PreferencesNorralix.getColor(this));

        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        attendeeChatsDAOImplem = daoFactory.createAttendeeMessagesDAOImplem();

        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Holds the event's join_mode, which decides below whether registration and LinkedIn
        // sign-in are offered.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(this));

        // These four tables are emptied each time the login screen is created, so no boards,
        // messages or chats from an earlier session remain.
        boardsMessagesDAOImplem.delete(eventDatabase);
        boardsDAOImplem.delete(eventDatabase);
        messagesDAOImplem.delete(eventDatabase);
        attendeeChatsDAOImplem.delete(eventDatabase);

        // The stored token and id are blanked here and set again only in parseJsonIsJoined, so
        // leaving this screen without signing in leaves no session stored.
        PreferencesNorralix.setToken(LoginActivity.this, "");
        PreferencesNorralix.setId(0, LoginActivity.this);
        // An empty value never matches a field the user has typed into, so the first tap on login
        // with filled-in fields always sends a request.
        emailEdit="";
        pwEdit="";

        email = (EditText) findViewById(R.id.loginEmail);
        password = (EditText) findViewById(R.id.loginPassword);

        PD = new ProgressDialog(this);
        PD.setTitle(this.getResources().getString(R.string.app_name));
        PD.setMessage("LOGIN IN...");
        PD.setCancelable(true);

        // Join mode 0 shows the extra controls and mode 1 hides them; any other value keeps the
        // default of true.
        if (meetmap.getJoin_mode()==0){
            registerLinkedin = true;
        }else if(meetmap.getJoin_mode()==1){
            registerLinkedin = false;
        }

        if(!registerLinkedin){
            goRegister.setVisibility(View.GONE);
            loginLinkedin.setVisibility(View.GONE);
            linearLayoutOr.setVisibility(View.GONE);
        }else{
            goRegister.setVisibility(View.VISIBLE);
            loginLinkedin.setVisibility(View.VISIBLE);
            linearLayoutOr.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Called from the layout's click binding. A request is sent only when the email or the
     * password differs from the last submitted value. For example, tapping twice with the same
     * text sends one request, and the second tap only dismisses the dialog.
     */
    public void login(View view){

        if(email.getText().toString().equals(emailEdit)){
            sameMail = true;
        }else{
            emailEdit = email.getText().toString();
            sameMail = false;
        }
        if(password.getText().toString().equals(pwEdit)){
            samePw = true;
        }else{
            pwEdit = password.getText().toString();
            samePw = false;
        }

        // Either field changing is enough to send the request again.
        if(!sameMail || !samePw){
            PD.show();
            loginUser();
        }else{
            PD.dismiss();
        }



    }

    public void goRegister(View view){

        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);

    }

    public void forgot_pw(View view){

        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(intent);

    }

    public void loginLinkedin(View view){
        login_linkedin_api();
    }

    /**
     * Builds the email and password login request. The response goes to parseJsonLogin, and a
     * network error shows a toast.
     */
    private void loginUser(){

        // The values are captured as final locals, so the params sent match the fields at the time
        // of the tap, even if they are edited later.
        final String userEmail = email.getText().toString().trim();
        final String userPassword = password.getText().toString().trim();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonLogin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emailEdit = "";
                            pwEdit = "";
                            PD.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this,"No internet found. Check your connection",Toast.LENGTH_SHORT).show();
                emailEdit = "";
                pwEdit = "";
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(LOGIN_KEY, LOGIN_ACTION);
                params.put(API_KEY, API_STRING);
                params.put(USER_KEY, userEmail);
                params.put(PASSWORD_KEY, userPassword);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects an integer "error" and a string "error_name"; a missing key throws JSONException
     * back to the caller's catch. Error 0 stores the token and id in fields and moves on to the
     * join check. Any other value shows error_name. In that case emailEdit and pwEdit are not
     * cleared, so tapping again with the same values sends nothing.
     */
    public void parseJsonLogin(String response) throws JSONException {

        JSONObject mainObject = new JSONObject(response);

        int error = mainObject.getInt("error");
        String errorName = mainObject.getString("error_name");

        if(error==0){

            TOKEN_USER = mainObject.getString("token");
            ID_USER = mainObject.getInt("id");

            isJoined();

        }else{

            Toast.makeText(LoginActivity.this, errorName, Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }

    }



    /**
     * Second step of LinkedIn sign-in. It takes the profile JSON returned after authorisation and
     * logs in on the server with only the email address.
     */
    private void loginLinkedin(JSONObject response){

        try {
            // A missing emailAddress is only logged, and the request below is still sent with
            // whatever the field held before.
            user_email_linkedin=response.get("emailAddress").toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonLoginLinkedin(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this,"No internet found. Check your connection",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(LOGIN_KEY, "login_linkedin");
                params.put(API_KEY, API_STRING);
                params.put("mail", user_email_linkedin);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * Same contract as parseJsonLogin, but failure only shows the toast, because this path does
     * not use the progress dialog or the remembered credentials.
     */
    public void parseJsonLoginLinkedin(String response) throws JSONException {

        JSONObject mainObject = new JSONObject(response);

        int error = mainObject.getInt("error");
        String error_name = mainObject.getString("error_name");

        if(error==0){

            TOKEN_USER = mainObject.getString("token");
            ID_USER = mainObject.getInt("id");

            isJoined();

        }else{

            Toast.makeText(LoginActivity.this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts LinkedIn authorisation with the profile and email scopes. On success it fetches the
     * profile at topCardUrl and passes the JSON to loginLinkedin. On an auth failure it shows the
     * no-internet string.
     */
    public void login_linkedin_api() {

        LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {

                APIHelper apiHelper = APIHelper.getInstance(getApplicationContext());
                // The request is tied to this activity and runs only after authorisation succeeds,
                // because it needs the session that init sets up.
                apiHelper.getRequest(LoginActivity.this, topCardUrl, new ApiListener() {
                    @Override
                    public void onApiSuccess(ApiResponse result) {
                        try {
                            Log.e("result", String.valueOf(result.getResponseDataAsJson()));

                            loginLinkedin(result.getResponseDataAsJson());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onApiError(LIApiError error) {
                    }
                });

            }
            @Override
            public void onAuthError(LIAuthError error) {
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }, true);



    }
    private static final String host = "api.linkedin.com";
    /**
     * Asks for several profile fields, but loginLinkedin reads only emailAddress.
     */
    private static final String topCardUrl = "https://" + host + "/v1/people/~:(email-address,formatted-name,positions,public-profile-url,picture-urls::(original))";

    private static Scope buildScope() {
        return Scope.build(Scope.R_BASICPROFILE, Scope.R_EMAILADDRESS);
    }

    /**
     * Sends the event id and the pending token to the server to ask about this attendee's
     * membership. The response goes to parseJsonIsJoined. Both parse failures and network errors
     * clear the remembered credentials and dismiss the dialog.
     */
    private void isJoined(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            emailEdit = "";
                            pwEdit = "";
                            PD.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this,"No internet found. Check your connection",Toast.LENGTH_SHORT).show();
                emailEdit = "";
                pwEdit = "";
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_is_joined");
                params.put("event", String.valueOf(EVENT_INT));
                // TOKEN_USER is read when the request is sent, so it must have been set by one of
                // the login parsers before this method is called.
                params.put("token", TOKEN_USER);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

    }

    /**
     * On error 0 it saves the token and id to preferences and maps the server state to a stored
     * state and a screen. 0 maps to 3 and opens JoinActivity, 1 maps to 1 and opens
     * SplashScreenMapActivity, 2 maps to 2 and opens PendingActivity, and 3 maps to 4 and opens
     * JoinActivity. Any other state saves the token and id but opens nothing.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject mainObject = new JSONObject(response);
        int error = mainObject.getInt("error");
        // The value is not used, but getString still throws if the key is missing, which sends the
        // caller to its catch branch.
        mainObject.getString("error_name");

        if (error == 0)
        {
            int state = mainObject.getInt("state");

            PreferencesNorralix.setToken(LoginActivity.this, TOKEN_USER);
            PreferencesNorralix.setId(ID_USER, LoginActivity.this);

                if(state == 0) {//nonjoin
                    PreferencesNorralix.setState(3, this);
                    Intent intent = new Intent(this, JoinActivity.class);
                    intent.putExtra("token", TOKEN_USER);
                    startActivity(intent);

                }else if(state == 1){//accept

                    PreferencesNorralix.setState(1, this);
                    Intent intent = new Intent(this, SplashScreenMapActivity.class);
                    startActivity(intent);
                    // Only the accepted state finishes this activity, so pressing back from the
                    // join or pending screens returns to the login screen.
                    finish();

                }else if(state == 2){//pending

                    PreferencesNorralix.setState(2, this);
                    Intent intent = new Intent(this, PendingActivity.class);
                    startActivity(intent);

                }else if(state == 3){//refused->non join
                    PreferencesNorralix.setState(4, this);
                    Intent intent = new Intent(this, JoinActivity.class);
                    intent.putExtra("token", TOKEN_USER);
                    startActivity(intent);
                }

            // Clearing these after a successful check means a later tap on login sends the same
            // credentials again.
            emailEdit="";
            pwEdit="";

        }


        // Reached for every parsed response, including non-zero errors, which show no message
        // here.
        PD.dismiss();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Every result is handed to the LinkedIn session manager so it can finish the sign-in started
     * in login_linkedin_api and call its AuthListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        LISessionManager.getInstance(getApplicationContext()).onActivityResult(this, requestCode, responseCode, data);
    }

}
