/*
 * Lists the distinct company names found on the stored attendees, sorted, in a RecyclerView with
 * dividers. onActivityCreated attaches an adapter to an empty list, logs a page interaction and
 * starts load_companies. That task reads the attendees from SQLite on a background thread and
 * builds the unique names. Its onPostExecute copies them into the adapter's list on the UI thread.
 */
package com.norralix.aiww2017;

import android.app.Activity;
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
import com.norralix.aiww2017.adapter.CompaniesAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Sort.SortStrings;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class MapCompaniesFragment extends Fragment {

    private RecyclerView recyclerView;

    /**
     * The same list object is given to the adapter, so it is refilled in place and never
     * reassigned.
     */
    private ArrayList<String> companiesArrayList;
    private ArrayList<Attendee> attendeeArrayList;
    private CompaniesAdapter companiesAdapter;
    private RecyclerView.LayoutManager lManager;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Together with onPrepareOptionsMenu, this leaves the fragment with no option items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Let's create the view that we want to return
        View v = inflater.inflate(R.layout.fragment_map_companies, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        companiesArrayList = new ArrayList<>();
        attendeeArrayList = new ArrayList<>();

        // Found through the activity, after onCreateView has inflated the layout that holds it.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_companies);

        lManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lManager);

        companiesAdapter = new CompaniesAdapter(getActivity(), companiesArrayList, new CompaniesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String company) {
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setAdapter(companiesAdapter);

        //ANALYTICS
        AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 31);
        accesPage.addInteraction();
        // Starts loading only after the adapter is attached, so the task can notify it.
        new load_companies().execute();
    }

    private class load_companies extends AsyncTask<String, String, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            ArrayList<Attendee> attendees = attendeeDAOImplem.select(eventDatabase);
            ArrayList<String> uniqueCompanies = new ArrayList<>();

            for (Attendee attendee : attendees) {
                // Names are trimmed before both checks, so blank names are dropped and padded
                // copies count once. Example: "A ", "", "A" and "B" give "A" and "B".
                if (!attendee.getCompany().trim().equals("") && !uniqueCompanies.contains(attendee.getCompany().trim())) {
                    uniqueCompanies.add(attendee.getCompany().trim());
                }
            }

            // The order is whatever SortStrings defines.
            Collections.sort(uniqueCompanies, new SortStrings());

            return uniqueCompanies;
        }

        @Override
        protected void onPostExecute(ArrayList<String> companies) {
            super.onPostExecute(companies);

            // The list is refilled in place and the adapter is then notified, because the adapter
            // holds this list object.
            companiesArrayList.clear();
            companiesArrayList.addAll(companies);
            companiesAdapter.notifyDataSetChanged();
        }
    }

}
