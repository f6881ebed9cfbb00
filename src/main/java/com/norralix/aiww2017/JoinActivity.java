/*
 * An Android screen where a signed-in user joins the current event by choosing a role and one
 * option per subrole group, filling in name, company and position, and supplying a photo. On
 * creation it requests the role and subrole lists through a callback-based API object, and
 * prefills the form from the user's profile with a POST request. Submitting checks the form and
 * then chains three POST requests to one endpoint: join, fetch the attendee record and store it
 * locally, then read the joined state, which decides the next screen. A progress dialog spans that
 * chain and is dismissed on each failure branch or final outcome. A gallery pick is decoded in the
 * background into bitmapUser and sets imageExist, both of which the submit step reads.
 */
package com.norralix.aiww2017;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.adapter.SubrolesJoinAdapter;
import com.norralix.aiww2017.api.IResult;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.api.RolesAPI;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.RolesDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.model.Subrole;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * onRequestPermissionsResult reads the results by index 0, 1 and 2, so it depends on this
     * order.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Parsed subrole groups. Index i matches row i of the subrole list view, because the adapter
     * is built from this list, and getSubroles relies on that match.
     */
    private ArrayList<Subrole> subroleArrayList = new ArrayList<>();
    /**
     * One map per subrole row, with key "list" holding the group id and key "item" holding the
     * chosen role id. getSubroles rebuilds it, and joinUser sends it as a JSON array.
     */
    private ArrayList<Map<String,Integer>> subroleJoinArrayList = new ArrayList<>();
    /**
     * Roles as read back from the local database. Spinner position p > 0 shows entry p - 1,
     * because position 0 holds the prompt.
     */
    private ArrayList<Roles> rolesArrayList;
    private CircleImageView image;
    private EditText name, lastname, cargo, empresa, twitter;
    private ListView listViewSubroles;
    private Spinner spinnerRol;
    private DAOFactory daoFactory;
    private SubrolesJoinAdapter subrolesJoinAdapter;
    private RolesAPI rolesAPI;
    private RolesDAOImplem rolesDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;
    private ProgressDialog PD;
    /**
     * Every request in this class posts to this one address and picks the operation with its
     * "action" parameter.
     */
    private String REGISTER_URL = "https://events-platform.example/api/index.php";
    private ScrollView scrollView;
    private Attendee attendee;
    /**
     * Event id read once in onCreate. It is sent as "event" with the join, attendee and
     * joined-state requests.
     */
    private int EVENT_INT;
    /**
     * Photo to upload. AddPhoto sets it, or join sets it from a snapshot of the image view if it
     * is still null at submit time.
     */
    private Bitmap bitmapUser;
    private String tokenShared;
    /**
     * Set in join by matching the spinner text against role names. If no name matches, it keeps
     * its previous value, which is 0 at first.
     */
    private int idRolSelected;
    /**
     * Becomes true once the profile returns a picture URL or a gallery photo decodes. join refuses
     * to submit while it is false.
     */
    private boolean imageExist = false;
    private IResult mResultCallback = null;
    /**
     * Matches case 200 in onRequestPermissionsResult.
     */
    int permsRequestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        subroleArrayList = new ArrayList<>();
        rolesArrayList = new ArrayList<>();

        initVolleyCallback();
        // RolesAPI receives mResultCallback when it is constructed, so initVolleyCallback must run
        // first. Otherwise the field is still null at this point.
        rolesAPI = new RolesAPI(mResultCallback, JoinActivity.this);

        bitmapUser = null;

        scrollView = (ScrollView) findViewById(R.id.scroll_join);
        scrollView.setBackgroundColor(PreferencesNorralix.getColor(this));

        // An empty string is used when no token is stored. The token goes out with every request
        // this screen makes.
        SharedPreferences prefs = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        tokenShared = prefs.getString("token", "");
        EVENT_INT = PreferencesNorralix.getIdEvent(JoinActivity.this);

        // The dialog is only shown by join, which also makes it non-cancelable for the duration of
        // the request chain.
        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Joining...");
        PD.setCancelable(true);

        daoFactory = new DAOFactory();
        // The database instance and both DAOs are used later by the role parsing and by the
        // attendee store step.
        eventDatabase = EventDatabase.getInstance(this);
        rolesDAOImplem = daoFactory.createRolesDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        name = (EditText) findViewById(R.id.nameJoin);
        lastname = (EditText) findViewById(R.id.lastnameJoin);
        empresa = (EditText) findViewById(R.id.empresaJoin);
        twitter = (EditText) findViewById(R.id.twitterJoin);
        cargo = (EditText) findViewById(R.id.cargoJoin);
        listViewSubroles = (ListView) findViewById(R.id.subrolesJoin);
        spinnerRol = (Spinner) findViewById(R.id.spinnerRol);
        image = (CircleImageView) findViewById(R.id.imageJoin);
        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_join));

        // Once parsed, the roles fill the spinner and the subroles fill the list, while
        // getUserInfo prefills the text fields in the meantime.
        rolesAPI.getRoles();
        rolesAPI.getSubRoles();
        image.setOnClickListener(this);
        getUserInfo();

        // Runtime permission requests exist from API 23 on. Older versions grant the permissions
        // at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(PERMISSIONS_STORAGE, permsRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults){
        switch(permsRequestCode){
            case 200:
                // An interrupted request answers with empty arrays. Otherwise all three permissions
                // are answered, in the order of PERMISSIONS_STORAGE. The results are read but not
                // acted on.
                if (grantResults.length < PERMISSIONS_STORAGE.length) {
                    break;
                }
                boolean csAccepted = grantResults[0]==PackageManager.PERMISSION_GRANTED;
                boolean rsAccepted = grantResults[1]==PackageManager.PERMISSION_GRANTED;
                boolean camAccepted = grantResults[2]==PackageManager.PERMISSION_GRANTED;
                break;
        }
    }

    /**
     * Builds the listener that RolesAPI reports to, dispatching on the request type string. Any
     * error, whatever its type, shows the no-internet toast, and an unknown success type shows an
     * error toast.
     */
    public void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    case "meetmap_get_roles":
                        // Clears the local roles table before inserting, so a repeated load
                        // replaces the rows instead of adding to them. parseJsonGetRoles then
                        // reads the table back.
                        rolesDAOImplem.delete(eventDatabase);
                        parseJsonGetRoles(response);
                        break;

                    case "meetmap_get_subroles":
                        parseJsonSubGetRoles(response);
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Toast.makeText(getApplicationContext(), "" + getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }

        };
    }

    /**
     * Expects "error", "error_name" and "total" at the top level. getInt and getString throw
     * JSONException when a key is missing, so all three are required even though error_name is
     * unused. The loop runs by total, not by array length, so total must not exceed the number of
     * entries in "results". When error is nonzero or total is 0, the spinner stays untouched.
     */
    public void parseJsonGetRoles(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            if (total > 0) {
                JSONArray norralix = jsonObject.getJSONArray("results");

                for (int i = 0; i < total; i++) {
                    JSONObject jsonNorralix = norralix.getJSONObject(i);
                    Roles roles = new Roles();

                    int id = jsonNorralix.getInt("id");
                    String name = jsonNorralix.getString("name");
                    String color = jsonNorralix.getString("color");

                    roles.setId(id);
                    roles.setName(name);
                    roles.setColor(color);

                    rolesDAOImplem.insert(roles, eventDatabase);
                }
                // Example: three stored roles give datos of length 4, with the prompt at 0 and the
                // role names at 1 to 3.
                rolesArrayList = rolesDAOImplem.select(eventDatabase);
                String[] datos = new String[rolesArrayList.size()+1];
                datos[0] = "Choose Role ...";
                for (int i = 0; i < rolesArrayList.size(); i++) {
                    datos[i+1] = rolesArrayList.get(i).getName();
                }
                ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, datos);
                spinnerRol.setAdapter(adaptador);
                adaptador.notifyDataSetChanged();
            }
        }
    }

    /**
     * Each group carries "num_items" role entries under "items", and the inner loop runs by that
     * count, so the count must not exceed the array. The list is cleared first so that a repeated
     * response does not append duplicate groups.
     */
    public void parseJsonSubGetRoles(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");


        if (error == 0) {
            if (total > 0) {
                subroleArrayList.clear();
                JSONArray norralix = jsonObject.getJSONArray("results");
                for (int i = 0; i < total; i++) {
                    JSONObject jsonNorralix = norralix.getJSONObject(i);
                    Subrole subrole = new Subrole();
                    ArrayList<Roles> roleItems = new ArrayList<>();

                    int id = jsonNorralix.getInt("id");
                    String name = jsonNorralix.getString("name");
                    int numItems = jsonNorralix.getInt("num_items");

                    JSONArray subrolesItems = jsonNorralix.getJSONArray("items");
                    for (int l = 0; l < numItems; l++) {
                        JSONObject subRoles = subrolesItems.getJSONObject(l);
                        Roles roles = new Roles();

                        int idRole = subRoles.getInt("id");
                        String nameRole = subRoles.getString("name");
                        String colorRole = subRoles.getString("color");
                        roles.setId(idRole);
                        roles.setName(nameRole);
                        roles.setColor(colorRole);

                        roleItems.add(roles);
                    }

                    subrole.setId(id);
                    subrole.setName(name);
                    subrole.setNum_items(numItems);
                    subrole.setItems(roleItems);

                    subroleArrayList.add(subrole);
                }
                subrolesJoinAdapter = new SubrolesJoinAdapter(JoinActivity.this, subroleArrayList, R.layout.item_listview_subroles_join);
                listViewSubroles.setAdapter(subrolesJoinAdapter);
                // Fixes the list height at 58dp per row so every row is laid out as a child view,
                // which getSubroles walks by index. Example: four groups at density 2.0 give 4 ×
                // 116 = 464 px.
                listViewSubroles.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPixels(58, this) * subroleArrayList.size()));
                subrolesJoinAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean response;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent startMain = new Intent(this,LoginActivity.class);
                startActivity(startMain);
                finish();
                response = true;
                break;
            default:
                response = super.onKeyDown(keyCode, event);
                break;
        }
        return response;
    }

    public void join(View view) {
        // Before the roles arrive the spinner has no item and its position is -1.
        String selectedRol = String.valueOf(spinnerRol.getSelectedItem());

        // If several roles share a name, the last match wins. The prompt text matches no role, but
        // the position check below rejects that case anyway.
        for (Roles rol : rolesArrayList) {
            if (rol.getName().equals(selectedRol)) {
                idRolSelected = rol.getId();
            }
        }

        // When the picture came from the profile URL, bitmapUser is still null, so the displayed
        // image is captured from the view's drawing cache before the cache is turned off. A bitmap
        // set here stays for later taps.
        if (bitmapUser == null) {
            image.setDrawingCacheEnabled(true);
            image.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            image.buildDrawingCache(true);
            bitmapUser = Bitmap.createBitmap(image.getDrawingCache());
            image.setDrawingCacheEnabled(false);
        }
        // getSubroles runs first and, as a side effect, rebuilds subroleJoinArrayList, which
        // joinUser sends. The checks run in order: subroles and role, then image, then name, last
        // name, company and position. Twitter is optional.
        if (getSubroles() && spinnerRol.getSelectedItemPosition() > 0) {
            if (!imageExist) {
                Toast.makeText(this, "Select an image", Toast.LENGTH_SHORT).show();
            } else if (!name.getText().toString().equals("") && !lastname.getText().toString().equals("") && !empresa.getText().toString().equals("")
                    && !cargo.getText().toString().equals("")) {
                // Made non-cancelable here. Each later failure branch or final state dismisses the
                // dialog.
                PD.show();
                PD.setCancelable(false);
                joinUser();
            } else {
                Toast.makeText(this, "Complete all fields", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Select all roles", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns false at the first row whose spinner is still at position 0, leaving the list partly
     * filled. Otherwise it turns each selected text into ids by matching it against that group's
     * items. Example: row 0 of group 3 with a selection named like role 7 gives {list=3, item=7}.
     * If no item matches, an empty map is still added.
     */
    public boolean getSubroles() {
        subroleJoinArrayList.clear();
        for (int i = 0; i < listViewSubroles.getChildCount(); i++) {
            Map<String,Integer> stringIntegerMap = new HashMap<>();
            Spinner spinner =  ((Spinner) listViewSubroles.getChildAt(i).findViewById(R.id.filterRolItem));
            String selection = (String) spinner.getSelectedItem();
            int id = spinner.getSelectedItemPosition();
            // Position 0 means no subrole has been chosen yet
            if (id == 0) {
                return false;
            } else {
                // Row i is read against subroleArrayList entry i, following the order the adapter
                // was built in.
                for (Roles roles : subroleArrayList.get(i).getItems()) {
                    if (roles.getName().equals( selection)) {
                        stringIntegerMap.put("list",subroleArrayList.get(i).getId());
                        stringIntegerMap.put("item",roles.getId());
                    }
                }
            }
            subroleJoinArrayList.add(stringIntegerMap);
        }

        return true;
    }

    /**
     * Posts action "user_get" with the token, and the response prefills the form. A network error
     * leaves the form as it is.
     */
    private void getUserInfo(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonGetUser(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "user_get");
                params.put("token", tokenShared);

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * "result" is read as text and parsed a second time as an object. The name, position and
     * company fields are prefilled, while last name and Twitter are not. An empty "img" clears
     * imageExist.
     */
    public void parseJsonGetUser(String response) throws JSONException {
        JSONObject mainObject = new JSONObject(response);
        int error = mainObject.getInt("error");
        mainObject.getString("error_name");
        String user = mainObject.getString("result");

        if (error == 0) {
            JSONObject userJoin = new JSONObject(user);
            String nameUser = userJoin.getString("name");
            String positionUser = userJoin.getString("position");
            String companyUser = userJoin.getString("company");
            final String imgUser = userJoin.getString("img");

            name.setText(nameUser);
            cargo.setText(positionUser);
            empresa.setText(companyUser);
            if (imgUser.equals("")) {
                imageExist = false;
            } else {
                imageExist = true;
                // imageExist is set as soon as a URL exists, not when loading ends. Picasso tries
                // only its cache first (OFFLINE) and fetches from the network only if that fails.
                Picasso.with(this).load(imgUser).networkPolicy(NetworkPolicy.OFFLINE).into(image, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                        Picasso.with(getApplicationContext()).load(imgUser).into(image, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The form values are read once here, when the request is built, so the request sends what was
     * on screen at submit time.
     */
    private void joinUser() {
        final String nameApi = name.getText().toString();
        final String lastnameApi = lastname.getText().toString();
        final String cargoApi = cargo.getText().toString();
        final String empresaApi = empresa.getText().toString();
        final String twitterApi = twitter.getText().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getAttendee is queued after every join response, whether parsing succeeds or
                    // throws.
                    parseJsonJoinUser(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                }
                getAttendee();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(JoinActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "attendee_join_event");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                params.put("name", nameApi);
                params.put("last_name", lastnameApi);
                params.put("role", String.valueOf(idRolSelected));
                // Serialises the maps, for example as [{"list":3,"item":7}].
                params.put("subroles", String.valueOf(new JSONArray(subroleJoinArrayList)));
                params.put("company", empresaApi);
                params.put("position", cargoApi);
                // The photo goes out as a Base64 string of a JPEG at quality 100.
                params.put("picture64", BitMapToString(bitmapUser));
                params.put("twitter", twitterApi);

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Only dismisses the dialog when the server reports an error. A success is handled by the call
     * that follows in the response listener.
     */
    public void parseJsonJoinUser(String response) throws JSONException {
        JSONObject mainObject = new JSONObject(response);
        int error = mainObject.getInt("error");
        mainObject.getString("error_name");

        if (error == 0) {
        } else {
            PD.dismiss();
        }
    }

    /**
     * Posts action "attendee_get" with the event, the stored user id and the token, to fetch the
     * record that the join created.
     */
    private void getAttendee(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetAttendee(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(JoinActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                PD.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("action", "attendee_get");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("user", String.valueOf(PreferencesNorralix.getId(getApplicationContext())));
                params.put("token", tokenShared);

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Every listed key must be present, because a missing one throws and the caller then dismisses
     * the dialog. "favorite" and "note" get the local defaults 0 and "". The record is stored
     * locally before the joined state is checked.
     */
    private void parseJSONgetAttendee(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        String result = null;
        if (error == 0) {
            result = jsonObject.getString("result");
            JSONObject jsonNorralix = new JSONObject(result);
            attendee = new Attendee();

            int id = jsonNorralix.getInt("id");
            String name = jsonNorralix.getString("name");
            String last_name = jsonNorralix.getString("last_name");
            String position = jsonNorralix.getString("position");
            String company = jsonNorralix.getString("company");
            String img = jsonNorralix.getString("img");
            int role = jsonNorralix.getInt("role");
            String description = jsonNorralix.getString("description");
            String web = jsonNorralix.getString("web");
            String linkedin = jsonNorralix.getString("linkedin");
            String twitter = jsonNorralix.getString("twitter");
            String facebook = jsonNorralix.getString("facebook");
            String behance = jsonNorralix.getString("behance");
            String youtube = jsonNorralix.getString("youtube");
            String soundCloud = jsonNorralix.getString("soundcloud");
            String contactmail = jsonNorralix.getString("contactmail");
            String instagram = jsonNorralix.getString("instagram");
            int isVip = jsonNorralix.getInt("is_vip");
            int isSponsor = jsonNorralix.getInt("is_sponsor");
            int isSpeaker = jsonNorralix.getInt("is_speaker");
            int isExhibitor = jsonNorralix.getInt("is_exhibitor");
            int isOrganizer = jsonNorralix.getInt("is_organizer");
            int perms_leads = jsonNorralix.getInt("perms_lead_scanner");
            JSONArray subroles = jsonNorralix.getJSONArray("subroles");
            ArrayList<Integer> subrolesArray = new ArrayList<>();
            for (int j = 0; j < subroles.length(); j++) {
                subrolesArray.add(subroles.getInt(j));
            }

            attendee.setId(id);
            attendee.setName(name);
            attendee.setApellido(last_name);
            attendee.setPosition(position);
            attendee.setCompany(company);
            attendee.setImg(img);
            attendee.setRole(role);
            attendee.setDescription(description);
            attendee.setWeb(web);
            attendee.setLinkedin(linkedin);
            attendee.setTwitter(twitter);
            attendee.setFacebook(facebook);
            attendee.setBehance(behance);
            attendee.setYoutube(youtube);
            attendee.setContactmail(contactmail);
            attendee.setInstagram(instagram);
            attendee.setVip(isVip);
            attendee.setSponsor(isSponsor);
            attendee.setSpeaker(isSpeaker);
            attendee.setExhibitor(isExhibitor);
            attendee.setFavorite(0);
            attendee.setNote("");
            attendee.setSoundCloud(soundCloud);
            attendee.setIsOrganizer(isOrganizer);
            // Stores subroles as compact text. Example: ids 3 and 7 give "[3, 7]", which becomes
            // "[3,7]" once the spaces are removed.
            attendee.setSubroles(subrolesArray.toString().replace(" ", ""));
            attendee.setPerms_leads(perms_leads);

            attendeeDAOImplem.insert(attendee, eventDatabase);
            isJoined();
        } else {
            PD.dismiss();
        }

    }

    /**
     * Posts action "attendee_is_joined" with the event and the token. The response decides which
     * screen opens next.
     */
    private void isJoined() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJsonIsJoined(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PD.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(JoinActivity.this, "" + getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                PD.dismiss();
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
     * For state 0 it shows "Not joined" and stays on this screen. States 1 and 3 open
     * SplashScreenMapActivity, and state 2 opens PendingActivity, each finishing this screen. A
     * server error only dismisses the dialog.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        JSONObject mainObject = new JSONObject(response);
        int error = mainObject.getInt("error");
        mainObject.getString("error_name");

        if (error == 0) {
            int state = mainObject.getInt("state");
            if (state == 0) {
                Toast.makeText(this, "Not joined", Toast.LENGTH_SHORT).show();
                PD.dismiss();
            } else if (state == 1 || state == 3) {
                Intent intent = new Intent(JoinActivity.this, SplashScreenMapActivity.class);
                startActivity(intent);
                finish();
                PD.dismiss();
            } else if (state == 2) {
                Intent intent = new Intent(JoinActivity.this, PendingActivity.class);
                startActivity(intent);
                PD.dismiss();
                finish();
            }
        } else {
            PD.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The image view is the only view registered with this listener. Request code 2 is the one
        // matched in onActivityResult.
        if (v.getId() == R.id.imageJoin) {
            Intent galeria = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galeria, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns no data when nothing is chosen. A result is decoded off the main
        // thread through AddPhoto.
        if (data != null) {
            switch (requestCode) {
                case 2:
                    AddPhoto addPhoto = new AddPhoto();
                    addPhoto.execute(data);
                    break;
            }
        }
    }

    /**
     * doInBackground writes bitmapUser directly. On IOException it keeps its old value and is
     * returned as is. A stream that cannot be decoded gives null, which clears bitmapUser while
     * the view and imageExist stay unchanged, because onPostExecute ignores null.
     */
    public class AddPhoto extends AsyncTask<Intent, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(Intent... params) {
            Uri selectedImage = params[0].getData();
            try {
                bitmapUser = decodeUri(getApplicationContext(), selectedImage, 800);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmapUser;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
                imageExist = true;
            }
        }
    }

    /**
     * Base64.DEFAULT breaks the output into lines of 76 characters.
     */
    public String BitMapToString(Bitmap bitmapp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Multiplies by the screen density and truncates the result. Example: 58dp at density 2.625 is
     * 152.25, which gives 152 px.
     */
    public static int convertDpToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * Opens the stream twice, because the bounds pass consumes the first stream. Each stream is
     * closed by try-with-resources.
     */
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
            throws IOException {

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, o);
        }

        // If the bounds cannot be read, the sizes are -1, so the loop stops at once and scale
        // stays 1.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Halves the size while both halves stay at or above requiredSize, which keeps the smaller
        // side at least that large. Example: 4000×3000 with a requiredSize of 800 gives 2000×1500
        // at scale 2, then stops because 750 < 800.
        while (true) {
            if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, o2);
        }
    }

}
