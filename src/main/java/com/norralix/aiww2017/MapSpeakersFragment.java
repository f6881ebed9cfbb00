/*
 * Shows the event's speakers as a list and reloads it from the local database each time the
 * fragment resumes. onActivityCreated sets up the list view, an AttendeeAdapter and a click
 * handler around one shared speakers list. onResume then starts load_speakers, which reads all
 * attendees off the main thread and, back on it, refills that list with the speakers and shows or
 * hides the empty view. A tap finds the tapped attendee in speakers by id and opens
 * DetailAttendeeActivity with the whole list and that index.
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

public class MapSpeakersFragment extends Fragment {

	private ListView listViewSpeakers;
	AttendeeDAOImplem attendeeDAO;
	DAOFactory daoFactory;
	private ArrayList<Attendee> speakers;
	private AttendeeAdapter attendeeAdapter;
	private EventDatabase eventDatabase;
	private LinearLayout noSpeakers;
	private int indexAttendee;

	public MapSpeakersFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Needed so the framework calls onPrepareOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Clearing removes every item, including any added by the host activity, whenever this
		// fragment's menu is prepared.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map_speakers, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		daoFactory = new DAOFactory();
		attendeeDAO = daoFactory.createAttendeeDAO();

		noSpeakers = (LinearLayout) getActivity().findViewById(R.id.no_speakers);
		noSpeakers.setVisibility(View.GONE);

		eventDatabase = EventDatabase.getInstance(getActivity());
		listViewSpeakers = (ListView) getActivity().findViewById(R.id.listMapSpeakers);

		speakers = new ArrayList<>();

		attendeeAdapter = new AttendeeAdapter(getActivity(), speakers, R.layout.item_listview_contacts, getActivity());
		listViewSpeakers.setAdapter(attendeeAdapter);

		listViewSpeakers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Attendee attendee = (Attendee) parent.getItemAtPosition(position);
				int idUser = attendee.getId();
				// Linear search by id: with ids [4, 9, 12], a tap on id 9 gives index 1. If no id
				// matches, indexAttendee keeps its previous value, which starts at 0.
				for (int i = 0; i < speakers.size(); i++) {
					if (speakers.get(i).getId() == idUser) {
						indexAttendee = i;
						break;
					}
				}

				//Show Detail Attendee
				Intent i = new Intent(getActivity(), DetailAttendeeActivity.class);
				// ArrayList is Serializable, so this call resolves to the Serializable overload
				// and every Attendee in the list must serialize too.
				i.putExtra("listaAttendees", speakers);
				i.putExtra("indexAttendee", indexAttendee);
				startActivity(i);
			}

		});

		/**Aceder à API PAGE**/
		AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 6);
		accesPage.addInteraction();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task starts on every resume, so the list picks up database changes made while
		// another screen was shown.
		new load_speakers().execute();
	}

	/**
	 * Load attendees from the local database and keep the speakers
	 */
	private class load_speakers extends AsyncTask<String, String, ArrayList<Attendee>> {

		@Override
		protected ArrayList<Attendee> doInBackground(String... strings) {
			return attendeeDAO.select(eventDatabase);
		}

		@Override
		protected void onPostExecute(ArrayList<Attendee> attendees) {
			super.onPostExecute(attendees);
			// Clearing first stops repeated resumes from appending duplicates. The field is
			// refilled in place rather than reassigned because the adapter was built with this
			// object and the click handler reads it.
			speakers.clear();
			for (int i = 0; i < attendees.size(); i++) {
				// Only a flag value of exactly 1 counts; 0 or any other value is skipped.
				if (attendees.get(i).getSpeaker() == 1) {
					speakers.add(attendees.get(i));
				}
			}
			if (speakers.size() == 0) {
				noSpeakers.setVisibility(View.VISIBLE);
			} else {
				noSpeakers.setVisibility(View.GONE);
			}
			attendeeAdapter.notifyDataSetChanged();

		}
	}
}
