/*
 * Shows the event's message boards from a local SQLite cache, refreshes them from a Volley POST,
 * and keeps the unread badge on MapNorralixActivity's drawer toggle in step. onActivityCreated
 * shows any cached boards, then sends a request. While the fragment is resumed, a Handler sends
 * the request again every five seconds if a token is stored, and onPause stops it. A successful
 * reply calls the DAO's delete and inserts each result through its own AddBoardSQLite task. The
 * list is reloaded from SQLite once the insert for the reply's last board id finishes. Tapping a
 * board opens BoardMessagesActivity, recomputes the badge and marks the board read through the
 * DAO.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.norralix.aiww2017.adapter.BoardAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.BoardsDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Board;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapBoardFragment extends Fragment {

    private ListView listBoard;
    /**
     * Static and shared, and loadBoards fills it from SQLite. onResume sums its counts for the
     * badge.
     */
    public static ArrayList<Board> boardArrayList;
    /**
     * Replaced by a new adapter on every loadBoards call; the response listener only refreshes it
     * when it is not null.
     */
    public static BoardAdapter boardAdapter;
    private LinearLayout noInternetLayout;
    private SpinKitView spinKitView;
    /**
     * totalNoRead is the sum of the boards' unread counts, and last_board_id is the id of the
     * reply's final result, which AddBoardSQLite waits for before reloading.
     */
    private int idBoard, totalNoRead, EVENT_INT, last_board_id = 0;
    private EventDatabase eventDatabase;
    private EmptyPage noBoards;


    private DAOFactory daoFactory;
    private BoardsDAOImplem boardsDAOImplem;

    private String tokenShared;
    private String REGISTER_URL = "https://events-api.example/api/index.php";

    private Handler handler = new Handler();
    /**
     * Holds the polling task so onPause can remove it from the handler.
     */
    private Runnable runnable;
    /**
     * Polling period in milliseconds.
     */
    private int FIVE_SECONDS = 5000;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu leaves no option items while this fragment is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Let's create the view that we want to return
        View v = inflater.inflate(R.layout.fragment_map_board, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Sharedpreferences global var
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        // An empty token stops the timed polls, but the first request below is sent either way.
        tokenShared = sharedPreferences.getString("token", "");

        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        totalNoRead = 0;

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();

        boardArrayList = new ArrayList<>();
        // The views are looked up through the activity. This works here because onActivityCreated
        // runs after onCreateView has inflated them.
        listBoard = (ListView) getActivity().findViewById(R.id.listMapBoards);
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_boards);

        noInternetLayout = (LinearLayout) getActivity().findViewById(R.id.no_internet_boards);
        noBoards = (EmptyPage) getActivity().findViewById(R.id.no_boards);

        noInternetLayout.setVisibility(View.GONE);

        boardAdapter = new BoardAdapter(getActivity(), boardArrayList, R.layout.item_listview_board);

        // With cached boards, the spinner is hidden and the cache is shown right away, before the
        // network reply.
        if (boardsDAOImplem.select(eventDatabase).size() > 0) {
            spinKitView.setVisibility(View.GONE);
            loadBoards();
        }

        getBoards();

        listBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Board board = (Board) parent.getItemAtPosition(position);

                //Analitycs
                AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 13);
                accesPage.addInteractionContent(board.getId());

                idBoard = board.getId();
                String name = board.getName();

                Intent i = new Intent(getActivity(), BoardMessagesActivity.class);
                Bundle b = new Bundle();
                b.putInt("idBoard", idBoard);
                b.putString("name", name);
                b.putInt("chatDisabled", board.getUnableChat());
                i.putExtras(b);
                startActivity(i);

                //update unread badge
                MapNorralixActivity.textViewBoard.setText("");

                // Example: with totalNoRead 7 and 3 unread on the tapped board, the badge shows 4
                // with the notification icon. A result of 0 or less shows the plain icon and
                // leaves the text empty.
                if (totalNoRead - board.getReaded() > 0) {
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                    MapNorralixActivity.textViewBoard.setText("" + (totalNoRead - board.getReaded()));
                } else {
                    MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
                }

                //setReaded
                boardsDAOImplem.setReaded(eventDatabase, idBoard);
            }
        });

        //ANALYTICS
        AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 12);
        accesPage.addInteraction();
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The value under "board" is reset to an empty string each time the fragment resumes.
        editor.putString("board", "");
        editor.apply();
        //Poll boards every five seconds
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                if (!tokenShared.equals("")) {
                    getBoards();
                }
                handler.postDelayed(this, FIVE_SECONDS);
            }
        }, FIVE_SECONDS);

        // Example: boards with 2 and 0 unread give a badge of "2". Only the boards already in
        // boardArrayList are counted.
        int totalResume = 0;

        for (Board board : boardArrayList) {
            totalResume += board.getReaded();
        }

        if (totalResume > 0) {
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            MapNorralixActivity.textViewBoard.setText("" + totalResume);
        } else {
            MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            MapNorralixActivity.textViewBoard.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private void getBoards() {
        // The request body is the form built by getParams below: the action name, the event id and
        // the stored token.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        noInternetLayout.setVisibility(View.GONE);

                        try {
                            // A malformed reply or a missing field throws JSONException, which is
                            // printed and then ignored, so the list stays as it was.
                            parseJSONgetBoards(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (boardAdapter != null) {
                            boardAdapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Skips the UI changes when the fragment is no longer attached, since
                        // getResources and the toast need an activity.
                        if (getActivity() == null || !isAdded())
                            return;
                        spinKitView.setVisibility(View.GONE);
                        noBoards.setVisibility(View.GONE);

                        // The no-internet layout shows only when there is no cache to fall back
                        // on. Otherwise the cached list stays and a toast reports the failure.
                        if (boardsDAOImplem.select(eventDatabase).size() == 0) {
                            noInternetLayout.setVisibility(View.VISIBLE);
                        } else {
                            noInternetLayout.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_list");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetBoards(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        // The loop below runs "total" times, so results must hold at least that many entries.
        // Otherwise getJSONObject throws partway, after some boards were already queued for
        // insert.
        int total = jsonObject.getInt("total");

        if (error == 0) {
            totalNoRead = 0;
            spinKitView.setVisibility(View.GONE);

            JSONArray norralix = jsonObject.getJSONArray("results");

            //deleteBoard global
            boardsDAOImplem.delete(eventDatabase);

            // With no results, no AddBoardSQLite task will reach the last id, so the list is
            // reloaded here to show the empty state.
            if (total == 0) {
                loadBoards();
            } else {
                // Example: result ids 4, 9 and 15 with total 3 give last_board_id 15, and the list
                // reloads when board 15's insert finishes.
                last_board_id = norralix.getJSONObject(total - 1).getInt("id");
            }

            for (int i = 0; i < total; i++) {
                JSONObject jsonNorralix = norralix.getJSONObject(i);
                Board board = new Board();

                int id = jsonNorralix.getInt("id");
                String name = jsonNorralix.getString("name");
                String color = jsonNorralix.getString("color");
                int priv = jsonNorralix.getInt("private");
                int news = jsonNorralix.getInt("news");
                String desc = jsonNorralix.getString("description");
                int chatDisabled = jsonNorralix.getInt("chat_disabled");

                board.setId(id);
                board.setName(name);
                board.setColor(color);
                board.setPrivate(priv);
                board.setReaded(news);
                board.setDesc(desc);
                board.setUnableChat(chatDisabled);

                //ADD THIS BOARD TO SQLITE DATABASE GLOBAL AND LOAD BOARDS
                new AddBoardSQLite().execute(board);
                totalNoRead += news;
            }
        } else if (isAdded()) {
            Toast.makeText(getActivity(), errorName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the list and badge from SQLite on the UI thread and does nothing once the fragment
     * has lost its activity. A new adapter is set each time and also stored in the static field.
     */
    public void loadBoards() {
        if (getActivity() != null) {
            boardArrayList.clear();

            //LOAD DATA FROM SQLITE
            boardArrayList.addAll(boardsDAOImplem.select(eventDatabase));

            //SET ADAPTER
            boardAdapter = new BoardAdapter(getActivity(), boardArrayList, R.layout.item_listview_board);
            listBoard.setAdapter(boardAdapter);

            totalNoRead = 0;
            for (Board board : boardArrayList) {
                totalNoRead += board.getReaded();
            }

            MapNorralixActivity.textViewBoard.setText("");

            if (totalNoRead > 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
                MapNorralixActivity.textViewBoard.setText("" + totalNoRead);
            } else {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            }

            // The empty page shows when SQLite holds no boards.
            if (boardArrayList.size() == 0) {
                noBoards.setVisibility(View.VISIBLE);
            } else if (boardArrayList.size() > 0) {
                noBoards.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inserts a board into SQLite and reloads the list once the last board is stored
     */
    public class AddBoardSQLite extends AsyncTask<Board, Void, Board> {


        @Override
        protected Board doInBackground(Board... params) {

            // Runs on a background thread, and the board is passed on to onPostExecute.
            boardsDAOImplem.insert(params[0], eventDatabase);
            return params[0];
        }

        @Override
        protected void onPostExecute(Board board) {
            super.onPostExecute(board);

            // Runs on the UI thread. If the last id also appears earlier in the same reply, the
            // list reloads at that earlier insert as well.
            if (last_board_id == board.getId()) {
                loadBoards();
            }
        }
    }
}
