/*
 * Shows the user's meetings for the current event in a RecyclerView. On view creation it posts a
 * request for all meetings, replaces the local meeting table with the reply and rebuilds the shown
 * list through orderMeetings. Accept and decline clicks post a new status; on success the stored
 * meeting is updated and the list is rebuilt from the database, and the detail screen triggers the
 * same rebuild when it returns a "changed" extra. If the fetch fails, the list is built from the
 * stored meetings instead.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.CustomView.SimpleDividerItemDecoration;
import com.norralix.aiww2017.adapter.MeetingsAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.MeetingsDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Meeting;
import com.norralix.aiww2017.model.Sort.SortMeetings;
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

public class MapMeetingsFragment extends Fragment {

    /**
     * This is the one list the adapter is built over; every refresh clears and refills it in place
     * and then notifies the adapter, so the adapter keeps seeing the same instance.
     */
    private ArrayList<Meeting> meetingArrayList;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetingsDAOImplem meetingsDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    private EmptyPage emptyPage;

    private MeetingsAdapter meetingsAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    @Override
    public void onAttach(Context activity) {

        super.onAttach(activity);
        // Opting into the options menu makes the framework call onPrepareOptionsMenu here, which
        // then clears every item the activity added.
        setHasOptionsMenu(true);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_meetings, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        meetingsDAOImplem = daoFactory.createMeetingsDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        meetingArrayList = new ArrayList<>();

        emptyPage = (EmptyPage) view.findViewById(R.id.empty_meetings);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_meetings);

        // addAdapter needs recyclerView, so it runs after the views are found, and it also creates
        // layoutManager, so it must run before setLayoutManager or a null manager would be passed.
        addAdapter();

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        // The request is asynchronous, so the list starts empty and fills only when the response
        // or error callback runs.
        getMeetings();

        // Each time the view is created, an empty string is stored under "meet" in the "HMPrefs"
        // preferences.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("meet", "");
        editor.apply();

        return view;

    }

    /**
     * Builds the adapter over meetingArrayList with click callbacks: the detail screen opens with
     * request code 10, which onActivityResult matches, and accept and decline send status 1 and 2
     * through responseMeetings.
     */
    public void addAdapter() {
        meetingsAdapter = new MeetingsAdapter(meetingArrayList,
                getActivity(), attendeeDAOImplem, eventDatabase,
                new MeetingsAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(Meeting item) {
                        Intent intent = new Intent(getActivity(), DetailMeetingActivity.class);
                        intent.putExtra("meeting", item);
                        startActivityForResult(intent, 10);
                    }

                    @Override
                    public void acceptClick(Meeting meeting) {
                        responseMeetings(meeting, 1);
                    }

                    @Override
                    public void declineClick(Meeting meeting) {
                        responseMeetings(meeting, 2);
                    }

                    @Override
                    public void messagesClick(Meeting meeting) {
                        // meeting.getUser() is used as the attendee id in the local attendee
                        // table; the found attendee's id, name, image and the object itself go to
                        // the message screen as extras.
                        Attendee att = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        Bundle extras = new Bundle();
                        extras.putInt("idUser", att.getId());
                        extras.putString("name", att.getName());
                        extras.putString("urlImage", att.getImg());
                        extras.putSerializable("attendee", att);
                        extras.putString("detail", "detailActivity");
                        intent.putExtras(extras);
                        startActivity(intent);
                    }

                }
                );

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setAdapter(meetingsAdapter);
        meetingsAdapter.notifyDataSetChanged();
    }

    /**
     * Posts action "meeting_get_all" with the event id and token that PreferencesNorralix returns
     * at the time the request is sent.
     */
    private void getMeetings() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The callback can arrive after the fragment has been detached; in that
                        // case getActivity() is null, so it returns without touching views or the
                        // database.
                        if (getActivity() == null || !isAdded())
                            return;

                        try {
                            // Stored meetings are deleted and the in-memory list is cleared before
                            // parsing, so the table and the list end up holding only what this
                            // reply contains.
                            meetingsDAOImplem.delete(eventDatabase);
                            meetingArrayList.clear();
                            parseJSONgetMeetings(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null || !isAdded())
                            return;
                        // On network failure the list is rebuilt from the meetings stored by the
                        // last successful fetch, ordered the same way.
                        meetingArrayList.clear();
                        meetingArrayList.addAll(orderMeetings(meetingsDAOImplem.select(eventDatabase)));
                        meetingsAdapter.notifyDataSetChanged();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "meeting_get_all");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Only when "error" is 0 is "results" read. Each entry becomes a Meeting that is inserted into
     * the database and also collected, so the table gets the raw entries while the list gets the
     * ordered ones with header rows.
     */
    private void parseJSONgetMeetings(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        ArrayList<Meeting> aux_meetings = new ArrayList<>();

        if (error == 0) {

            JSONArray results = jsonObject.getJSONArray("results");
            // The loop count comes from "total", not from the array's length; an index past the
            // end throws JSONException, which getMeetings catches and prints.
            for (int x = 0; x < total; x++) {

                JSONObject jsonMeeting = results.getJSONObject(x);
                Meeting meeting = new Meeting();

                int id = jsonMeeting.getInt("id");
                String date = jsonMeeting.getString("date");
                String time_start = jsonMeeting.getString("time_start");
                String time_end = jsonMeeting.getString("time_end");
                String comment = jsonMeeting.getString("comment");

                int status = jsonMeeting.getInt("status");

                int user_get = jsonMeeting.getInt("user_set");
                int user_set = jsonMeeting.getInt("user_get");
                int user = jsonMeeting.getInt("user");
                String sender = jsonMeeting.getString("sender");

                meeting.setId(id);
                meeting.setDate(date);
                meeting.setTime_end(time_end);
                meeting.setTime_start(time_start);
                meeting.setComment(comment);
                meeting.setStatus(status);
                meeting.setUser_get(user_get);
                meeting.setUser_set(user_set);
                meeting.setUser(user);
                meeting.setSender(sender);

                aux_meetings.add(meeting);

                meetingsDAOImplem.insert(meeting, eventDatabase);

            }

            // An empty ordered result shows the empty page. Meetings whose user is not found
            // locally, and meetings with a status other than 0 or 1, are dropped by orderMeetings,
            // so a non-empty reply can still show it.
            meetingArrayList.addAll(orderMeetings(aux_meetings));
            meetingsAdapter.notifyDataSetChanged();

            if (meetingArrayList.size() == 0) {
                emptyPage.setVisibility(View.VISIBLE);
            } else {
                emptyPage.setVisibility(View.GONE);
            }

        }

    }

    // Pending meetings first under a header row, then accepted ones grouped under a row per date,
    // each in date and start time order
    public ArrayList<Meeting> orderMeetings(ArrayList<Meeting> meetings) {

        // Meetings with status 0 go to pendings, and those with status 1 go to accepteds with date
        // header rows; every other status is dropped.
        ArrayList<Meeting> pendings = new ArrayList<>();
        ArrayList<Meeting> accepteds = new ArrayList<>();
        ArrayList<Meeting> final_meetings = new ArrayList<>();

        // The sort reorders the caller's list in place. It is what keeps the groups together: a
        // header is made only at the first accepted meeting of a date, so a same-date meeting that
        // was not adjacent would be appended far from its header.
        Collections.sort(meetings, new SortMeetings());

        for (Meeting meeting : meetings) {

            Attendee att_meeting = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

            // An attendee id of 0 is treated as no match, and such meetings are left out entirely.
            if (att_meeting.getId() != 0) {

                if (meeting.getStatus() == 0) {
                    pendings.add(meeting);
                } else if (meeting.getStatus() == 1) {

                    // Header rows are marked by status 9. Example: sorted accepted meetings on
                    // dates A, A, B give [header A, m1, m2, header B, m3].
                    Boolean exist = false;

                    for (Meeting acc : accepteds) {
                        // Headers are the status 9 rows whose comment is the date.
                        if (acc.getStatus() == 9 && acc.getComment().equals(meeting.getDate())) {
                            exist = true;
                        }
                    }

                    if (!exist) {
                        Meeting date = new Meeting();
                        date.setComment(meeting.getDate());
                        date.setStatus(9);
                        accepteds.add(date);
                    }

                    accepteds.add(meeting);
                }

            }
        }

        // The status 8 "Pending" row is added only when at least one pending meeting exists, so an
        // empty input yields an empty list with no header rows.
        if (pendings.size() > 0) {
            Meeting m = new Meeting();
            m.setStatus(8);
            m.setComment("Pending");
            pendings.add(0, m);
        }


        final_meetings.addAll(pendings);
        final_meetings.addAll(accepteds);

        return final_meetings;
    }

    /**
     * Posts action "meeting_set" with the meeting's id and the new status; the parameters are
     * final so the anonymous listener and request classes can read them.
     */
    private void responseMeetings(final Meeting meeting, final int status) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (getActivity() == null || !isAdded())
                            return;

                        try {
                            parseJSONresponseMeetings(response, meeting, status);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null || !isAdded())
                            return;
                        // A failed request only shows a toast; the stored and shown meetings are
                        // left unchanged.
                        Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "meeting_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }


    /**
     * Any "error" other than 0 leaves everything as it was. On success, a declined meeting (status
     * 2) disappears from the rebuilt list, because orderMeetings keeps only statuses 0 and 1.
     */
    private void parseJSONresponseMeetings(String response, Meeting meeting, int status) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0) {

            meetingsDAOImplem.updateStatus(eventDatabase, meeting, status);

            meetingArrayList.clear();
            meetingArrayList.addAll(orderMeetings(meetingsDAOImplem.select(eventDatabase)));
            meetingsAdapter.notifyDataSetChanged();


        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The rebuild happens only when the detail screen returns data carrying "changed", and it
        // reads the database rather than the server.
        if (requestCode == 10 && data != null && data.hasExtra("changed")) {
            meetingArrayList.clear();
            meetingArrayList.addAll(orderMeetings(meetingsDAOImplem.select(eventDatabase)));
            meetingsAdapter.notifyDataSetChanged();
        }
    }


}
