/*
 * Shows one board's details. The board is loaded from the local database by the "id_board" intent
 * extra, and its name, description and public or private texts and icon fill the screen. Two
 * RecyclerViews are wired to adapters that hold the activity's user and role lists. A
 * "board_get_allowed" POST is then sent through the shared Volley queue. Its reply carries user
 * and role ids, which are looked up in the local database, appended to those same lists and
 * announced to the adapters. Tapping a listed attendee opens DetailAttendeeActivity on a
 * one-element list.
 */
package com.norralix.aiww2017;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.CustomView.SimpleDividerItemDecoration;
import com.norralix.aiww2017.adapter.DetailBoardAttendeesAdapter;
import com.norralix.aiww2017.adapter.DetailBoardRolesAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.RolesDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Board;
import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardDetailActivity extends AppCompatActivity {

    private int id_board;

    private TextView title, desc;
    private ImageView close;
    private TextView title1, title2;
    private ImageView imageBoard;
    private LinearLayout layoutRoles, layoutUsers;
    private RecyclerView recyclerUsers, recyclerRoles;
    private RecyclerView.LayoutManager layoutManagerUsers, layoutManagerRoles;

    private DetailBoardAttendeesAdapter attendeesAdapter;
    private DetailBoardRolesAdapter rolesAdapter;
    private ArrayList<Attendee> arrayListUsers = new ArrayList<>();
    private ArrayList<Roles> arrayListRoles = new ArrayList<>();

    private Board board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarDetailboard);
        toolbar.setBackgroundColor(PreferencesNorralix.getColor(this));
        setSupportActionBar(toolbar);

        title = (TextView) findViewById(R.id.title_board_detail);
        desc = (TextView) findViewById(R.id.desc_board_detail);
        close = (ImageView) findViewById(R.id.detail_board_close);
        title1 = (TextView) findViewById(R.id.detail_board_title1);
        title2 = (TextView) findViewById(R.id.detail_board_title2);
        imageBoard = (ImageView) findViewById(R.id.detail_board_image);
        layoutRoles = (LinearLayout) findViewById(R.id.linear_detail_board_roles);
        layoutUsers = (LinearLayout) findViewById(R.id.linear_detail_board_users);
        recyclerUsers = (RecyclerView) findViewById(R.id.recycler_detail_board_users);
        recyclerRoles = (RecyclerView) findViewById(R.id.recycler_detail_board_roles);

        layoutManagerUsers = new LinearLayoutManager(this);
        layoutManagerRoles = new LinearLayoutManager(this);

        // Falls back to 0 when the extra is absent, so the board lookup below runs with id 0.
        id_board = getIntent().getIntExtra("id_board", 0);

        // Must run before getDetailBoard, because that request's getParams reads board.getId()
        // when the request is sent.
        board = new DAOFactory().createBoardsDAOImplem().selectBoard(EventDatabase.getInstance(this), id_board);

        title.setText(board.getName());
        desc.setText(board.getDesc());

        // Only 0 counts as public; any other value picks the private texts and icon.
        if(board.getPrivate() == 0){
            title1.setText(getResources().getString(R.string.detail_board_public1));
            title2.setText(getResources().getString(R.string.detail_board_public2));
            imageBoard.setImageDrawable(getResources().getDrawable(R.drawable.ic_board_public));
        }else{
            title1.setText(getResources().getString(R.string.detail_board_private1));
            title2.setText(getResources().getString(R.string.detail_board_private2));
            imageBoard.setImageDrawable(getResources().getDrawable(R.drawable.ic_board_private));
        }

        // The adapter keeps a reference to arrayListUsers, so the response parser fills that list
        // and then calls notifyDataSetChanged instead of building a new adapter.
        attendeesAdapter = new DetailBoardAttendeesAdapter(this, arrayListUsers, new DetailBoardAttendeesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee attendee) {
                // Attendees with id 0 get no detail screen; the tap is ignored.
                if(attendee.getId() != 0){
                    ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
                    attendeeArrayList.clear();
                    attendeeArrayList.add(attendee);
                    Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    // Index 0 into a one-element list. The "listaAttendees" extra selects the
                    // branch of DetailAttendeeActivity that uses this serialized list as given,
                    // and a single entry is not padded for wrap-around paging there.
                    intent.putExtra("indexAttendee",0);
                    intent.putExtra("listaAttendees", attendeeArrayList);
                    intent.putExtra("single",1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        recyclerUsers.setLayoutManager(layoutManagerUsers);
        recyclerUsers.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerUsers.setAdapter(attendeesAdapter);

        // The same shared-list pattern as the attendees adapter: arrayListRoles is filled later by
        // the parser.
        rolesAdapter = new DetailBoardRolesAdapter(this, arrayListRoles);
        recyclerRoles.setLayoutManager(layoutManagerRoles);
        recyclerRoles.addItemDecoration(new SimpleDividerItemDecoration(this));
        recyclerRoles.setAdapter(rolesAdapter);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Sent last, after both adapters are attached, so the notifications from the parser reach
        // live RecyclerViews.
        getDetailBoard();
    }

    private void getDetailBoard()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley delivers this callback on the main thread, so the parser may
                            // touch views directly. A JSONException only prints a stack trace, and
                            // the lists stay as they were.
                            parseJSONgetDetailBoard(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network errors are ignored; no message is shown and both sections keep their
                    // layout defaults.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("action", "board_get_allowed");
                params.put("board", String.valueOf(board.getId()));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                //returning parameters
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Nothing is displayed unless "error" is 0; otherwise the method returns with the lists
     * untouched.
     */
    private void parseJSONgetDetailBoard(String response) throws JSONException {

        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        // The value is unused, but getString throws JSONException when the key is absent, which
        // aborts parsing before any list is changed.
        jsonObject.getString("error_name");

        if(error == 0){
            // Each of "result", "users" and "roles" is read with getString and parsed again, so
            // each works whether the server sends a nested JSON value or a JSON-encoded string.
            JSONObject result = new JSONObject(jsonObject.getString("result"));
            String userIds = result.getString("users");
            String roleIds = result.getString("roles");

            JSONArray jsonArrayUsers = new JSONArray(userIds);
            JSONArray jsonArrayRoles = new JSONArray(roleIds);

            // An empty id array hides the whole users section rather than showing an empty list.
            if(jsonArrayUsers.length() == 0){
                layoutUsers.setVisibility(View.GONE);
            }else{
                layoutUsers.setVisibility(View.VISIBLE);

                for(int i=0 ; i<jsonArrayUsers.length() ; i++){

                    int id_attendee = jsonArrayUsers.getInt(i);
                    Attendee att = new AttendeeDAOImplem().selectAttendee(EventDatabase.getInstance(getApplicationContext()),id_attendee);
                    // An id of 0 from the DAO is treated as not stored locally, and that attendee
                    // is skipped. For example, ids [5, 9] with only 5 stored locally yield one
                    // row.
                    if(att.getId() != 0){
                        arrayListUsers.add(att);
                    }
                }

                attendeesAdapter.notifyDataSetChanged();
            }

            if(jsonArrayRoles.length() == 0){
                layoutRoles.setVisibility(View.GONE);
            }else{
                layoutRoles.setVisibility(View.VISIBLE);

                for(int i=0 ; i<jsonArrayRoles.length() ; i++){

                    int id_role = jsonArrayRoles.getInt(i);
                    Roles role = new RolesDAOImplem().selectRole(EventDatabase.getInstance(getApplicationContext()), id_role);
                    // Roles whose color is null are left out, in the same way as unknown attendees
                    // above.
                    if(role.getColor() != null){
                        arrayListRoles.add(role);
                    }
                }

                rolesAdapter.notifyDataSetChanged();
            }
        }
    }
}
