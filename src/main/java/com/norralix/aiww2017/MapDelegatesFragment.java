/*
 * Lists the event's delegates from the local database and opens a detail screen for the one
 * tapped. onActivityCreated wires a RecyclerView to an adapter backed by attendeeArrayList, then
 * starts load_delegates, which reads the delegates off the main thread and copies them into that
 * same list. The list is public and static, so its contents are reachable outside this fragment
 * and are replaced on each load.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.norralix.aiww2017.CustomView.SimpleDividerItemDecoration;
import com.norralix.aiww2017.adapter.DelegatesAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapDelegatesFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager lManager;
    private DelegatesAdapter delegatesAdapter;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    /**
     * The adapter keeps a reference to this list, so after the adapter is built it must be updated
     * in place with clear and addAll rather than reassigned.
     */
    public static ArrayList<Attendee> attendeeArrayList;

    public MapDelegatesFragment(){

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
        return inflater.inflate(R.layout.fragment_map_delegates, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        // A fresh list on each creation; the adapter built below is handed this exact instance.
        attendeeArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_delegates);
        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        delegatesAdapter = new DelegatesAdapter(getActivity(), attendeeArrayList, new DelegatesAdapter.OnItemClickListener(){

            @Override
            public void onItemClick(Attendee attendee) {

                //We get delegate index
                int idUser = attendee.getId();
                // Finds the tapped attendee's position by id. For example, ids [12, 7, 30] and a
                // tap on 7 give index 1. If no id matches, the index stays 0.
                int indexAttendee = 0;
                for(int i=0;i<attendeeArrayList.size();i++){
                    if(attendeeArrayList.get(i).getId()==idUser){
                        indexAttendee = i;
                        break;
                    }
                }


                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                // The detail screen receives a position rather than an id, so it depends on this
                // list's order at the time of the tap; delegates is passed as 1.
                intent.putExtra("indexAttendee", indexAttendee);
                intent.putExtra("delegates", 1);
                startActivity(intent);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(delegatesAdapter);

        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 30);
        accesPageAPI.addInteraction();

        // The list starts empty and is filled when the task finishes.
        new load_delegates().execute();
    }

    private class load_delegates extends AsyncTask<String, String, ArrayList<Attendee>> {

        @Override
        protected ArrayList<Attendee> doInBackground(String... strings) {
            // Runs on a background thread, so the database read does not block the UI.
            return attendeeDAOImplem.delegates(eventDatabase);
        }

        @Override
        protected void onPostExecute(ArrayList<Attendee> attendeeArrayListAux) {
            super.onPostExecute(attendeeArrayListAux);
            // Runs on the main thread; the contents are swapped in place and the adapter is told
            // so the RecyclerView redraws.
            attendeeArrayList.clear();
            attendeeArrayList.addAll(attendeeArrayListAux);
            delegatesAdapter.notifyDataSetChanged();
        }
    }

}
