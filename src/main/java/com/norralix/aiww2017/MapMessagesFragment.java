/*
 * Shows the attendees the user has chats with, polling the server every five seconds while the
 * fragment is resumed. Each poll posts "messages_get_list"; a successful reply replaces the local
 * chat table with the attendees known locally, each carrying its unread count, and loadChats
 * copies that table into the static attChats list behind the ListView. Lifecycle order runs
 * onActivityCreated before onResume, so the views, DAOs and adapter it assigns exist before the
 * first poll. Tapping a row lowers the activity's unread counters, marks the chat read and opens
 * the message screen.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.aiww2017.adapter.ChatAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeChatsDAOImplem;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Message;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapMessagesFragment extends Fragment {

    /**
     * Read once in onActivityCreated and sent with every poll, so a change of event takes effect
     * only when the activity is created again.
     */
    private int EVENT_INT;
    private String REGISTER_URL = "https://events.example/api/index.php";
    private ListView listviewMessage;
    /**
     * Read from "token" in "HMPrefs" with an empty-string default, and sent with every poll.
     */
    private String tokenShared;
    private LinearLayout noMessages;
    private LinearLayout noInternetLayout;

    private AttendeeDAOImplem attendeeDAO;
    private AttendeeChatsDAOImplem attendeeChatsDAOImplem;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    /**
     * Sum of "news" over every entry of a successful reply, including attendees not found locally;
     * it is reset to 0 for each such reply.
     */
    private int totalNews;
    private int newsChatAttendee;
    private int idChatToAttendee;
    private Attendee attendee;

    /**
     * These are static, so they outlive this fragment instance; onActivityCreated replaces them
     * with new objects each time it runs.
     */
    public static ArrayList<Attendee> attChats;
    public static ArrayList<Message> attMessages;

    public static ChatAdapter chatAdapter;

    private int idChatTo;

    private SpinKitView spinKitView;

    /**
     * A Handler made without a looper is bound to the thread that constructs the fragment, and the
     * polling runnable runs there.
     */
    private Handler handler = new Handler();
    /**
     * Holds the current polling task so onPause and the sync action can remove it; each new loop
     * replaces it.
     */
    private Runnable runnable;
    private int FIVE_SECONDS = 5000;

    private boolean firstMessage = true;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        menu.clear();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The pending poll is removed before a new loop starts at delay 0, so only one
        // self-rescheduling loop runs at a time.
        if (id == R.id.ic_sync) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    getAttendeesChats();
                    handler.postDelayed(this, FIVE_SECONDS);
                }
            }, 0);
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_map_messages, container, false);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity's hierarchy, not through the view returned by
        // onCreateView.
        noInternetLayout = (LinearLayout) getActivity().findViewById(R.id.no_internet_messages);
        noInternetLayout.setVisibility(View.GONE);

        SharedPreferences preferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        tokenShared = preferences.getString("token", "");

        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        noMessages = (LinearLayout) getActivity().findViewById(R.id.no_messages);
        noMessages.setVisibility(View.GONE);


        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        attendeeChatsDAOImplem = daoFactory.createAttendeeMessagesDAOImplem();

        eventDatabase = EventDatabase.getInstance(getActivity());

        attChats = new ArrayList<>();
        attMessages = new ArrayList<>();

        listviewMessage = (ListView) getActivity().findViewById(R.id.listMapMessage);
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_messages);

        chatAdapter = new ChatAdapter(getActivity(), attChats, R.layout.item_listview_chats);
        listviewMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Attendee attendee = (Attendee) parent.getItemAtPosition(position);

                idChatTo = attendee.getId();
                String name = attendee.getName();

                AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 11);
                accesPage.addInteractionContent(attendee.getId());

                // Example: a badge count of 7 and an attendee with 3 unread gives 4. Only
                // totalMesages is clamped at 0; the badge count can go negative.
                MapNorralixActivity.unreadMessages.setCount(MapNorralixActivity.unreadMessages.getCount() - attendee.getNoRead());
                MapNorralixActivity.totalMesages -= attendee.getNoRead();
                if (MapNorralixActivity.totalMesages < 0)
                    MapNorralixActivity.totalMesages = 0;


                // Marks the chat as read in the local table; the next poll replaces that row with
                // the server's count.
                attendeeChatsDAOImplem.setReaded(eventDatabase, idChatTo);

                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("idUser", idChatTo);
                extras.putString("name", name);
                extras.putString("urlImage", attendee.getImg());
                extras.putSerializable("attendee", attendee);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });

        // When chats are cached, the spinner is hidden and they show at once; otherwise the
        // spinner stays until the first poll response or error.
        if (attendeeChatsDAOImplem.select(eventDatabase).size() > 0) {
            spinKitView.setVisibility(View.GONE);
            loadChats();
        }

        AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 10);
        accesPage.addInteraction();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The loop reschedules itself, so removing the pending callback here is what stops polling
        // while paused.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each resume stores an empty string under "message" in "HMPrefs".
        editor.putString("message", "");
        editor.apply();

        // Poll the chat list every five seconds while visible
        handler.postDelayed(runnable = new Runnable() {

            @Override
            public void run() {
                getAttendeesChats();
                handler.postDelayed(this, FIVE_SECONDS);

            }
        }, 0);
    }

    private void getAttendeesChats() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Any response, even one reporting an error, hides the no-internet layout.
                        noInternetLayout.setVisibility(View.GONE);
                        try {
                            parseJSONgetAttendeesChats(response);
                        } catch (JSONException e) {
                            // If the reply cannot be parsed, the cached chats are shown instead.
                            e.printStackTrace();
                            spinKitView.setVisibility(View.GONE);
                            loadChats();
                        }

                        chatAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null || !isAdded())
                            return;
                        spinKitView.setVisibility(View.GONE);
                        noMessages.setVisibility(View.GONE);
                        // With nothing cached, the no-internet layout replaces the list; with
                        // cached chats they stay visible and a toast reports the failure.
                        if (attendeeChatsDAOImplem.select(eventDatabase).size() == 0) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noInternetLayout.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        }


                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "messages_get_list");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(EVENT_INT));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * When "error" is not 0, the table is left untouched, but the spinner is still hidden and the
     * cached chats are reloaded.
     */
    private void parseJSONgetAttendeesChats(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            totalNews = 0;
            JSONArray norralix = jsonObject.getJSONArray("results");

            // The table is cleared before inserting, so attendees missing from this reply
            // disappear from the list.
            attendeeChatsDAOImplem.delete(eventDatabase);

            for (int x = 0; x < total; x++) {
                JSONObject jsonNorralix = norralix.getJSONObject(x);

                newsChatAttendee = jsonNorralix.getInt("news");
                idChatToAttendee = jsonNorralix.getInt("chat_to");

                totalNews = totalNews + jsonNorralix.getInt("news");

                // Entries whose chat_to id has no local attendee record (id 0) are skipped, though
                // their news still counts toward totalNews.
                if (attendeeDAO.selectAttendee(eventDatabase, idChatToAttendee).getId() != 0){

                    Attendee attendee = attendeeDAO.selectAttendee(eventDatabase, idChatToAttendee);
                    attendee.setNoRead(newsChatAttendee);

                    attendeeChatsDAOImplem.insert(attendee, eventDatabase);
                }




            }
        }

        spinKitView.setVisibility(View.GONE);
        loadChats();
    }

    /**
     * attChats is refilled in place because the adapter holds that same list.
     */
    public void loadChats() {
        try {

            attChats.clear();
            attChats.addAll(attendeeChatsDAOImplem.select(eventDatabase));
            // The adapter is set once and only told of changes on later polls, so the list keeps
            // its scroll position.
            if (listviewMessage.getAdapter() != chatAdapter) {
                listviewMessage.setAdapter(chatAdapter);
            } else {
                chatAdapter.notifyDataSetChanged();
            }

            // The empty layout follows the refilled list, so it shows whenever the chat table is
            // empty after a load.
            if (attChats.size() == 0) {
                noMessages.setVisibility(View.VISIBLE);
            } else if (attChats.size() > 0) {
                noMessages.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }


    }


}
