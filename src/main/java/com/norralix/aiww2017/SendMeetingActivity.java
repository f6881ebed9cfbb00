/*
 * Lets the user ask another attendee for a meeting and submit the request to a server. onCreate
 * reads the attendee id from the "user" intent extra, loads that attendee from the local event
 * database and shows the name. The date and time dialogs report back through onDateSet and
 * onTimeSet, which fill final_date and final_time and the on-screen labels. sendMeeting refuses to
 * continue until both are set, swaps the button for a spinner and posts the form with Volley.
 * parseJSONrequestMeeting then either closes the screen or restores the button and shows the
 * server's error text.
 */
package com.norralix.aiww2017;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMeetingActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private Button request_button;
    private TextView user, date, time;
    private EditText comment;
    /**
     * Both stay empty strings until a picker callback sets them, and sendMeeting treats an empty
     * value as not chosen; once set they hold yyyy-MM-dd and HH:mm:ss text ready to post.
     */
    private String final_date = "", final_time = "";
    private Attendee attendee_my, attendee;
    /**
     * Id of the attendee being asked, used for the database lookup and sent as the "user" request
     * parameter.
     */
    private int id;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private SpinKitView spinKitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_meeting);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        setTitle("Request a meeting");

        // Falls back to 0 when the extra is absent.
        id = getIntent().getIntExtra("user", 0);

        user = (TextView) findViewById(R.id.meeting_user);
        date = (TextView) findViewById(R.id.meeting_date);
        time = (TextView) findViewById(R.id.meeting_time);
        comment = (EditText) findViewById(R.id.meeting_comment);
        spinKitView = (SpinKitView) findViewById(R.id.meeting_spin);
        request_button = (Button) findViewById(R.id.meeting_request);

        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        // Looks up the attendee through the DAO that the factory creates, against the shared
        // database instance from getInstance.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, id);
        attendee_my = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(this)));

        user.setText(attendee.getName() + " " + attendee.getApellido());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow arrives as android.R.id.home and simply finishes this screen;
        // every item still goes to the superclass afterwards.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void sendMeeting (View view) {
        // Date and time are both required, but the comment is optional because getParams
        // substitutes a default text.
        if (!final_date.equals("") && !final_time.equals("")) {
            spinKitView.setVisibility(View.VISIBLE);
            // Hiding the button while the request is in flight stops a second submit; the error
            // listener and the non-zero error branch of parseJSONrequestMeeting bring it back.
            request_button.setVisibility(View.GONE);
            requestMeeting();
        } else {
            Toast.makeText(this, "Complete all fields", Toast.LENGTH_SHORT).show();
        }
    }

    public void alertEmptyFields() {
    }

    public void selectDate(View view) throws ParseException {
        // Today's date is only where the picker opens; the limits set below decide which days can
        // be chosen.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // This parser uses the device's default locale and time zone, so min_date and max_date
        // are local midnight of the first and last days of the date range.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date min_date = sdf.parse("2017-09-20");
        Date max_date = sdf.parse("2017-09-23");
        // The picker opens on today's date, but setMinDate and setMaxDate block any day outside
        // the range.
        DatePickerDialog dp = new DatePickerDialog(this, this, year, month, day);
        dp.getDatePicker().setMinDate(min_date.getTime());
        dp.getDatePicker().setMaxDate(max_date.getTime());
        dp.show();
    }

    public void selectTime(View view) {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Opens on the current time and uses 12- or 24-hour mode according to the device setting.
        TimePickerDialog tp = new TimePickerDialog(this, this, hour, minute, DateFormat.is24HourFormat(this));
        tp.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based, so one is added; both parts are zero-padded, e.g. a
        // month index of 0 and a day of 7 become "01" and "07".
        String final_month = String.format("%02d", month+1);
        String final_day_month = String.format("%02d", day);
        final_date = year + "-" + final_month + "-" + final_day_month;

        // The string built above is parsed back only to produce the label, with the full weekday
        // and month names in the default locale.
        try {
            SimpleDateFormat string_to_date = new SimpleDateFormat("yyyy-MM-dd");
            Date pickedDate = string_to_date.parse(final_date);
            SimpleDateFormat date_to_string = new SimpleDateFormat("EEEE, d MMMM");
            date.setText(date_to_string.format(pickedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
        // For example hour 9 and minutes 5 give "09:05" on screen and "09:05:00" in final_time.
        String hr = String.format("%02d:%02d", hour, minutes);
        final_time = hr + ":00";
        time.setText(hr);
    }

    private void requestMeeting() {
        // Volley calls getParams when it builds the POST body, so the comment, date and time are
        // read at send time rather than when this request object is created.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONrequestMeeting(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or HTTP failure is shown as the no-internet message, and the
                        // spinner is swapped back for the button so the user can retry.
                        Toast.makeText(getApplicationContext(), SendMeetingActivity.this.getApplicationContext().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        spinKitView.setVisibility(View.GONE);
                        request_button.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meeting_request");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("user", String.valueOf(id));
                params.put("date", final_date);
                params.put("time_start", final_time);
                // A blank or whitespace-only comment is replaced by the meeting_empty_comment
                // string; otherwise the trimmed text is sent.
                if (comment.getText().toString().trim().equals("")) {
                    String empty_comment = getResources().getString(R.string.meeting_empty_comment);
                    params.put("comment", empty_comment);
                } else {
                    params.put("comment", comment.getText().toString().trim());
                }
                return params;
            }

        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The reply must be a JSON object with an integer "error" and a string "error_name"; getInt
     * and getString throw JSONException when either is missing, which onResponse catches and
     * prints.
     */
    private void parseJSONrequestMeeting(String json) throws JSONException {
        JSONObject objeto = new JSONObject(json);
        int error = objeto.getInt("error");
        String error_name = objeto.getString("error_name");

        // An error value of 0 means success and closes the screen; any other value shows
        // error_name to the user.
        if (error == 0) {
            finish();
        } else {
            spinKitView.setVisibility(View.GONE);
            request_button.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "" + error_name, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMessageChat() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        finish();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action", "messages_add");
                params.put("os", "android");
                params.put("chat_to", String.valueOf(id));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                if (comment.getText().toString().trim().equals("")) {
                    String empty_comment = getResources().getString(R.string.meeting_empty_comment);
                    params.put("message", empty_comment);
                } else {
                    params.put("message", comment.getText().toString().trim());
                }

                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }

        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

}
