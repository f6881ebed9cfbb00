/*
 * Loads every attendee from the local database in a background task, keeps only those whose
 * favorite flag is 1, and lists them, showing a "no favorites" panel when none remain. The load
 * runs in onActivityCreated and again in every onResume, so the first display queries twice and
 * changes made while away show up on return. Tapping a row hands the whole favorites list and the
 * row's index to the detail screen.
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

import com.norralix.aiww2017.adapter.AttendeeAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapFavoritesFragment extends Fragment {

	DAOFactory daoFactory;
	AttendeeDAOImplem attendeeDAO;
	private EventDatabase eventDatabase;

	private LinearLayout noFavorites;

	private ArrayList<Attendee> attendees;
	private int indexAttendee;


	private ListView listViewFavorites;

	public  static  ArrayList<Attendee> myFavorites;
	public  static  AttendeeAdapter attendeeAdapter;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Removes every item, so this page shows no options menu.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map_favorites, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		daoFactory  = new DAOFactory();
		attendeeDAO = daoFactory.createAttendeeDAO();

		noFavorites = (LinearLayout) getActivity().findViewById(R.id.no_favorites);
		// Hidden until a load finishes and shows the favorites list is empty.
		noFavorites.setVisibility(View.GONE);

		eventDatabase = EventDatabase.getInstance(getActivity());

		listViewFavorites = (ListView) getActivity().findViewById(R.id.listMapFavorites);

		myFavorites   = new ArrayList<>();
		attendeeAdapter = new AttendeeAdapter(getActivity(), myFavorites, R.layout.item_listview_contacts, getActivity());

		listViewFavorites.setAdapter(attendeeAdapter);
		listViewFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Attendee   attendee= (Attendee) parent.getItemAtPosition(position);

				int idUser = attendee.getId();

				// Finds the tapped attendee's index by id; with duplicate ids the last match wins,
				// and with no match indexAttendee keeps its previous value.
				for (int i=0; i<myFavorites.size(); i++){
					if (myFavorites.get(i).getId()==idUser){
						indexAttendee = i;
					}
				}
				Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
				// The list is sent as a Serializable extra along with the index, so the detail
				// screen gets the full favorites list, not just the one id.
				intent.putExtra("listaAttendees", myFavorites);
				intent.putExtra("indexAttendee",indexAttendee);
				startActivity(intent);
			}
		});

		AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 16);
		accesPageAPI.addInteraction();

		new load_favorites().execute();
	}

	@Override
	public void onResume () {
		super.onResume();
		new load_favorites().execute();
	}

	private class  load_favorites extends AsyncTask<String, String, ArrayList<Attendee>> {
		@Override
		protected ArrayList<Attendee> doInBackground(String... strings) {
			// Fetches all attendees; the favorite filtering happens on the UI thread in
			// onPostExecute.
			return attendeeDAO.select(eventDatabase);
		}

		@Override
		protected void onPostExecute(ArrayList<Attendee> attnd) {
			super.onPostExecute(attnd);
			myFavorites.clear();

			for (int i=0;i<attnd.size();i++){
				// Only a flag of exactly 1 counts; for flags 1, 0, 1 two attendees are kept.
				if (attnd.get(i).getFavorite()==1){
					myFavorites.add(attnd.get(i));
				}
			}

			attendeeAdapter.notifyDataSetChanged();

			if (myFavorites.size()==0){
				noFavorites.setVisibility(View.VISIBLE);
			}
			else{
				noFavorites.setVisibility(View.GONE);
			}
		}
	}
}
