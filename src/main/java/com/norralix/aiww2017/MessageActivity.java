/*
 * Shows one chat conversation with the attendee whose id arrives in the "idUser" extra, using a
 * local message cache and a remote endpoint. On creation it first shows any cached messages from
 * EventDatabase. It then asks the server for the full thread, which is parsed off the main thread
 * in AsyncLoadMessages, and marks the chat as read. While the screen is resumed, a Handler polls
 * for new messages every five seconds; onPause and the home button stop it. The load and poll
 * paths merge server messages into messageArrayList, skip ids already present and insert new ones
 * into the database, while sending appends the server's copy of the new message; inflateAdapter
 * then redraws the list with a date header before each new day.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.adapter.MessageAdapter;
import com.norralix.aiww2017.api.ParseLocalTime;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.MessagesDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Message;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {

    private MessagesDAOImplem messagesDAOImplem;
    private DAOFactory daoFactory;
    private ImageView imageAttendee;
    private TextView nameAttendee;
    private EventDatabase eventDatabase;
    private String tokenShared;
    private int EVENT_INT;
    private EditText message;
    private ListView listViewMessage;
    private MessageAdapter messageAdapter;
    /**
     * Id of the other chat participant, read from the "idUser" extra. It is sent as chat_to in all
     * four requests, and inflateAdapter shows only messages whose chat_to equals it.
     */
    private int id;
    /**
     * In-memory copy of the conversation that inflateAdapter renders. The parse methods scan it to
     * skip message ids already held.
     */
    private ArrayList<Message> messageArrayList;
    /**
     * Scratch state for inflateAdapter: date holds the day of the last header written, and exist
     * says whether the current message falls on that same day. Both are reset at the start of each
     * rebuild.
     */
    private boolean exist;
    private String date;
    private SpinKitView spinKitView, spinKitViewMessages;
    private ImageButton sendMessageId;

    /**
     * Created during activity construction on the main thread, so the polling runnable runs there
     * too.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Polling interval in milliseconds.
     */
    private int FIVE_SECONDS = 5000;
    /**
     * Launch extras, kept because parseJSONsetMessageReaded later checks them for the "detail"
     * key.
     */
    private Bundle bundle;

    private static final String REGISTER_URL = "https://events-api.example/api/index.php";

    /**
     * Attendee from the "attendee" extra; it may be null, and then the photo click passes a list
     * holding null.
     */
    private Attendee currentAttendee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMessages);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        messageArrayList = new ArrayList<Message>();
        exist = false;
        date = "";
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();

        imageAttendee = (ImageView) findViewById(R.id.photoToolbarMessages);
        nameAttendee = (TextView) findViewById(R.id.nameToolbarMessages);

        SharedPreferences prefs = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        tokenShared = prefs.getString("token", "");
        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        listViewMessage = (ListView) findViewById(R.id.listMessages);
        message = (EditText) findViewById(R.id.sendMessage);

        messageAdapter = new MessageAdapter(this);

        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_messages_activity);
        spinKitViewMessages = (SpinKitView) findViewById(R.id.spinMessages);
        sendMessageId = (ImageButton) findViewById(R.id.sendMessageId);

        bundle = getIntent().getExtras();
        id = bundle.getInt("idUser");
        String name = bundle.getString("name");
        String urlImage = bundle.getString("urlImage");

        currentAttendee = (Attendee) bundle.getSerializable("attendee");

        // When no "attendee" extra was passed, the surname part is left empty.
        nameAttendee.setText(name + " " + (currentAttendee != null ? currentAttendee.getApellido() : ""));

        // A null or empty URL falls back to the bundled avatar; otherwise Picasso loads the image
        // asynchronously through the rounding transform.
        if (urlImage != null && !urlImage.equals("")) {
            Picasso.with(this).load(urlImage).transform(new RoundedBitmap.BitmapTransform()).into(imageAttendee);
        }else{
            imageAttendee.setImageDrawable(getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        imageAttendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen takes a list and an index, so the single attendee is wrapped
                // in a one-element list at index 0.
                ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                attendeeArrayList.add(currentAttendee);

                Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                intent.putExtra("listaAttendees", attendeeArrayList);
                intent.putExtra("indexAttendee", 0);
                startActivity(intent);
            }
        });

        // The cache is shown before any network reply arrives. The loading spinner stays visible
        // only when the cache is empty, until the server load finishes or fails. selectMessages
        // runs twice: once for the size test and once to copy the rows.
        messageArrayList.clear();
        if (messagesDAOImplem.selectMessages(eventDatabase, id).size() > 0){
            spinKitView.setVisibility(View.GONE);
            messageArrayList.addAll(messagesDAOImplem.selectMessages(eventDatabase, id));
            inflateAdapter();
        }
        // Both requests are only queued here; their replies arrive later on the main thread and
        // update the list and the read state.
        getMessagesUser();
        setMessageReaded();
    }

    /**
     * The runnable re-posts itself after each tick, so polling continues until removeCallbacks
     * runs in onPause or on home. With no stored token it skips the request but keeps the
     * schedule.
     */
    public void getNewMessagesChat(){
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!tokenShared.equals("")) {
                    getNewMessages();
                }
                handler.postDelayed(this, FIVE_SECONDS);
            }
        };

        handler.postDelayed(runnable, FIVE_SECONDS);

    }

    /**
     * Rebuilds the whole list from messageArrayList each time. For each message, it adds a date
     * header when the message's day differs from the previous message's day, then adds the message
     * row. Example: converted dates "2017-05-03 10:00:00", "2017-05-03 11:30:00" and "2017-05-04
     * 09:00:00" give header 03/05/2017, two rows, then header 04/05/2017 and one row. Headers
     * follow list order, so a message out of date order repeats a header.
     */
    public synchronized void inflateAdapter(){
        messageAdapter.deleteAll();
        exist = false;
        date = "";
        for (Message message: messageArrayList){
            if (message.getChat_to() == id){
                exist = date.equals(parseDate(ParseLocalTime.parseDateTime(message.getDate())));
                date = parseDate(ParseLocalTime.parseDateTime(message.getDate()));
                if (!exist){
                    messageAdapter.addSectionHeaderItem(parseDate(ParseLocalTime.parseDateTime(message.getDate())));
                }
                messageAdapter.addItem(parseMessage(message.getMessage().trim(), ParseLocalTime.parseDateTime(message.getDate()), message.getSender()));
            }
        }
        // Reattaching the adapter and selecting the last position scrolls to the newest message;
        // that position counts header rows too.
        listViewMessage.setAdapter(messageAdapter);
        listViewMessage.setSelection(listViewMessage.getAdapter().getCount() - 1);
    }

    // Packs text, "HH:mm" time and sender into the single string the adapter expects
    public String parseMessage(String msg, String date, String my){
        // Expects "date time" with a colon-separated time. For example, "2017-05-03 14:25:00"
        // gives the time "14:25", so ("Hi", that date, "7") returns "Hi-//-//-14:25;7". Input
        // without a space or colon throws ArrayIndexOutOfBoundsException.
        String[] parts = date.split(" ");

        String[] hour = parts[1].split(":");

        String time = hour[0] + ":" + hour[1];

        return msg + "-//-//-" + time + ";" + my;
    }
    /**
     * Reorders the day part into day/month/year, so "2017-05-03 14:25:00" becomes "03/05/2017".
     * inflateAdapter also uses this string as the key that decides when a new header starts.
     */
    public String parseDate(String date){
        String[] parts = date.split(" ");

        String[] dates = parts[0].split("-");

        return dates[2] + "/" + dates[1] + "/" + dates[0];
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Home closes the screen and removes the polling runnable straight away.
        if (item.getItemId() == android.R.id.home){
            finish();
            handler.removeCallbacks(runnable);
            result = true;
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops whenever the screen leaves the foreground. onResume then starts a fresh
        // runnable, so at most one is scheduled.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so polling starts when the screen is first shown.
        getNewMessagesChat();
    }

    /**
     * Takes a View so the layout can bind it as a click handler; blank or whitespace-only text
     * sends nothing. The send button is hidden behind a spinner until either listener restores it,
     * so it cannot be tapped again meanwhile.
     */
    public void sendMessage(View view){
        if (!message.getText().toString().trim().equals("")){
            sendMessageId.setVisibility(View.GONE);
            spinKitViewMessages.setVisibility(View.VISIBLE);
            sendMessageChat();
        }
    }

    private void sendMessageChat() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The input is cleared and the list redrawn even when the reply cannot be
                        // parsed.
                        try {
                            parseJSONsendMessageChat(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        message.setText("");
                        inflateAdapter();
                        setMessageReaded();
                        sendMessageId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the typed text stays in the box and the button
                        // comes back, so the user can resend.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        sendMessageId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // The text is read from the input again here, when Volley builds the request body.
                Map<String, String> params = new HashMap<>();
                params.put("action", "messages_add");
                params.put("os", "android");
                params.put("chat_to", String.valueOf(id));
                params.put("event", String.valueOf(EVENT_INT));
                params.put("message", message.getText().toString());
                params.put("token", tokenShared);

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The "result" field is read as a string and parsed as its own object: the stored copy of the
     * new message. It is appended without an id check; later merges skip it because its id is then
     * present. A non-zero error shows error_name as a toast instead.
     */
    private synchronized void parseJSONsendMessageChat(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        String msg = jsonObject.getString("result");

        if (error == 0){
            JSONObject jsonMessage = new JSONObject(msg);

            Message message = new Message();

            int id = jsonMessage.getInt("id");
            int chat_to = jsonMessage.getInt("chat_to");
            String sender = jsonMessage.getString("sender");
            String messages = jsonMessage.getString("message");
            String date = jsonMessage.getString("date");
            int readed = jsonMessage.getInt("readed");

            message.setId(id);
            message.setChat_to(chat_to);
            message.setSender(sender);
            message.setMessage(messages);
            message.setDate(date);
            message.setReaded(readed);

            messageArrayList.add(message);

            messagesDAOImplem.insert(message, eventDatabase);

        }else{
            Toast.makeText(getApplicationContext(), "" + errorName, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Requests the whole conversation. The reply is handed to AsyncLoadMessages so the JSON parse
     * and database inserts run off the main thread; a failure only hides the loading spinner.
     */
    private void getMessagesUser(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String[] responseString = new String[]{response};
                        new AsyncLoadMessages().execute(responseString);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "messages_get_user");
                params.put("token", tokenShared);
                params.put("chat_to", String.valueOf(id));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private class AsyncLoadMessages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // This runs on a background thread; messageArrayList is only read and changed in
                // methods synchronized on this activity, so the UI thread waits for the parse.
                parseJSONgetMessagesUser(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after the background parse, even when the parse threw. It hides
         * the spinner and redraws from whatever messageArrayList now holds.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            spinKitView.setVisibility(View.GONE);
            inflateAdapter();
        }
    }

    /**
     * Merges the full server thread: each result whose id is not yet in messageArrayList is
     * appended and inserted into the database. The loop runs to total rather than the array
     * length, so a JSONException stops the merge and keeps the messages added so far.
     */
    private synchronized void parseJSONgetMessagesUser(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        JSONArray msg;
        // utc is a top-level field copied onto every message in this reply; the send and poll
        // paths leave it unset.
        int utc = jsonObject.getInt("utc");

        if (error == 0){
            msg = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++){

                JSONObject jsonMessage = msg.getJSONObject(i);

                boolean exist =false;

                Message message = new Message();

                int id = jsonMessage.getInt("id");
                int chat_to = jsonMessage.getInt("chat_to");
                String sender = jsonMessage.getString("sender");
                String messages = jsonMessage.getString("message");
                String date = jsonMessage.getString("date");
                int readed = jsonMessage.getInt("readed");

                message.setId(id);
                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(messages);
                message.setDate(date);
                message.setReaded(readed);
                message.setUtc(utc);

                // Linear scan by id, so messages from the cache or from a send are not added
                // twice.
                for (Message auxMessage: messageArrayList){
                    if (auxMessage.getId() == id){
                        exist = true;
                    }
                }

                if (!exist){
                    messageArrayList.add(message);
                    messagesDAOImplem.insert(message, eventDatabase);
                }

            }
        }
    }


    /**
     * One poll tick, asking the server for new messages in this chat. Failures are ignored and the
     * next tick simply tries again.
     */
    private void getNewMessages(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetNewMessages(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "messages_get_user_news");
                params.put("token", tokenShared);
                params.put("chat_to", String.valueOf(id));

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Same merge as the full load but without utc, and it reads the array only when error is 0 and
     * total > 0. The list redraw and read receipt run whenever total > 0, even with a non-zero
     * error, so empty polls cause no redraw.
     */
    private synchronized void parseJSONgetNewMessages(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");
        JSONArray msg;

        if (error == 0 && total > 0){
            msg = jsonObject.getJSONArray("results");

            for (int i = 0; i < total; i++){

                int exist = 0;

                JSONObject jsonMessage = msg.getJSONObject(i);

                Message message = new Message();

                int id = jsonMessage.getInt("id");
                int chat_to = jsonMessage.getInt("chat_to");
                String sender = jsonMessage.getString("sender");
                String messages = jsonMessage.getString("message");
                String date = jsonMessage.getString("date");
                int readed = jsonMessage.getInt("readed");

                message.setId(id);
                message.setChat_to(chat_to);
                message.setSender(sender);
                message.setMessage(messages);
                message.setDate(date);
                message.setReaded(readed);

                // exist counts matching ids; any non-zero count means the message is already held.
                for (Message auxMessage: messageArrayList){
                    if (auxMessage.getId() == id){
                        exist++;
                    }
                }

                if (exist == 0){
                    messageArrayList.add(message);
                    messagesDAOImplem.insert(message, eventDatabase);
                }
            }
        }

        if (total > 0){
            inflateAdapter();
            setMessageReaded();
        }
    }

    /**
     * Tells the server this chat's messages are read. It runs on open, after each send reply and
     * after each poll that returned messages; the reply updates the chat list's unread counter.
     */
    private void setMessageReaded(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONsetMessageReaded(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "messages_set_readed");
                params.put("chat_to", String.valueOf(id));
                params.put("token", tokenShared);

                return params;
            }

        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Volley delivers this on the main thread, which the adapter refresh needs. On success, unless
     * the screen was opened with a "detail" extra, it zeroes the unread count of the entry in
     * MapMessagesFragment's static attChats whose id matches, then refreshes that fragment's
     * adapter.
     */
    private void parseJSONsetMessageReaded(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        if (error == 0){

            if (!bundle.containsKey("detail")){
                for (int j=0; j<MapMessagesFragment.attChats.size(); j++){
                    if (MapMessagesFragment.attChats.get(j).getId() == id){
                        MapMessagesFragment.attChats.get(j).setNoRead(0);
                    }
                }

                MapMessagesFragment.chatAdapter.notifyDataSetChanged();
            }

        }
    }
}
