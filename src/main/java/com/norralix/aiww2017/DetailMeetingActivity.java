/*
 * Shows one meeting passed in through the intent. It displays the photo, name and position of the
 * attendee whose id the meeting holds (loaded from the local database), plus the start time,
 * weekday and day, the comment, and one of three status panels. Accepting and declining both go
 * through responseMeetings, which posts the new status to the events API.
 * parseJSONresponseMeetings then writes that status to the local meetings table only when the
 * server reports no error. The meeting and user fields are set in onCreate and read by each click
 * handler, so onCreate must run first.
 */
package com.norralix.aiww2017;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.MeetingsDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Meeting;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailMeetingActivity extends AppCompatActivity {

    private CircleImageView photo;
    private TextView name, position, date, hour, location, desc;
    /**
     * Read from the "meeting" intent extra in onCreate and dereferenced right away, so the
     * launching intent must carry it.
     */
    private Meeting meeting;
    private LinearLayout layout_pending, layout_accepted, layout_pending_me;
    /**
     * Attendee looked up by the meeting's user id; detail_user opens its profile only when its id
     * is non-zero.
     */
    private Attendee user;

    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetingsDAOImplem meetingsDAOImplem;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_meeting);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0f);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Elevation 0 removes the action bar shadow; the colour is the one stored in app
            // preferences.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(DetailMeetingActivity.this)));
        }

        meeting = (Meeting) getIntent().getSerializableExtra("meeting");

        photo = (CircleImageView) findViewById(R.id.detail_meeting_image);
        name = (TextView) findViewById(R.id.detail_meeting_name);
        position = (TextView) findViewById(R.id.detail_meeting_position);
        date = (TextView) findViewById(R.id.detail_meeting_date);
        hour = (TextView) findViewById(R.id.detail_meeting_hour);
        location = (TextView) findViewById(R.id.detail_meeting_location);
        desc = (TextView) findViewById(R.id.detail_meeting_description);
        layout_pending = (LinearLayout) findViewById(R.id.detail_meeting_pending);
        layout_accepted = (LinearLayout) findViewById(R.id.detail_meeting_accepted);
        layout_pending_me = (LinearLayout) findViewById(R.id.detail_meeting_pending_me);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetingsDAOImplem = daoFactory.createMeetingsDAOImplem();

        // Synchronous local database read on the main thread; the result is used on the next
        // lines, so the id must match a stored attendee.
        user = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());

        Picasso.with(DetailMeetingActivity.this).load(user.getImg()).into(photo);
        name.setText(user.getName() + " " + user.getApellido());
        position.setText(user.getPosition());
        desc.setText(meeting.getComment());

        // Keeps only hours and minutes: a start time of 09:30:00 splits into three parts and shows
        // as 09:30; the value needs at least one colon.
        String[] hour_split = meeting.getTime_start().split(":");
        hour.setText(hour_split[0] + ":" + hour_split[1]);

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date_time = dateFormat.parse(meeting.getDate());
            SimpleDateFormat format_weekdat = new SimpleDateFormat("EEEE");
            String weekday = format_weekdat.format(date_time);
            // The weekday name follows the default locale, and only its first letter is raised, so
            // "lunes" becomes "Lunes". The day is the third dash-separated field as written, so a
            // leading zero stays, giving for example "Lunes, 05".
            String weekday_cap = weekday.substring(0, 1).toUpperCase() + weekday.substring(1);
            date.setText(weekday_cap + ", " + meeting.getDate().split("-")[2]);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Status 0 shows one of two pending panels, chosen by who sent the request. Status 1 shows
        // only the accepted panel. Any other value, such as the 2 that decline_meeting sends,
        // hides all three.
        if (meeting.getStatus() == 0) {
            layout_accepted.setVisibility(View.GONE);
            // A sender of exactly "me" shows layout_pending, and any other sender shows
            // layout_pending_me; equals is called on getSender(), so it must be non-null at status
            // 0.
            if (meeting.getSender().equals("me")) {
                layout_pending_me.setVisibility(View.GONE);
                layout_pending.setVisibility(View.VISIBLE);
            } else {
                layout_pending_me.setVisibility(View.VISIBLE);
                layout_pending.setVisibility(View.GONE);
            }
        } else if (meeting.getStatus() == 1) {
            layout_pending.setVisibility(View.GONE);
            layout_accepted.setVisibility(View.VISIBLE);
            layout_pending_me.setVisibility(View.GONE);
        } else {
            layout_pending.setVisibility(View.GONE);
            layout_accepted.setVisibility(View.GONE);
            layout_pending_me.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // The up arrow closes this screen; super is still called afterwards and its result is
            // returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends status 1; on success the accepted panel replaces layout_pending_me.
     */
    public void accept_meeting (View v) {
        responseMeetings(meeting, 1);
    }

    /**
     * Sends status 2; on success the activity finishes instead of redrawing its panels.
     */
    public void decline_meeting (View v) {
        responseMeetings(meeting, 2);
    }

    /**
     * Opens DetailAttendeeActivity with a one-element list, index 0 and single=1; an attendee id
     * of 0 opens nothing.
     */
    public void detail_user (View v){
        if (user.getId() != 0) {
            ArrayList<Attendee> attendeeArrayList = new ArrayList<Attendee>();
            attendeeArrayList.clear();
            attendeeArrayList.add(user);
            Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("indexAttendee", 0);
            intent.putExtra("listaAttendees", attendeeArrayList);
            intent.putExtra("single", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void responseMeetings(final Meeting meeting, final int status) {

        // The result is set before the request is queued, so the caller gets RESULT_OK with
        // changed=true even if the request later fails or the server returns an error.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("changed", true);
        setResult(RESULT_OK, returnIntent);

        // Volley delivers both listeners on the main thread, which is why they can change views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events-api.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONresponseMeetings(response, meeting, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                // A failed request restores layout_pending_me and hides the accepted panel, the
                // same reset as a server error.
                layout_pending_me.setVisibility(View.VISIBLE);
                layout_accepted.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meeting_set");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("meeting", String.valueOf(meeting.getId()));
                params.put("status", String.valueOf(status));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The server replies with an integer "error" and a string "error_name"; if either key is
     * missing, a JSONException is thrown, logged and shown as the no-internet toast. The local
     * status is written only after an error of 0.
     */
    private void parseJSONresponseMeetings(String response, Meeting meeting, int status) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        if (error == 0){

            // The local row changes only on success, which keeps the database in step with the
            // server.
            meetingsDAOImplem.updateStatus(eventDatabase, meeting, status);
            if (status == 1) {
                layout_pending_me.setVisibility(View.GONE);
                layout_accepted.setVisibility(View.VISIBLE);
            } else if (status == 2) {
                finish();
            }

        } else {
            // Any non-zero error resets the panels and shows the server's error_name as a toast.
            layout_pending_me.setVisibility(View.VISIBLE);
            layout_accepted.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), ""+errorName, Toast.LENGTH_SHORT).show();
        }

    }

}
