/*
 * Downloads the current event's data from one remote endpoint and rebuilds the local SQLite tables
 * before the map screen opens. The first seven steps go through API helper objects that report to
 * the single IResult callback, which uses the request type to pick a parser and then fire the next
 * request. The last four steps are plain Volley POST requests, each queuing the next from its
 * listener. Parsing and database writes run on short-lived background threads, while the next
 * request is sent from the calling thread without waiting for them. The chain ends by opening
 * MapNorralixActivity, and any request error offers a restart from the first step.
 */
package com.norralix.aiww2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.norralix.aiww2017.api.AgendaAPI;
import com.norralix.aiww2017.api.AttendeeAPI;
import com.norralix.aiww2017.api.DynamicMenuAPI;
import com.norralix.aiww2017.api.FavoritesAPI;
import com.norralix.aiww2017.api.IResult;
import com.norralix.aiww2017.api.NotesAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.api.RolesAPI;
import com.norralix.aiww2017.dao.AgendaDAOImplem;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.CatAgendaDAOImplem;
import com.norralix.aiww2017.dao.CatSponsorDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.DocumentsDAOImplem;
import com.norralix.aiww2017.dao.DocumentsFolderDAOImplem;
import com.norralix.aiww2017.dao.MeetmapDAOImplem;
import com.norralix.aiww2017.dao.MenuDAOImplem;
import com.norralix.aiww2017.dao.RolesDAOImplem;
import com.norralix.aiww2017.dao.SurveysDAOImplem;
import com.norralix.aiww2017.model.Agenda;
import com.norralix.aiww2017.model.CatAgenda;
import com.norralix.aiww2017.model.CatSponsor;
import com.norralix.aiww2017.model.Document;
import com.norralix.aiww2017.model.DocumentFolder;
import com.norralix.aiww2017.model.DynamicMenu;
import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.model.Subrole;
import com.norralix.aiww2017.model.Survey;
import com.norralix.aiww2017.notifications.GcmIntentService;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that refreshes the event's local data with one chained series of requests, then
 * opens MapNorralixActivity. Order: menu, agenda, agenda categories, roles, subroles, favorites,
 * notes, documents, surveys, sponsor categories, document folders. Each step starts the next one
 * only from its own success handler. Any network error in the chain shows the retry dialog in
 * tryAgaing().
 */
public class SplashScreenMapActivity extends AppCompatActivity {

    /**
     * Log tag shared by every Log call in this class; it takes its text from
     * SplashScreenActivity's simple name, not from this class.
     */
    private String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Request code handed to the Play services error dialog so that its result can be told apart
     * from other activity results.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Receiver registered in onResume for the "registrationComplete" and "pushNotification" local
     * broadcasts and removed in onPause; its onReceive body is empty.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Single endpoint for the four direct Volley requests below; the "action" form field, not the
     * path, selects what the server returns.
     */
    private String REGISTER_URL = "https://events-api.example/api/index.php";
    /**
     * One callback shared by all six API helpers; it must be assigned before the helpers are
     * constructed, because each helper receives the reference value at construction time.
     */
    private IResult mResultCallback = null;

    private MeetmapDAOImplem meetmapDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;
    private AgendaDAOImplem agendaDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private DocumentsFolderDAOImplem documentsFolderDAOImplem;
    private DocumentsDAOImplem documentsDAOImplem;
    private SurveysDAOImplem surveysDAOImplem;
    private CatSponsorDAOImplem catSponsorDAOImplem;

    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    private DynamicMenuAPI dynamicMenuAPI;
    private RolesAPI rolesAPI;
    private AttendeeAPI attendeeAPI;
    private AgendaAPI agendaAPI;
    private FavoritesAPI favoritesAPI;
    private NotesAPI notesAPI;

    /**
     * Read from the "HMPrefs" preferences file; the request parameters below read the token
     * through PreferencesNorralix.getToken instead of this field.
     */
    private String tokenShared;
    /**
     * Event id stamped onto each agenda and agenda-category row; captured once here, while the
     * direct requests read the id again on each call.
     */
    private int EVENT_INT;
    /**
     * Starts empty and is replaced only by parseJSONgetFavorites when the server returns at least
     * one favorite; it is written from a background thread.
     */
    private int[] favorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_map);

        //Obtenemos Token y el id del evento
        SharedPreferences settingsShare = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        // Yields an empty string when no token has been stored.
        tokenShared = settingsShare.getString("token", "");
        EVENT_INT = PreferencesNorralix.getIdEvent(this);
        favorites = new int[0];

        // All DAOs below read and write through this one database instance, which the parse
        // methods pass into each insert and delete.
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();
        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        documentsDAOImplem = daoFactory.createDocumentsDAOImplem();
        surveysDAOImplem = daoFactory.createSurveysDAOImplem();
        catSponsorDAOImplem = daoFactory.createCatSponsorsDAOImplem();
        documentsFolderDAOImplem = daoFactory.createDocumentsFolderDAOImplem();

        // Must run before the API helpers below are built; otherwise they would hold a null
        // callback and every response would be dropped or fail.
        initVolleyCallback();

        favoritesAPI = new FavoritesAPI(mResultCallback, this);
        notesAPI = new NotesAPI(mResultCallback, this);
        agendaAPI = new AgendaAPI(mResultCallback, this);
        attendeeAPI = new AttendeeAPI(mResultCallback, this);
        rolesAPI = new RolesAPI(mResultCallback, this);
        dynamicMenuAPI = new DynamicMenuAPI(mResultCallback, this);
        // Starts the download chain; every later step is triggered from the previous step's
        // success handler, never from here.
        dynamicMenuAPI.getMenu();

        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };

        // When Play services are missing, checkPlayServices has already shown a fix-up dialog or
        // finished the activity, so GCM registration is skipped.
        if (checkPlayServices()) {
            registerGCM();
        }
    }


    /**
     * Builds the callback that drives the first seven steps of the chain; each success case
     * replaces one table and then requests the next data set.
     */
    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, final String response) throws JSONException {

                // Matches the request type string each API helper reports; a type not listed here
                // falls to the default case and the chain stops there.
                switch (requestType) {
                    case "meetmap_get_menu":

                        // Delete and parse run together on one worker thread so that the old menu
                        // rows are gone before the new ones are inserted.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    menuDAOImplem.delete(eventDatabase);
                                    parseJsonDynamicMenu(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // Sent immediately, on the calling thread, without waiting for the worker
                        // above, so the next download overlaps the menu rewrite.
                        agendaAPI.getAgenda();

                        break;

                    case "agenda_get":

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Clearing first means that a response with zero entries
                                    // leaves the agenda table empty rather than stale.
                                    agendaDAOImplem.delete(eventDatabase);
                                    parseJsongetAgenda(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // A JSONException inside the worker is only printed; the chain still
                        // advances because this request is issued outside the worker.
                        agendaAPI.getCategoriesAgenda();

                        break;

                    case "cat_agenda_get":

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    catAgendaDAOImplem.delete(eventDatabase);
                                    parseJsongetCategoriesAgenda(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // Roles are requested only after the agenda categories response arrives,
                        // keeping a strict one-at-a-time order of network calls.
                        rolesAPI.getRoles();

                        break;

                    case "meetmap_get_roles":

                        //Eliminamos todos los Roles de la base de datos
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Roles are wiped before parsing even when the response holds
                                    // no roles, since parseJsonGetRoles inserts nothing when total
                                    // is 0.
                                    rolesDAOImplem.delete(eventDatabase);
                                    parseJsonGetRoles(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        rolesAPI.getSubRoles();

                        break;

                    case "meetmap_get_subroles":

                        // No table is cleared for subroles; parseJsonSubGetRoles instead replaces
                        // the static list held by SplashScreenActivity.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    parseJsonSubGetRoles(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        favoritesAPI.getFavorites();

                        break;

                    case "favorites_get":

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Resets the favorite flag on every attendee before re-marking
                                    // only the ids returned, so removed favorites are cleared.
                                    attendeeDAOImplem.removeFavorites(eventDatabase);
                                    parseJSONgetFavorites(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        notesAPI.getNotes();

                        break;

                    case "notes_get":

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Existing notes are cleared first, and then only the
                                    // non-empty notes from the response are written back.
                                    attendeeDAOImplem.removeNotes(eventDatabase);
                                    parseJsonGetNotes(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                        // From here on the chain uses direct Volley requests, whose listeners call
                        // the next step instead of going through mResultCallback.
                        getDocuments();

                        break;

                    default:
                        // An unknown request type shows a short toast and issues no further
                        // request, which leaves the splash screen in place.
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                Log.d(TAG, "Volley JSON post : That didn't work!");
                tryAgaing();
            }
        };
    }

    /**
     * Retry prompt shared by every failing step; "yes" always restarts at the menu step, so data
     * from steps already completed is downloaded again.
     */
    public void tryAgaing() {
        // The negative button's effect depends on whether PreferencesNorralix holds a token: with
        // none, the user can only retry or close this screen.
        if (PreferencesNorralix.getToken(this).equals("")) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dynamicMenuAPI.getMenu();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // Closes the splash screen without opening the map.
                            finish();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.try_again_title)).setMessage(getResources().getString(R.string.try_again_message))
                    .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.try_again_no1), dialogClickListener)
                    .show();
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button
                            dynamicMenuAPI.getMenu();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button
                            Intent intent = new Intent(SplashScreenMapActivity.this, MapNorralixActivity.class);
                            startActivity(intent);
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so back or an outside tap cannot dismiss the dialog; the user must
            // pick one of the two buttons.
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.try_again_title)).setMessage(getResources().getString(R.string.try_again_message))
                    .setPositiveButton(getResources().getString(R.string.try_again_yes), dialogClickListener)
                    .setNegativeButton(getResources().getString(R.string.try_again_no2), dialogClickListener)
                    .show();
        }
    }

    /**
     * Runs on the menu worker thread; the server's "error", "error_name" and "total" keys must all
     * exist, or JSONException ends the parse before any rows are written.
     */
    public void parseJsonDynamicMenu(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        // Checks total only for being non-negative; the loop below walks the actual array length,
        // so a total of 0 alongside a non-empty array still stores every entry.
        if (error == 0 && total >= 0) {

            JSONArray norralix = jsonObject.getJSONArray("results");

            // Menu ids are assigned by position, not taken from the server: three results become
            // ids 1, 2 and 3.
            int id_icon = 0;
            for (int i = 0; i < norralix.length(); i++) {
                id_icon++;
                JSONObject jsonNorralix = norralix.getJSONObject(i);

                String name = jsonNorralix.getString("name");
                String icon = jsonNorralix.getString("icon");
                String url = jsonNorralix.getString("uri");

                int iconDrawable;
                // Only "place" and "public" have dedicated drawables; any other icon name,
                // including an empty one, gets the explore icon.
                switch (icon) {

                    case "place":
                        iconDrawable = R.drawable.ic_menu_location;
                        break;

                    case "public":
                        iconDrawable = R.drawable.ic_menu_networks;
                        break;

                    default:
                        iconDrawable = R.drawable.ic_menu_explore;
                        break;
                }

                final DynamicMenu dynamicMenu = new DynamicMenu();
                dynamicMenu.setId(id_icon);
                dynamicMenu.setName(name);
                dynamicMenu.setIcon(iconDrawable);
                dynamicMenu.setUrl(url);

                // Inserted synchronously on the current worker thread, so menu rows keep the
                // server's order.
                menuDAOImplem.insert(dynamicMenu, eventDatabase);
            }
        }
    }

    /**
     * Runs on the agenda worker thread after the agenda table has been cleared; it does nothing
     * when "error" is not 0.
     */
    public void parseJsongetAgenda(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if (error == 0) {

            JSONArray norralix = jsonObject.getJSONArray("results");

            // The loop bound is the server's "total", not the array length; if total is larger,
            // getJSONObject throws at the first missing index and the remaining entries are
            // skipped.
            for (int i = 0; i < total; i++) {

                JSONObject jsonNorralix = norralix.getJSONObject(i);
                final Agenda agenda = new Agenda();

                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");
                String desc = jsonNorralix.getString("desc");
                String location = jsonNorralix.getString("location");
                String speakers = jsonNorralix.getString("speakers");
                String date = jsonNorralix.getString("date");
                String time_start = jsonNorralix.getString("time_start");
                String time_end = jsonNorralix.getString("time_end");
                int my = jsonNorralix.getInt("my");
                String url = jsonNorralix.getString("url");
                double rated = jsonNorralix.getDouble("rated");
                int times_rated = jsonNorralix.getInt("times_rated");
                int my_rate = jsonNorralix.getInt("my_rate");
                int limited = jsonNorralix.getInt("limited");
                int capacity = jsonNorralix.getInt("capacity");
                int assistants = jsonNorralix.getInt("assistance");
                JSONArray categories = jsonNorralix.getJSONArray("categories");

                ArrayList<Integer> arrayCat = new ArrayList<>();
                for (int j = 0; j < categories.length(); j++) {
                    arrayCat.add(categories.getInt(j));
                }

                agenda.setId(id);
                agenda.setId_event(EVENT_INT);
                agenda.setName(name);
                agenda.setDesc(desc);
                agenda.setLocation(location);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);
                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);
                // Stored as ArrayList.toString output, for example categories 3 and 7 become "[3,
                // 7]" and no categories become "[]".
                agenda.setCategories(arrayCat.toString());
                agenda.setUrl(url);
                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rate);
                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistants);

                JSONArray speakers_items = jsonNorralix.getJSONArray("list_speakers");

                ArrayList<Integer> list_speakers = new ArrayList<>();
                for (int j = 0; j < speakers_items.length(); j++) {
                    list_speakers.add(speakers_items.getInt(j));
                }

                // Stored without brackets or spaces: speakers 12 and 40 become "12,40", and an
                // empty list becomes an empty string.
                String final_speakers = list_speakers.toString().replace(" ", "").replace("[", "").replace("]", "");
                agenda.setList_speakers(final_speakers);

                // Each row gets its own thread, so insert order among agenda rows is not fixed and
                // may differ from the server order.
                new Thread(new Runnable() {
                    public void run() {
                        agendaDAOImplem.insert(agenda, eventDatabase);
                    }
                }).start();
            }
        }
    }

    /**
     * Same shape as the agenda parser: "total" bounds the loop and each category is stamped with
     * EVENT_INT before its own insert thread starts.
     */
    public void parseJsongetCategoriesAgenda(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {

            JSONArray norralix = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {

                JSONObject jsonNorralix = norralix.getJSONObject(i);
                final CatAgenda catAgenda = new CatAgenda();

                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");
                String color = jsonNorralix.getString("color");

                catAgenda.setId(id);
                catAgenda.setId_event(EVENT_INT);
                catAgenda.setName(name);
                catAgenda.setColor(color);

                new Thread(new Runnable() {
                    public void run() {
                        catAgendaDAOImplem.insert(catAgenda, eventDatabase);
                    }
                }).start();
            }
        }
    }

    /**
     * Runs only when total is above 0; with no favorites the field keeps its previous value and no
     * attendee is marked.
     */
    private void parseJSONgetFavorites(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0 && total > 0) {

            JSONArray norralix = jsonObject.getJSONArray("results");
            // Sized by the array length while the loop runs to total; if total exceeds the length,
            // getJSONObject throws before that index is reached.
            favorites = new int[norralix.length()];

            for (int i = 0; i < total; i++) {

                JSONObject jsonNorralix = norralix.getJSONObject(i);
                final int idFav = jsonNorralix.getInt("id");
                favorites[i] = idFav;

                new Thread(new Runnable() {
                    public void run() {
                        // Sets the favorite flag to 1 for the attendee id; flags cleared by
                        // removeFavorites stay cleared for ids not listed.
                        attendeeDAOImplem.setFavorite(eventDatabase, idFav, 1);
                    }
                }).start();
            }
        }
    }

    /**
     * Each result carries the other attendee's id under "id_user" and the note text under "note".
     */
    public void parseJsonGetNotes(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if (error == 0 && total > 0) {

            JSONArray norralix = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {

                JSONObject jsonNorralix = norralix.getJSONObject(i);

                final int id = jsonNorralix.getInt("id_user");
                final String note = jsonNorralix.getString("note");

                // Empty notes are skipped, so an attendee whose note was removed server-side keeps
                // no note after removeNotes ran.
                if (!note.equals("")) {
                    new Thread(new Runnable() {
                        public void run() {
                            attendeeDAOImplem.setNote(eventDatabase, id, note);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Roles are inserted without an event id, unlike agenda rows; each one gets its own insert
     * thread.
     */
    public void parseJsonGetRoles(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if (error == 0 && total > 0) {

            JSONArray norralix = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {

                JSONObject jsonNorralix = norralix.getJSONObject(i);

                final Roles roles = new Roles();

                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");
                String color = jsonNorralix.getString("color");

                roles.setId(id);
                roles.setName(name);
                roles.setColor(color);

                new Thread(new Runnable() {
                    public void run() {
                        rolesDAOImplem.insert(roles, eventDatabase);
                    }
                }).start();
            }
        }
    }

    /**
     * Builds the subrole tree in memory only; nothing is written to the database here.
     */
    public void parseJsonSubGetRoles(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        if (error == 0 && total > 0) {

            // Assigns a fresh list to SplashScreenActivity's static field, so the previous list is
            // replaced only when total is above 0; with no subroles the old list stays.
            SplashScreenActivity.subroleArrayList = new ArrayList<Subrole>();
            SplashScreenActivity.subroleArrayList.clear();

            JSONArray norralix = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {

                JSONObject jsonNorralix = norralix.getJSONObject(i);

                Subrole subrole = new Subrole();
                ArrayList<Roles> roleItems = new ArrayList<Roles>();

                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");
                int numItems = jsonNorralix.getInt("num_items");

                JSONArray subrolesItems = jsonNorralix.getJSONArray("items");

                // The nested loop trusts "num_items" rather than the items array length; a
                // mismatch throws JSONException and the subrole being built is not added.
                for (int l = 0; l < numItems; l++) {

                    JSONObject subRoles = subrolesItems.getJSONObject(l);

                    final Roles roles = new Roles();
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

                SplashScreenActivity.subroleArrayList.add(subrole);
            }
        }
    }

    /**
     * Direct POST to the shared endpoint; on success it replaces the documents table and calls
     * getSurveys, on failure it opens the retry dialog.
     */
    private void getDocuments() {

        //Enviar datos al servidor
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Volley delivers this listener on the main thread, so the delete and
                            // the parse loop run there; only the per-row inserts move to
                            // background threads.
                            documentsDAOImplem.delete(eventDatabase);
                            parseJSONgetDocuments(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Called outside the try block, so a malformed documents response is
                        // logged and the chain still continues to surveys.
                        getSurveys();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "meetmap_get_documents");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };
        // The shared request queue from VolleySingleton sends the request asynchronously; this
        // method returns at once.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Clears nothing itself; the caller deletes the documents table first, so a response with
     * "error" not 0 leaves the table empty.
     */
    private void parseJSONgetDocuments(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {

            JSONArray jsonDoc = jsonObject.getJSONArray("results");

            // As in the other parsers, "total" bounds the loop, and each document keeps its
            // session and folder ids for later lookups.
            for (int i = 0; i < total; i++) {

                final Document document = new Document();

                JSONObject jsonNorralix = jsonDoc.getJSONObject(i);

                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");
                String description = jsonNorralix.getString("description");
                String file = jsonNorralix.getString("file");
                String format = jsonNorralix.getString("format");
                int session = jsonNorralix.getInt("session");
                int folder = jsonNorralix.getInt("folder");

                document.setId(id);
                document.setName(name);
                document.setDesc(description);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);

                new Thread(new Runnable() {
                    public void run() {
                        documentsDAOImplem.insert(document, eventDatabase);
                    }
                }).start();
            }
        }
    }

    /**
     * Same pattern as getDocuments with action "meetmap_get_surveys"; its success handler moves on
     * to sponsor categories.
     */
    private void getSurveys() {

        //Enviar datos al servidor
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            surveysDAOImplem.delete(eventDatabase);
                            parseJSONgetSurveys(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getCatSponsors();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "meetmap_get_surveys");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Stores the id, name, description and URI of each survey, one insert thread per survey.
     */
    private void parseJSONgetSurveys(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {

            JSONArray jsonDoc = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {

                final Survey survey = new Survey();

                JSONObject jsonNorralix = jsonDoc.getJSONObject(i);

                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");
                String description = jsonNorralix.getString("description");
                String uri = jsonNorralix.getString("uri");

                survey.setId(id);
                survey.setName(name);
                survey.setDesc(description);
                survey.setUri(uri);

                new Thread(new Runnable() {
                    public void run() {
                        surveysDAOImplem.insert(survey, eventDatabase);
                    }
                }).start();
            }
        }
    }

    /**
     * Fetches sponsor categories; its success handler calls getDocumentsFolder, the last step of
     * the chain.
     */
    private void getCatSponsors() {

        //Enviar datos al servidor
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            catSponsorDAOImplem.delete(eventDatabase);
                            parseJSONgetCatSponsors(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getDocumentsFolder();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "sponsor_get_categories");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetCatSponsors(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {

            JSONArray jsonDoc = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {

                final CatSponsor catSponsor = new CatSponsor();

                JSONObject jsonNorralix = jsonDoc.getJSONObject(i);

                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");
                String color = jsonNorralix.getString("color");
                // The server's "sort" value is stored as is so that sponsor categories can be
                // ordered by it later.
                int sort = jsonNorralix.getInt("sort");

                catSponsor.setId(id);
                catSponsor.setName(name);
                catSponsor.setColor(color);
                catSponsor.setSort(sort);

                new Thread(new Runnable() {
                    public void run() {
                        catSponsorDAOImplem.insert(catSponsor, eventDatabase);
                    }
                }).start();
            }
        }
    }

    /**
     * Final step of the chain; its success handler replaces the folder table and then leaves the
     * splash screen.
     */
    private void getDocumentsFolder() {

        //Enviar datos al servidor
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            documentsFolderDAOImplem.delete(eventDatabase);
                            parseJSONgetDocumentsFolder(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Opened even if the folder response failed to parse, since the
                        // JSONException above is only printed.
                        Intent intent = new Intent(SplashScreenMapActivity.this, MapNorralixActivity.class);
                        startActivity(intent);
                        // Must follow startActivity to apply the fade animations to this
                        // transition.
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // Finishing removes the splash screen from the back stack, so back from
                        // the map does not return here.
                        finish();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        tryAgaing();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "meetmap_get_documents_folders");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Folders carry only an id and a name; documents point at them through the folder id stored by
     * parseJSONgetDocuments.
     */
    private void parseJSONgetDocumentsFolder(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String msg_error = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {

            JSONArray jsonDoc = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++) {

                final DocumentFolder documentFolder = new DocumentFolder();

                JSONObject jsonNorralix = jsonDoc.getJSONObject(i);

                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");

                documentFolder.setId(id);
                documentFolder.setName(name);

                new Thread(new Runnable() {
                    public void run() {
                        documentsFolderDAOImplem.insert(documentFolder, eventDatabase);
                    }
                }).start();
            }
        }
    }

    /**
     * Hands registration to GcmIntentService; the "register" value under "key" is what the service
     * is asked to act on.
     */
    private void registerGCM() {
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "register");
        startService(intent);
    }

    /**
     * Returns true only when Play services report SUCCESS; every other result returns false after
     * either a fix-up dialog or finishing the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            // A resolvable problem such as an outdated or disabled service shows Google's dialog,
            // and the activity stays open.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getApplicationContext(), "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
                // An unresolvable result closes the splash screen; onCreate has already started
                // the menu request by this point.
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered for two actions on the same receiver; both registrations are active only
        // while the activity is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));
    }

    @Override
    protected void onPause() {
        // One unregister call removes the receiver from every filter it was registered with,
        // covering both actions added in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }
}
