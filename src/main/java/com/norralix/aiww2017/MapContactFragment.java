/*
 * Shows a contact form for the current event and posts its subject and message to the event
 * server. When the activity is ready, it binds the form views, tints the send button with the
 * configured color, records a page interaction and loads the event's meetmap row to show its
 * contact text. A click checks both fields, disables the button and hands off to sendContact,
 * which queues a Volley POST whose reply goes to parseJSONsendContact. The button's clickable
 * state is the only guard against sending twice, so the reply paths make it clickable again.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapContactFragment extends Fragment {

    private EditText subject, message;
    private Button send;
    private TextView contact_text;

    public MapContactFragment(){

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so onPrepareOptionsMenu is called, where the menu is emptied and this screen
        // shows no option items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_contact, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through the activity, so this only works once the inflated layout is
        // attached, which holds by onActivityCreated but not in onCreateView.
        subject = (EditText) getActivity().findViewById(R.id.contact_subject);
        message = (EditText) getActivity().findViewById(R.id.contact_message);
        send = (Button) getActivity().findViewById(R.id.contact_send_message);
        contact_text = (TextView) getActivity().findViewById(R.id.contact_text);

        // The cast assumes the button's background is a GradientDrawable; any other drawable
        // throws ClassCastException here.
        GradientDrawable bgShape = (GradientDrawable) send.getBackground();
        bgShape.setColor(PreferencesNorralix.getColor(getActivity()));

        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 24);
        accesPageAPI.addInteraction();

        DAOFactory daoFactory = new DAOFactory();
        EventDatabase eventDatabase = EventDatabase.getInstance(getActivity());
        // Loads the meetmap row for the event id stored in preferences; the lines below expect a
        // row with non-null contact text, since equals is called on it.
        Meetmap meetmap = daoFactory.createMeetmapDAO().selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        contact_text.setText(meetmap.getContact_text());
        // An empty contact text hides the view so no blank gap is left above the form.
        if(meetmap.getContact_text().equals(""))contact_text.setVisibility(View.GONE);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are trimmed, so whitespace-only input counts as empty; the subject
                // is checked first, so only one toast shows when both are empty.
                if(subject.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(), getResources().getString(R.string.contact_empty_subject), Toast.LENGTH_SHORT).show();
                }
                else if(message.getText().toString().trim().equals("")){
                    Toast.makeText(getActivity(), getResources().getString(R.string.contact_empty_message), Toast.LENGTH_SHORT).show();
                }
                else{
                    // Disabling the button before queuing stops a second tap from sending the same
                    // message again while the request is in flight.
                    send.setClickable(false);
                    Toast.makeText(getActivity(), getResources().getString(R.string.contact_sending_message), Toast.LENGTH_SHORT).show();
                    sendContact();
                }
            }
        });
    }

    private void sendContact() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The user may have left the screen before the reply came.
                if (!isAdded()) return;
                try {
                    // A body that is not JSON, or one missing the error or error_name key, throws
                    // JSONException and lands in the catch, which frees the button again.
                    parseJSONsendContact(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    send.setClickable(true);
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every Volley failure, such as a timeout or an HTTP error, is reported
                        // with the no-internet text, and the button is freed for a retry.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        send.setClickable(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("action", "meetmap_contact");
                // These values are read when Volley asks for the body, not at click time, and are
                // trimmed the same way as the checks in the click handler.
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("subject", subject.getText().toString().trim());
                params.put("message", message.getText().toString().trim());
                params.put("token", String.valueOf(PreferencesNorralix.getToken(getActivity())));

                //returning parameters
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsendContact(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        // Only error 0 counts as success: the fields are cleared so a second tap does not resend
        // them. For any other value no toast is shown and the text is kept.
        if(error==0){
            Toast.makeText(getActivity(), getResources().getString(R.string.contact_message_sent), Toast.LENGTH_SHORT).show();
            subject.setText("");
            message.setText("");
        }

        // Re-enabled for both outcomes, so the user can send another message or retry.
        send.setClickable(true);

    }


}
