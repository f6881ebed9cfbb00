/*
 * Runs the launch screen: it fetches the event record and the attendee list, stores both in the
 * local database, then routes the user onward. Control passes through a chain of asynchronous
 * replies: getMeetmap's response starts the attendee fetch, whose callback rewrites the attendee
 * table on a worker thread and calls startIntent, which opens a screen or asks whether the user
 * has joined, answered through parseJsonIsJoined. Failed requests end in tryAgaing, which restarts
 * the chain or falls back to checkStatusOffline or finish(). The meetmap field and preference
 * values read in onCreate carry state between these steps.
 */
package com.norralix.aiww2017;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.security.ProviderInstaller;
import com.norralix.aiww2017.api.AttendeeAPI;
import com.norralix.aiww2017.api.IResult;
import com.norralix.aiww2017.api.JoinedAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.MeetmapDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.model.Subrole;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each path that opens a next screen also calls finish(), so back navigation does not return to
 * this screen.
 */
public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Endpoint for the meetmap_get POST built in getMeetmap; the attendee and join requests are
     * sent by the API helper objects instead.
     */
    public static final String REGISTER_URL = "https://norralix.com/api/index.php";
    /**
     * Null until initVolleyCallback assigns it; the one callback routes both API replies by
     * request type.
     */
    private IResult mResultCallback = null;
    /**
     * Holds the target last chosen by whichever routing method ran.
     */
    private Intent intent;
    private JoinedAPI joinedAPI;
    private AttendeeAPI attendeeAPI;
    /**
     * Public and static, so it is reachable outside this activity; assigned in onCreate before any
     * DAO call here reads through it.
     */
    public static EventDatabase eventDatabase;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Event record used for routing: first the cached row loaded in onCreate, then the one parsed
     * from a successful meetmap_get reply.
     */
    private Meetmap meetmap;
    /**
     * Join status from preferences, read once in onCreate; checkStatusOffline routes on it without
     * asking the server.
     */
    private int prefStatus;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;
    /**
     * Event id sent with the join check; read back right after onCreate writes it.
     */
    private int EVENT_INT;
    /**
     * Token read once in onCreate; startIntent tests this copy, while tryAgaing reads preferences
     * again.
     */
    private String tokenShared;

    /**
     * Replaced by a new empty list on each onCreate, discarding entries from an earlier launch.
     */
    public static ArrayList<Subrole> subroleArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        try {
            // Updates the security provider through Play services; any failure here or in the TLS
            // context setup is swallowed, so launch continues either way.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();
        } catch (Exception e) {
        }



        // Images shown through the loader are cached in memory and on disk by default; ImageLoader
        // is a process-wide singleton, so this configuration applies to later use anywhere in the
        // app.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        // Must run before the two API objects below are created, since they take mResultCallback
        // as it is at that moment and would otherwise hold null.
        initVolleyCallback();
        joinedAPI = new JoinedAPI(mResultCallback,SplashScreenActivity.this);
        attendeeAPI = new AttendeeAPI(mResultCallback,SplashScreenActivity.this);
        prefStatus =PreferencesNorralix.getState(SplashScreenActivity.this);
        tokenShared = PreferencesNorralix.getToken(SplashScreenActivity.this);
        // The event id is written before it is read back, so EVENT_INT and the event parameter in
        // getParams come from this value on every launch.
        PreferencesNorralix.setIdEvent(3738, SplashScreenActivity.this);
        EVENT_INT = PreferencesNorralix.getIdEvent(SplashScreenActivity.this);
        subroleArrayList = new ArrayList<>();

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Assigned before the cached meetmap lookup, which reads through this handle.
        SplashScreenActivity.eventDatabase = EventDatabase.getInstance(SplashScreenActivity.this);
        // This is the cached record from an earlier run, replaced by the fresh one once meetmap_get
        // succeeds; startIntent() and checkStatusOffline() call getPermsAccessCode() on it, so on a
        // first run with no cached row and no reply those paths depend on what selectMeetmapById
        // returns when nothing matches.
        meetmap =meetmapDAOImplem.selectMeetmapById(SplashScreenActivity.eventDatabase,PreferencesNorralix.getIdEvent(getApplicationContext()));

        // Only logs; its output feeds nothing else in the launch chain.
        generateSignedHash();


        // Starts the request chain; the next screen opens only from its replies or from the retry
        // dialog.
        getMeetmap();
    }

    /**
     * Both API helpers share this callback and tell their replies apart by the request type string
     * they pass.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    case "is_joined":
                        try {
                            parseJsonIsJoined(response);
                        } catch (JSONException e) {
                            // An unreadable reply ends in the retry dialog too, as an error reply does.
                            e.printStackTrace();
                            tryAgaing();
                        }
                        break;
                    case "attendee_get_event":
                        // Deleting and re-inserting every attendee runs off the main thread; a
                        // JSONException mid-list leaves the table holding only the rows inserted
                        // before it. Navigation waits for the thread, so the next screen opens on
                        // the written table.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //preparasmos la tabla attente
                                    attendeeDAO.delete(eventDatabase);
                                    //parseamos todos los assitentes y los ingestamos
                                    parseJSONgetAllAttendees(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs whether or not parsing failed; startIntent may start
                                // activities or a network call, so it is posted back to the main
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startIntent();
                                    }
                                });
                            }
                        }).start();
                        break;
                    // A request type other than the two above only shows a toast and leaves the
                    // user on this screen.
                    default:
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // Any failed API request, of either type, goes to the retry dialog.
                tryAgaing();
            }
        };
    }

    /**
     * Volley delivers the listener on the main thread, so the meetmap table is deleted and
     * rewritten there, unlike the attendee table.
     */
    public void getMeetmap(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The old row is deleted before parsing; if parsing throws or the reply
                        // carries an error code, the table stays empty while the meetmap field
                        // keeps the cached record. The attendee fetch starts in every case.
                        try {
                            //Primero eliminamos los registros de las tabla meetmap...
                            meetmapDAOImplem.delete(eventDatabase);
                            parseJSONGetNorralix(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        /** Se llama el Attendee get*/
                        attendeeAPI.getAttendees();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or HTTP failure skips the attendee fetch and goes straight to
                        // the retry dialog.
                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Adding parameters to request
                Map<String, String> parameters = new HashMap<>();

                parameters.put("action", "meetmap_get");
                parameters.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                // The language is the default locale's ISO 639 code, such as "es" for a Spanish
                // locale.
                parameters.put("language", Locale.getDefault().getLanguage());

                return parameters;
            }
        };

        //Adding request to the queue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /** Funcion para guardar los datos del evento en la base de datos local*/
    private void parseJSONGetNorralix(String response) throws JSONException {

        // getInt and getString throw JSONException when a key is missing or has the wrong type, so
        // error_name must be present or the parse fails before error is checked; any missing field
        // below abandons the whole record before insert.
        JSONObject norralix = new JSONObject(response);
        int error = norralix.getInt("error");
        String error_name = norralix.getString("error_name");
        String result = "";
        // A nonzero error stores nothing and throws nothing, so the caller still goes on to the
        // attendee fetch.
        if(error == 0){
            // result holds JSON as a string, so it is parsed a second time into its own object.
            result = norralix.getString("result");
            JSONObject jsonNorralix = new JSONObject(result);
            Meetmap meetmap = new Meetmap();
            int id = jsonNorralix.getInt("id");
            String title = jsonNorralix.getString("title");
            String subtitle = jsonNorralix.getString("subtitle");
            String description= jsonNorralix.getString("description_html");
            String eventCode = jsonNorralix.getString("event_code");
            String web = jsonNorralix.getString("web");
            String location = jsonNorralix.getString("location");
            String city = jsonNorralix.getString("city");
            String address= jsonNorralix.getString("address");
            String color = jsonNorralix.getString("color");
            int dataDisabled = jsonNorralix.getInt("date_disabled");
            String dateStart = jsonNorralix.getString("date_start");
            String dateEnd = jsonNorralix.getString("date_end");
            int closed = jsonNorralix.getInt("closed");
            String logo = jsonNorralix.getString("logo");

            String logo_ball = jsonNorralix.getString("logo_ball");
            String background = jsonNorralix.getString("background");
            String contact_text = jsonNorralix.getString("contact_text");
            int join_mode = jsonNorralix.getInt("join_mode");
            int pollsPermissions = jsonNorralix.getInt("perms_polls");
            int qaPermissions = jsonNorralix.getInt("perms_qa");
            int agendaPermissions = jsonNorralix.getInt("perms_agenda");
            int boardsPermissions = jsonNorralix.getInt("perms_boards");
            int  messagesPermissions = jsonNorralix.getInt("perms_messages");
            int sponsorsPermissions = jsonNorralix.getInt("perms_sponsors");
            int speakersPermissions = jsonNorralix.getInt("perms_speakers");
            int galleryPermissions= jsonNorralix.getInt("perms_gallery");
            int exhibitorPermissions = jsonNorralix.getInt("perms_exhibitors");
            int exhibitorMapPermissions = jsonNorralix.getInt("perms_map_exhibitors");
            int perms_documents = jsonNorralix.getInt("perms_documents");
            int perms_surveys = jsonNorralix.getInt("perms_surveys");
            int perms_networks = jsonNorralix.getInt("perms_networks");
            int perms_agenda_rating = jsonNorralix.getInt("perms_agenda_rating");
            int perms_contact = jsonNorralix.getInt("perms_contact");
            int perms_notis = jsonNorralix.getInt("perms_notifications");
            int perms_companies = jsonNorralix.getInt("perms_companies");
            int perms_delegates = jsonNorralix.getInt("perms_delegates");
            int perms_home = jsonNorralix.getInt("perms_home");
            int perms_meeting = jsonNorralix.getInt("perms_meeting");

            //redes sociales
            String url_linkedin = jsonNorralix.getString("url_linkedin");
            int perms_twitter = jsonNorralix.getInt("perms_twitter");
            int perms_instagram = jsonNorralix.getInt("perms_instagram");
            int perms_facebook = jsonNorralix.getInt("perms_facebook");
            int perms_periscope = jsonNorralix.getInt("perms_periscope");
            int perms_youtube = jsonNorralix.getInt("perms_youtube");
            String url_twitter = jsonNorralix.getString("url_twitter");
            String url_instagram = jsonNorralix.getString("url_instagram");
            String url_facebook = jsonNorralix.getString("url_facebook");
            String url_periscope = jsonNorralix.getString("url_periscope");
            String url_youtube = jsonNorralix.getString("url_youtube");



            int perms_access_code = jsonNorralix.getInt("perms_access_code");
            // The access code is read from event_code, the same key as eventCode, so both fields
            // hold one value.
            String access_code= jsonNorralix.getString("event_code");


            meetmap.setId(id);
            // Joined always starts at 0 for a fresh record; the join state comes from the server
            // later, not from this reply.
            meetmap.setJoined(0);
            meetmap.setTitle(title);
            meetmap.setSubtitle(subtitle);
            meetmap.setDescription(description);
            meetmap.setEventCode(eventCode);
            meetmap.setWeb(web);
            meetmap.setLocation(location);
            meetmap.setCity(city);
            meetmap.setAddress(address);
            meetmap.setColor(color);
            meetmap.setDateDisabled(dataDisabled);
            meetmap.setDateStart(dateStart);
            meetmap.setDataEnd(dateEnd);
            meetmap.setClosed(closed);
            meetmap.setLogo(logo);
            meetmap.setBackground(background);
            meetmap.setLogo_ball(logo_ball);
            meetmap.setJoin_mode(join_mode);
            meetmap.setPermsPolls(pollsPermissions);
            meetmap.setPermsQA(qaPermissions);
            meetmap.setPermsMeeting(perms_meeting);
            meetmap.setPermsAgenda(agendaPermissions); //agenda
            meetmap.setPermsBoards(boardsPermissions);
            meetmap.setPermsMessages(messagesPermissions);
            meetmap.setPermsSponsors(sponsorsPermissions);
            meetmap.setPermsSpeakers(speakersPermissions);
            meetmap.setPermsGallery(galleryPermissions);
            meetmap.setPermsListExhibitor(exhibitorPermissions);
            meetmap.setPermsMapExhibitor(exhibitorMapPermissions);
            meetmap.setPermsDocuments(perms_documents);
            meetmap.setPermsSurveys(perms_surveys);
            meetmap.setPermsNetwork(perms_networks);
            meetmap.setPermsContact(perms_contact);
            meetmap.setPermsAgendaRating(perms_agenda_rating);
            meetmap.setPermsNotis(perms_notis);
            meetmap.setPermsCompanies(perms_companies);
            meetmap.setPermsDelegates(perms_delegates);
            meetmap.setPermsHome(perms_home);

            meetmap.setPermsAccessCode(perms_access_code);
            meetmap.setAccessCode(access_code);

            meetmap.setUrlTwitter(url_twitter);
            meetmap.setUrlInstagram(url_instagram);
            meetmap.setUrlFacebook(url_facebook);
            meetmap.setUrlPeriscope(url_periscope);
            meetmap.setUrlLinkedin(url_linkedin);
            meetmap.setUrlYoutube(url_youtube);

            meetmap.setPermsTwitter(perms_twitter);
            meetmap.setPermsInstagram(perms_instagram);
            meetmap.setPermsFacebook(perms_facebook);
            meetmap.setPermsPeriscope(perms_periscope);
            meetmap.setPermsYoutube(perms_youtube);


            meetmap.setContact_text(contact_text);

            /** trabajando el arreglo de localizaciones norralix*/
            JSONArray points = jsonNorralix.getJSONArray("map_points");
            // Points are joined into one string, fields split by l--l and each point ended by
            // @--@: one point named Hall at Main St with lat 40.1 and lng -3.7 gives Halll--lMain
            // Stl--l40.1l--l-3.7@--@, and an empty array gives an empty string.
            String map_points = "";
            for(int j = 0; j < points.length(); j++){
                /** By adding @--@ it is possible to get the title and address correctly*/
                JSONObject json_point = points.getJSONObject(j);
                String name_point = json_point.getString("name");
                String address_point = json_point.getString("address");
                // cords arrives as a JSON string rather than an object, so it is read as text and
                // parsed again.
                JSONObject cords = new JSONObject(json_point.getString("cords"));
                String lat_point = cords.getString("lat");
                String lng_point = cords.getString("lng");

                map_points = map_points+""+name_point+"l--l"+address_point+"l--l"+lat_point+"l--l"+lng_point+"@--@";
            }
            meetmap.setMap_points(map_points);
            // The color is stored in preferences as well as in the record.
            PreferencesNorralix.setAppColor(color,this);
            meetmapDAOImplem.insert(meetmap,eventDatabase);
            // The routing in startIntent() and checkStatusOffline() reads the field.
            this.meetmap = meetmap;

        }

    }

    /** Funcion para guardar todos los assitentes en la base de datos local y poder hacer búsquedas offline*/
    private void parseJSONgetAllAttendees(String response) throws JSONException {

        // The reply must carry error, error_name and total even when error is nonzero, or the
        // parse throws before the check.
        JSONObject norralix = new JSONObject(response);
        int error = norralix.getInt("error");
        String error_name = norralix.getString("error_name");
        int total = norralix.getInt("total");

        if(error == 0){

            JSONArray meetmpas = norralix.getJSONArray("results");
            // The loop runs total times as the reply states, not results.length(); each index must
            // exist in the array or getJSONObject throws and stops the insertions.
            for(int i = 0; i < total; i++){
                JSONObject jsonNorralix = meetmpas.getJSONObject(i);
                Attendee attendee = new Attendee();
                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");
                int deactivated = jsonNorralix.getInt("deactivated");
                String last_name = jsonNorralix.getString("last_name");
                String position = jsonNorralix.getString("position");
                String company = jsonNorralix.getString("company");
                String img = jsonNorralix.getString("img");
                int role = jsonNorralix.getInt("role");
                String description= jsonNorralix.getString("description");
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
                int score = jsonNorralix.getInt("score");
                int order = jsonNorralix.getInt("order");
                int sp_category = jsonNorralix.getInt("sponsor_category");
                int perms_leads = jsonNorralix.getInt("perms_lead_scanner");

                JSONArray subroles = jsonNorralix.getJSONArray("subroles");
                ArrayList<Integer> subrolesArray = new ArrayList<>();
                // Subroles are collected as integers so the stored text has a fixed form.
                for(int j = 0; j < subroles.length(); j++) {
                    subrolesArray.add(subroles.getInt(j));
                }

                attendee.setId(id);
                attendee.setName(name);
                attendee.setDeactivated(deactivated);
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
                // Favorite and note start empty on every fetch because the table was cleared
                // first, so values set locally before are not carried over.
                attendee.setFavorite(0);
                attendee.setNote("");
                attendee.setSoundCloud(soundCloud);
                attendee.setOrder(order);
                attendee.setScore(score);
                attendee.setIsOrganizer(isOrganizer);
                // List text with spaces removed: subroles [3, 7] become "[3,7]" and none become
                // "[]".
                attendee.setSubroles(subrolesArray.toString().replace(" ", ""));
                attendee.setSponsor_category(sp_category);
                attendee.setPerms_leads(perms_leads);
                attendeeDAO.insert(attendee, eventDatabase);
            }

        }

    }



    /**
     * Maps the server join state to the next screen: 0 and 3 go to JoinActivity, 1 to
     * SplashScreenMapActivity, 2 to PendingActivity. An error reply shows the retry dialog.
     */
    public void parseJsonIsJoined(String response) throws JSONException {
        // error_name must be present even when error is 0, or the parse throws and notifySuccess
        // shows the retry dialog.
        JSONObject mainObject = new JSONObject(response);
        int error = mainObject.getInt("error");
        String error_name = mainObject.getString("error_name");
        if(error == 0){
            int state = mainObject.getInt("state");
            if(state == 0 ){
                //el usuario pidió unse
                intent = new Intent(this, JoinActivity.class);

            }else if(state == 1){
                //el usuario ya está dentro
                intent = new Intent(this, SplashScreenMapActivity.class);
            } else if(state == 2){
                // usuario no aprobado
                intent = new Intent(this, PendingActivity.class);

            }else if(state == 3){
                intent = new Intent(this, JoinActivity.class);
            }else{
                // A state outside 0–3 names no screen; it ends in the retry dialog like an error.
                tryAgaing();
                return;
            }
            // The chosen target stays in the intent field; fades replace the default transition
            // and finish() drops this screen from the back stack.
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }else{
            tryAgaing();
        }
    }

    /**
     * Called on the main thread after the attendee table is rewritten. With a token, routing waits
     * for the is_joined reply, which parseJsonIsJoined handles through the shared callback.
     */
    public void startIntent(){
        // A value of 0 sends the user to the slides whatever the token, meetmap or join state.
        if(PreferencesNorralix.getFirstTime(this) == 0) {
            //primera vez o usuario manda a llamar de nuevo las slides
            intent = new Intent(this, SlidesActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        }else{
            // An empty token means no login yet; the access-code flag of the current meetmap picks
            // between the access page and login.
            if(tokenShared.equals("")){
                if(meetmap.getPermsAccessCode() == 1){
                    intent = new Intent(getApplicationContext(), AccessPageActivity.class);
                }else{
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }else {
                //el usuario dió de alta el token en la app en teoría
                // peticion para saber si el usuario esta joined al evento actual
                joinedAPI.isJoined(tokenShared,EVENT_INT);
            }


        }

    }
    /* Funcion para cuando no hay Network y si se crea un nuevo Intent*/
    public void checkStatusOffline(){
        // Uses the status and meetmap already held, with no network call; statuses 0 through 4
        // each pick a screen.
        if(prefStatus == 0){
            //register
            if(meetmap.getPermsAccessCode() == 1){
                intent = new Intent(getApplicationContext(), AccessPageActivity.class);
            }else{
                intent = new Intent(getApplicationContext(), RegisterActivity.class);
            }
        }else if(prefStatus == 1){
            intent = new Intent(getApplicationContext(), MapNorralixActivity.class);
        }else if(prefStatus == 2){
            intent = new Intent(getApplicationContext(), PendingActivity.class);
        }else if(prefStatus == 3 || prefStatus == 4){
            // 4 is what LoginActivity stores for a refused request, which it also sends to join.
            intent = new Intent(getApplicationContext(), JoinActivity.class);
        }
        // Only a value of 1 leaves this screen; any other value shows the no-internet toast, and
        // the activity stays open after the dialog closes.
        if(PreferencesNorralix.getFirstTime(this) == 1) {
            startActivity(intent);
            finish();
        }else{
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Logs a Base64 SHA digest of each signing certificate; GET_SIGNATURES asks the package manager
     * to include the signatures. Failures are ignored.
     */
    public void generateSignedHash(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the text with a line break, so each logged value carries a
                // trailing newline.
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("HashSigned:", hash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        }
    }
    /**
     * Reads the token fresh from preferences: without one, the negative button closes this screen;
     * with one, it calls checkStatusOffline. Both positive buttons restart the whole chain from
     * getMeetmap, including the attendee fetch.
     */
    public void tryAgaing(){
        if(PreferencesNorralix.getToken(this).equals("")){
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            getMeetmap();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked

                            finish();

                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick a
            // button to continue.
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.try_again_title))
                    .setMessage(getResources().getString(R.string.try_again_message))
                    .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.try_again_no1), dialogClickListener).show();
        }else{

            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            getMeetmap();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            checkStatusOffline();

                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.try_again_title))
                    .setMessage(getResources().getString(R.string.try_again_message))
                    .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.try_again_no2), dialogClickListener).show();
        }
    }
}
