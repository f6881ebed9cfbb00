/*
 * Shows an event's notification feed, caches it in a local table and lets organizers post new
 * messages. onActivityCreated binds views, shows the compose bar only to organizers, resets the
 * unread badge and starts a full load. A successful load wipes the table and list, then stores
 * each result through its own addNotisTask, whose onPostExecute prepends the item and refreshes
 * once the last id arrives. A failed load shows the stored rows instead. While resumed, a handler
 * polls every 10 s for new items, which addNewNotisTask stores and prepends if their id is not
 * already shown, and setNotisReaded reports the id at the head of the list.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.aiww2017.CustomView.SimpleDividerItemDecoration;
import com.norralix.aiww2017.adapter.NotificationsAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.NotisDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Notification;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapNotificationsFragment extends Fragment {

    private RecyclerView recyclerView;
    private NotificationsAdapter notificationsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list shared with the adapter, so changes show only after notifyDataSetChanged; every
     * path adds at index 0 to keep the newest first, and setNotisReaded reads index 0 as the
     * latest id.
     */
    private ArrayList<Notification> notificationArrayList;
    private SpinKitView spinKitView;
    private EmptyPage empty_notis;
    private LinearLayout no_internet;
    private String tokenShared;
    private int id_event;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private NotisDAOImplem notisDAOImplem;
    //Handler
    private Handler handler = new Handler();
    /**
     * Kept in a field so onPause can remove exactly the callback that onResume posted.
     */
    private Runnable runnable;
    /**
     * Poll interval in milliseconds, used both as the first delay and as the repeat delay.
     */
    private int seconds_handler = 10000;
    private Button try_again_notis;
    /**
     * Id of the final entry of the last full-load results array; addNotisTask compares each stored
     * id against it to know the batch is complete.
     */
    private int last_id_noti;
    private LinearLayout layoutMessage;
    private EditText message;
    private ImageButton sendMessage;
    private SpinKitView spinSend;

    private Attendee currentAttendee;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Required for onPrepareOptionsMenu to be called on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Empties the menu, so no host action items show while this screen is active.
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // Only inflated here; its child views are looked up later in onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_map_notifications, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One database instance and one DAO serve the full load, the offline fallback and both
        // insert tasks.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        notisDAOImplem = daoFactory.createNotisDAOImplem();
        AccesPageAPI acesso = new AccesPageAPI(getActivity(), 25);
        acesso.addInteraction();

        // The stored user id is parsed as an int, so a non-numeric value throws
        // NumberFormatException here; the attendee found decides whether the compose bar shows.
        currentAttendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(getActivity()), Integer.parseInt(PreferencesNorralix.getId(getActivity())));


        // These lookups go through the activity, which finds them because this fragment's layout
        // is attached to its hierarchy by now.
        empty_notis = (EmptyPage) getActivity().findViewById(R.id.no_notis);
        no_internet = (LinearLayout) getActivity().findViewById(R.id.no_internet_notis);

        layoutMessage = (LinearLayout) getActivity().findViewById(R.id.layout_send_notification);
        message = (EditText) getActivity().findViewById(R.id.message_notification);
        sendMessage = (ImageButton) getActivity().findViewById(R.id.sendNotification);
        spinSend = (SpinKitView) getActivity().findViewById(R.id.spin_send_notification);

        //Botoes
        try_again_notis = (Button) getActivity().findViewById(R.id.try_again_notis);
        tokenShared = PreferencesNorralix.getToken(getActivity());
        id_event = PreferencesNorralix.getIdEvent(getActivity());
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_notifications);
        // Created before the adapter so the adapter holds this same list; it is cleared in place
        // later, never replaced.
        notificationArrayList = new ArrayList<>();
        //Recycler View
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_notifications);
        layoutManager = new LinearLayoutManager(getActivity());
        notificationsAdapter = new NotificationsAdapter(getActivity(), notificationArrayList, new NotificationsAdapter.OnItemClickListener() {
            @Override public void onItemClick(Notification notification) {

            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(notificationsAdapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // An organizer flag of 0 hides the compose bar; any other value shows it.
        if(currentAttendee.getIsOrganizer() == 0){
            layoutMessage.setVisibility(View.GONE);
        }else{
            layoutMessage.setVisibility(View.VISIBLE);
        }

        //Listeners
        try_again_notis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The load is already queued before the views change, and its success or error
                // callback hides the spinner again.
                getNotifications();
                no_internet.setVisibility(View.GONE);
                spinKitView.setVisibility(View.VISIBLE);
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input does nothing; otherwise the send button is
                // swapped for a spinner until the response or error listener restores it.
                if(!message.getText().toString().trim().equals("")){
                    sendMessage.setVisibility(View.GONE);
                    spinSend.setVisibility(View.VISIBLE);
                    sendNotification();
                }
            }
        });

        // Clears this screen's unread counter first, so the total checked next decides between the
        // plain and badged drawer icon, and a zero total also blanks the badge text.
        PreferencesNorralix.setNotisNoRead(getActivity(), 0);

        if(PreferencesNorralix.getTotalNoRead(getActivity()) == 0){
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewNotis.setText("");
        } else {
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
        }

        // Initial full load; the spinner stays up until the last task of the batch or the
        // no-results branch hides it.
        getNotifications();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling here and re-posting in onResume keeps a single polling loop alive while the
        // fragment is visible.
        if(handler != null){
            handler.removeCallbacks(runnable);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Poll for new notifications periodically while visible
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                getNewNotifications();
                handler.postDelayed(this, seconds_handler);
            }
        }, seconds_handler);
    }


    /**
     * Full load: fetches all notifications for the event and replaces the local cache with the
     * result.
     */
    private void getNotifications(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // The table and list are wiped before parsing so the server copy
                            // replaces the cache; if parsing then throws, only the spinner is
                            // hidden.
                            notisDAOImplem.delete(eventDatabase);
                            notificationArrayList.clear();
                            parseJSONgetNotifications(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            spinKitView.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {

                        // The callback may arrive after the fragment has left its activity, so
                        // view work is skipped then.
                        if(getActivity() != null && isAdded()){
                            spinKitView.setVisibility(View.GONE);
                            // No stored rows shows the offline view; otherwise the rows are shown
                            // in reverse of the order select returns them, e.g. ids 1, 2, 3 become
                            // 3, 2, 1.
                            if(notisDAOImplem.select(eventDatabase).size() == 0){
                                no_internet.setVisibility(View.VISIBLE);
                            }else {
                                notificationArrayList.clear();
                                notificationArrayList.addAll(notisDAOImplem.select(eventDatabase));
                                Collections.reverse(notificationArrayList);
                                notificationsAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_notifications");
                params.put("event", String.valueOf(id_event));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }


    /**
     * Expects error, error_name, total and a results array of objects with id, user, message and
     * date; a missing key throws JSONException to the caller.
     */
    private void parseJSONgetNotifications(String jsonResponse) throws JSONException{
        JSONObject reader = new JSONObject(jsonResponse);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        int total = reader.getInt("total");
        int id = 0, user;
        String message = "", date;

        if(reader.getJSONArray("results").length() > 0){
            // Takes the id at index total-1, e.g. total 3 gives results[2].id, which is the item
            // addNotisTask waits for.
            last_id_noti = reader.getJSONArray("results").getJSONObject(total-1).getInt("id");
        }

        if(total == 0){
            empty_notis.setVisibility(View.VISIBLE);
        }else{
            empty_notis.setVisibility(View.GONE);
        }

        if(error == 0){
            JSONArray msg = reader.getJSONArray("results");
            // Each item is stored by its own task; default AsyncTask execution is serial, so
            // results with ids 5, 6, 7 are prepended in that order and the list ends as 7, 6, 5.
            for (int i = 0; i < total; i++) {
                JSONObject jsonMessage = msg.getJSONObject(i);
                Notification notification = new Notification();
                id = jsonMessage.getInt("id");
                user = jsonMessage.getInt("user");
                message = jsonMessage.getString("message");
                date = jsonMessage.getString("date");
                notification.setId(id);
                notification.setUser(user);
                notification.setMessage(message);
                notification.setDate(date);
                new addNotisTask().execute(notification);
            }
        }
        // With no results or a server error no task runs, so the list and spinner are settled here.
        if(error != 0 || total == 0){
            notificationsAdapter.notifyDataSetChanged();
            spinKitView.setVisibility(View.GONE);
        }
    }

    /**
     * Poll request for items the server treats as new; errors are ignored and the next tick simply
     * tries again.
     */
    private void getNewNotifications(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetNewNotifications(response);
                            // Runs on the main thread before any task started by the parse can
                            // prepend, so it reports the head id as it was before this poll's
                            // items.
                            setNotisReaded();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "notification_get_news");
                params.put("event", String.valueOf(id_event));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Same response shape as the full load, but nothing is wiped and no spinner or batch-end id is
     * touched.
     */
    private void parseJSONgetNewNotifications(String jsonResponse) throws JSONException{
        JSONObject reader = new JSONObject(jsonResponse);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        int total = reader.getInt("total");
        int id = 0, user;
        String message = "", date;
        boolean existe = false;

        // A poll with nothing new leaves the empty page as it is.
        if(total > 0){
            empty_notis.setVisibility(View.GONE);
        }

        if(error == 0){
            JSONArray msg = reader.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                JSONObject jsonMessage = msg.getJSONObject(i);
                // Reset for each result so a match on one item does not suppress the next.
                existe = false;
                Notification notification = new Notification();
                id = jsonMessage.getInt("id");
                user = jsonMessage.getInt("user");
                message = jsonMessage.getString("message");
                date = jsonMessage.getString("date");
                notification.setId(id);
                notification.setUser(user);
                notification.setMessage(message);
                notification.setDate(date);

                // Skip notifications already in the list
                for (Notification notification1 : notificationArrayList) {
                    if(notification.getId() == notification1.getId()){
                        existe = true;
                    }
                }

                if(!existe){
                    // Only unseen ids are stored; the task checks the list again before
                    // prepending.
                    new addNewNotisTask().execute(notification);
                }

            }
        }
    }

    /**
     * Tells the server which notification is the latest seen, using the id at index 0.
     */
    private void setNotisReaded(){

        // Read here on the main thread, not when Volley builds the body on its own thread.
        final String lastNotification = notificationArrayList.size() > 0 ? String.valueOf(notificationArrayList.get(0).getId()) : null;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "notification_set_readed");
                params.put("event", String.valueOf(id_event));
                params.put("token", tokenShared);
                // With an empty list the field is left out of the request.
                if(lastNotification != null){
                    params.put("last_notification", lastNotification);
                }
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    private void sendNotification(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONsendNotification(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs whether or not parsing succeeded, so the input is cleared and the
                        // send button restored in both cases.
                        message.setText("");
                        sendMessage.setVisibility(View.VISIBLE);
                        spinSend.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Skipped after detach; the input keeps its text so the user can retry.
                        if(getActivity() != null && isAdded()){
                            Toast.makeText(getActivity(),getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            sendMessage.setVisibility(View.VISIBLE);
                            spinSend.setVisibility(View.GONE);
                        }
                    }
                }
        ){
            @Override
            protected Map<String,String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "notification_add");
                params.put("event", String.valueOf(id_event));
                // The text is read when Volley builds the body, not when the send button was
                // tapped.
                params.put("message", message.getText().toString());
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsendNotification(String jsonResponse) throws JSONException{
        JSONObject reader = new JSONObject(jsonResponse);
        int error = reader.getInt("error");
        String error_name = reader.getString("error_name");
        // The result field is itself JSON text and is parsed again below.
        String msg = reader.getString("result");
        int id = 0, user;
        // This local message shadows the text field within this method.
        String message = "", date;

        // Hidden before the error check, so an error response also hides the empty page.
        empty_notis.setVisibility(View.GONE);

        if(error == 0){
            JSONObject jsonMessage = new JSONObject(msg);
            Notification notification = new Notification();
                id = jsonMessage.getInt("id");
                user = jsonMessage.getInt("user");
                message = jsonMessage.getString("message");
                date = jsonMessage.getString("date");
                notification.setId(id);
                notification.setUser(user);
                notification.setMessage(message);
                notification.setDate(date);
            // Prepended directly with no database insert, then reported to the server as the
            // latest seen.
            notificationArrayList.add(0, notification);
            notificationsAdapter.notifyDataSetChanged();
            setNotisReaded();
        } else {
            // The server's error_name is shown as a toast.
            Toast.makeText(getActivity(), ""+error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores one polled notification and then prepends it unless the list already shows it.
     */
    private class addNewNotisTask extends AsyncTask<Notification, String, Notification>{

        @Override
        protected Notification doInBackground(Notification... params) {
            // The insert runs on a background thread; the same object is returned for
            // onPostExecute on the main thread.
            notisDAOImplem.insert(params[0], eventDatabase);
            return params[0];
        }

        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);
            // Checked again here: a full load's tasks, queued earlier, have prepended their items by now.
            for (Notification shown : notificationArrayList) {
                if(shown.getId() == notification.getId()){
                    return;
                }
            }
            // Prepending keeps the newest first, e.g. a polled id 8 goes before 7, 6, 5.
            notificationArrayList.add(0, notification);
            notificationsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores one full-load notification and prepends it; the batch is refreshed once, when the
     * final id arrives.
     */
    private class addNotisTask extends AsyncTask<Notification, String, Notification>{

            @Override
            protected Notification doInBackground(Notification... params) {
                notisDAOImplem.insert(params[0], eventDatabase);
                return params[0];
            }

            @Override
            protected void onPostExecute(Notification notification) {
                super.onPostExecute(notification);
                // Items are prepended without notifying the adapter, so the list on screen stays
                // unchanged until the final item.
                notificationArrayList.add(0, notification);
                // Refresh only once the last notification of the batch is stored
                if(notification.getId() == last_id_noti){
                    notificationsAdapter.notifyDataSetChanged();
                    // Runs after the whole batch is in, so the head id sent is that of the final
                    // result.
                    setNotisReaded();
                    spinKitView.setVisibility(View.GONE);
                }
            }
        }
}
