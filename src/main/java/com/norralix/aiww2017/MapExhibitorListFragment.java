/*
 * Lists the event's exhibitors, meaning attendees in the local database whose exhibitor flag is 1,
 * and opens the attendee detail screen for a tapped one. The database is read off the main thread
 * by an AsyncTask on every onResume, and the filtered result refills the list the adapter
 * displays. A tap passes the whole exhibitor list plus the tapped position to the detail screen.
 * An empty list shows a placeholder, and opening the screen records a page interaction.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norralix.aiww2017.adapter.ExhibitorsAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapExhibitorListFragment extends Fragment {

    private ArrayList<Attendee> exhibitor;
    private ListView listViewExhibitor;
    private ExhibitorsAdapter exhibitorAdapter;
    private AttendeeDAOImplem attendeeDAO;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    /**
     * Position of the tapped attendee within exhibitor, sent to the detail screen.
     */
    private int indexAttendee;
    private LinearLayout noExhibitor;

    public MapExhibitorListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_exhibitor_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        noExhibitor = (LinearLayout) getActivity().findViewById(R.id.no_exhibitor);
        // Kept hidden until the first load decides whether any exhibitors exist.
        noExhibitor.setVisibility(View.GONE);

        eventDatabase = EventDatabase.getInstance(getActivity());

        listViewExhibitor = (ListView) getActivity().findViewById(R.id.listMapExhibitor);
        exhibitor = new ArrayList<>();
        // The adapter holds the exhibitor list itself, so the task's clear-and-refill plus
        // notifyDataSetChanged updates the view.
        exhibitorAdapter = new ExhibitorsAdapter(getActivity(), exhibitor, R.layout.item_listview_sponsor, getActivity());
        listViewExhibitor.setAdapter(exhibitorAdapter);

        listViewExhibitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                Attendee attendee = (Attendee) parent.getItemAtPosition(position);
                int idUser = attendee.getId();

                // The position is found by id, not taken from the click position. With duplicate
                // ids the last match wins; with no match, indexAttendee keeps its earlier value, 0
                // at first.
                for (int i = 0; i < exhibitor.size(); i++) {
                    if (exhibitor.get(i).getId() == idUser) {
                        indexAttendee = i;
                    }
                }

                Intent intent = new Intent(
                        getActivity(),
                        DetailAttendeeActivity.class
                );
                // The ArrayList goes through the Serializable overload, so each Attendee must be
                // serializable when the intent is sent.
                intent.putExtra("listaAttendees", exhibitor);
                intent.putExtra("indexAttendee", indexAttendee);

                startActivity(intent);
            }
        });

        AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 8);
        accesPage.addInteraction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task runs on each resume, so returning from the detail screen reads the database
        // again.
        new load_exhibitors().execute();

    }

    private class load_exhibitors extends AsyncTask<String, String, ArrayList<Attendee>> {
        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            // Reads every attendee; filtering happens in onPostExecute on the main thread.
            return attendeeDAO.select(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendeeArrayList) {
            super.onPostExecute(attendeeArrayList);
            // Clearing first keeps repeated resumes from duplicating rows.
            exhibitor.clear();
            for (int i = 0; i < attendeeArrayList.size(); i++) {
                if (attendeeArrayList.get(i).getExhibitor() == 1) {
                    exhibitor.add(attendeeArrayList.get(i));
                }
            }

            exhibitorAdapter.notifyDataSetChanged();

            // The placeholder follows the filtered count, so attendees with none flagged as
            // exhibitor still show it.
            if (exhibitor.size() == 0) {
                noExhibitor.setVisibility(View.VISIBLE);
            } else {
                noExhibitor.setVisibility(View.GONE);
            }
        }
    }

}
