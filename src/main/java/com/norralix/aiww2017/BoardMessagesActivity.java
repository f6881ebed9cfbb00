/*
 * Shows and updates one message board through three POST actions against one endpoint: fetch, post
 * and like. onCreate draws from the local cache right away when it has rows, then always asks the
 * server. The fetched list replaces the board's cached rows and is redrawn by loadMessages.
 * Posting and liking store the single message the server returns and redraw the same way, so the
 * cache is always the source of the list. messageBoardArrayList is shared with the adapter and
 * rebuilt in place. replyOf links the adapter's reply callback, the "replying to" label and the
 * next send.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.aiww2017.adapter.BoardMessageAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.BoardsMessagesDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.MessageBoard;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

/**
 * One board's messages, each with its replies under it, keyed by the "idBoard" extra. Shows the
 * cached messages first, then the server's; reading them marks the board read there. Users post,
 * reply and like; with "chatDisabled" 1 only liking is left.
 */
public class BoardMessagesActivity extends AppCompatActivity {

    /**
     * All requests use this URL; the "action" parameter tells the server which operation is meant.
     */
    private static final String REGISTER_URL = "https://events-api.example/api/index.php";

    /**
     * idBoard and chatDisabled come from the intent; EVENT_INT is read once from preferences and
     * sent with every request.
     */
    private int idBoard, chatDisabled, EVENT_INT;
    // Id of the message being answered, 0 for a new message.
    private int replyOf = 0;
    /**
     * Read once in onCreate and reused by all three requests, so a token changed elsewhere is not
     * seen until the activity is recreated.
     */
    private String tokenShared;

    private ListView listView;
    private EditText message;
    private ImageButton sendMessage;
    private TextView replyTo;
    private SpinKitView spinKitView, spinSend;
    private EmptyPage noMessages;

    /**
     * The adapter keeps this same instance, so loadMessages must clear and refill it rather than
     * assign a new list, or notifyDataSetChanged would redraw stale data.
     */
    private ArrayList<MessageBoard> messageBoardArrayList = new ArrayList<>();
    private BoardMessageAdapter boardMessageAdapter;

    private EventDatabase eventDatabase;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_messages);

        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 for a missing key, so a board opened without "chatDisabled" allows
        // writing.
        idBoard = bundle.getInt("idBoard");
        chatDisabled = bundle.getInt("chatDisabled");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(bundle.getString("name"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        tokenShared = PreferencesNorralix.getToken(this);
        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        // Board pushes queued for the tray are seen now, as on the board list.
        getSharedPreferences("HMPrefs", Context.MODE_PRIVATE).edit().putString("board", "").apply();

        eventDatabase = EventDatabase.getInstance(this);
        DAOFactory daoFactory = new DAOFactory();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        listView = (ListView) findViewById(R.id.listBoardMessages);
        message = (EditText) findViewById(R.id.message_board);
        sendMessage = (ImageButton) findViewById(R.id.sendBoardMessage);
        replyTo = (TextView) findViewById(R.id.reply_board_message);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_board_messages);
        spinSend = (SpinKitView) findViewById(R.id.spin_send_board_message);
        noMessages = (EmptyPage) findViewById(R.id.no_board_messages);

        LinearLayout layoutSend = (LinearLayout) findViewById(R.id.layout_send_board_message);
        // Hiding the input row removes posting and replying; the adapter gets chatDisabled too and
        // so can adjust each row.
        layoutSend.setVisibility(chatDisabled == 1 ? View.GONE : View.VISIBLE);

        boardMessageAdapter = new BoardMessageAdapter(this, chatDisabled, messageBoardArrayList, R.layout.item_listview_message_board,
                new BoardMessageAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(MessageBoard msg) {
                        // Authors no longer stored locally are not opened.
                        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, msg.getUser());
                        if (attendee.getId() != 0) {
                            ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                            // The detail screen takes a list and a position, so the one attendee
                            // is wrapped in a list with index 0.
                            attendeeArrayList.add(attendee);
                            Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                            intent.putExtra("listaAttendees", attendeeArrayList);
                            intent.putExtra("indexAttendee", 0);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void replyMessage(MessageBoard msg) {
                        // The id is remembered until a send succeeds or the label is tapped; the
                        // label shows the answered text trimmed.
                        replyOf = msg.getId();
                        replyTo.setText(getResources().getString(R.string.board_reply_to, msg.getMessage().trim()));
                        replyTo.setVisibility(View.VISIBLE);
                        message.requestFocus();
                    }

                    @Override
                    public void likeMessage(MessageBoard msg) {
                        likeBoardMessage(msg.getId());
                    }
                }, attendeeDAOImplem, eventDatabase);
        listView.setAdapter(boardMessageAdapter);

        // Tapping the "replying to" line goes back to writing a new message.
        replyTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to 0 makes the next send a top-level message.
                replyOf = 0;
                replyTo.setVisibility(View.GONE);
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text is not sent; the button stays hidden until the server answers.
                if (!message.getText().toString().trim().equals("")) {
                    // Hiding the button prevents a second send while one is pending; both
                    // listeners of addBoardMessage show it again.
                    sendMessage.setVisibility(View.GONE);
                    spinSend.setVisibility(View.VISIBLE);
                    // The text goes untrimmed; replyOf is passed by value, so changing the reply
                    // target afterwards does not alter this request.
                    addBoardMessage(message.getText().toString(), replyOf);
                }
            }
        });

        // With cached rows the spinner is hidden and the cache shown at once; with none the
        // spinner stays until the fetch below answers or fails.
        if (boardsMessagesDAOImplem.selectMessagesBoard(eventDatabase, idBoard).size() > 0) {
            spinKitView.setVisibility(View.GONE);
            loadMessages();
        }

        // The fetch runs even when the cache was shown, so the list is redrawn again once the
        // server replies.
        getBoardMessages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_board_messages, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.board_info) {
            // The detail screen is given the board id under "id_board", a different key from the
            // "idBoard" this activity reads.
            Intent intent = new Intent(this, BoardDetailActivity.class);
            intent.putExtra("id_board", idBoard);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from the cache: top-level messages in posting order, each reply put under
     * the message it answers.
     */
    private void loadMessages() {
        messageBoardArrayList.clear();
        ArrayList<MessageBoard> replies = new ArrayList<>();
        for (MessageBoard msg : boardsMessagesDAOImplem.selectMessagesBoard(eventDatabase, idBoard)) {
            // reply_of 0 marks a top-level message; everything else is held back to be nested.
            if (msg.getReply_of() == 0) {
                messageBoardArrayList.add(msg);
            } else {
                replies.add(msg);
            }
        }
        // Each reply is attached only to a top-level message with a matching id; a reply whose
        // parent is itself a reply, or is not in the cache, does not appear. For example, rows 5
        // (reply_of 0) and 8 (reply_of 5) give one row 5 with 8 under it.
        for (MessageBoard reply : replies) {
            for (MessageBoard msg : messageBoardArrayList) {
                if (msg.getId() == reply.getReply_of()) {
                    msg.getBoardsReply().add(reply);
                }
            }
        }
        boardMessageAdapter.notifyDataSetChanged();
        // The empty page depends on top-level messages only, since replies are never rows of their
        // own.
        noMessages.setVisibility(messageBoardArrayList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * All nine keys must be present with the right types; any missing one throws JSONException,
     * which every caller catches and logs.
     */
    private MessageBoard parseMessageBoard(JSONObject jsonMessage) throws JSONException {
        MessageBoard msg = new MessageBoard();
        msg.setId(jsonMessage.getInt("id"));
        msg.setId_board(jsonMessage.getInt("id_board"));
        msg.setUser(jsonMessage.getInt("user"));
        msg.setMessage(jsonMessage.getString("message"));
        msg.setDate(jsonMessage.getString("date"));
        msg.setReaded(jsonMessage.getInt("readed"));
        msg.setReply_of(jsonMessage.getInt("reply_of"));
        msg.setTimes_liked(jsonMessage.getInt("times_liked"));
        msg.setLiked(jsonMessage.getInt("liked"));
        return msg;
    }

    private void getBoardMessages() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetBoardMessages(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The spinner is hidden after parsing whether it succeeded or threw.
                        spinKitView.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_messages");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("board", String.valueOf(idBoard));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The server's list replaces this board's cache; on an error the cache stays.
     */
    private void parseJSONgetBoardMessages(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");

        if (error == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            // The old rows are deleted before inserting; a JSONException part-way through leaves
            // only the rows inserted so far and skips the reload and scroll.
            boardsMessagesDAOImplem.deleteMessagesBoard(eventDatabase, idBoard);
            for (int i = 0; i < results.length(); i++) {
                boardsMessagesDAOImplem.insert(parseMessageBoard(results.getJSONObject(i)), eventDatabase);
            }
            loadMessages();
            // Scrolls to the last row, where the newest top-level message is.
            listView.setSelection(boardMessageAdapter.getCount() - 1);
        } else {
            Toast.makeText(getApplicationContext(), errorName, Toast.LENGTH_SHORT).show();
        }
    }

    private void addBoardMessage(final String text, final int reply) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("error") == 0) {
                                // The single returned message is added to the cache and the whole
                                // list is rebuilt from it, so the new row appears where
                                // loadMessages places it.
                                boardsMessagesDAOImplem.insert(parseMessageBoard(new JSONObject(jsonObject.getString("result"))), eventDatabase);
                                loadMessages();
                                // Text and reply state are cleared only on success; after a server
                                // or network error they stay for another try.
                                message.setText("");
                                replyOf = 0;
                                replyTo.setVisibility(View.GONE);
                                // A new message goes at the end; a reply stays in view under its message.
                                if (reply == 0) {
                                    listView.setSelection(boardMessageAdapter.getCount() - 1);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("error_name"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The send button returns after any outcome of a response, including a
                        // parse failure.
                        sendMessage.setVisibility(View.VISIBLE);
                        spinSend.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        sendMessage.setVisibility(View.VISIBLE);
                        spinSend.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_add_message");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("board", String.valueOf(idBoard));
                params.put("message", text);
                // "0" for a new message, otherwise the id of the message being answered.
                params.put("reply_of", String.valueOf(reply));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Toggles the user's like; the server answers with the message's new count and state.
     */
    private void likeBoardMessage(final int idMessage) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("error") == 0) {
                                // The returned copy is stored over the cached row, so the redrawn
                                // count and liked state are the server's, not a local guess.
                                boardsMessagesDAOImplem.updateBoard(eventDatabase, parseMessageBoard(new JSONObject(jsonObject.getString("result"))));
                                loadMessages();
                            } else {
                                Toast.makeText(getApplicationContext(), jsonObject.getString("error_name"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed like changes nothing locally, so the row keeps its previous
                        // count.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_like_message");
                params.put("event", String.valueOf(EVENT_INT));
                // Only the message id is sent; the board is not part of this request.
                params.put("message", String.valueOf(idMessage));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}
