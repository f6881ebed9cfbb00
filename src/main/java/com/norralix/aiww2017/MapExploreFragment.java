/*
 * Shows the attendees stored in the local event database as a list, opens a detail screen for a
 * tapped attendee, and sends the user to a filter screen whose result replaces the list. Every
 * view and DAO is set up in onActivityCreated, which must run before any click, result or poll
 * touches them. The public static attendesView is the one list instance the adapter reads, so each
 * path clears and refills it in place and then calls notifyDataSetChanged. A delayed Handler poll
 * reloads the list until its size matches the database, and applying a filter cancels that poll.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norralix.aiww2017.adapter.AttendeeAdapter;
import com.norralix.aiww2017.adapter.RolesSelectedAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.model.Sort.SortOrder;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapExploreFragment extends Fragment {

	/**
	 * Shared list backing attendeeAdapter; replacing it with a new instance instead of refilling
	 * it would leave the adapter showing the old list.
	 */
	public   static   ArrayList<Attendee> attendesView;

	private  AttendeeAdapter  attendeeAdapter;
	private  ListView listViewAttendees;

	private  DAOFactory daoFactory;
	private  EventDatabase eventDatabase;
	private  AttendeeDAOImplem attendeeDAO;

	public static RecyclerView  recyclerSub;
	public static RolesSelectedAdapter   subrolesFilterAdapter;
	public static RecyclerView.LayoutManager lManager;
	public static LinearLayout      linearLayout;

	private ImageButton   imageButton;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return  inflater.inflate(R.layout.fragment_map_explore, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Without this the fragment's onPrepareOptionsMenu and onOptionsItemSelected are not
		// called.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// findItem returns null when the menu lacks an item, so the menu given here must contain
		// both ids.
		menu.findItem(R.id.change_to_list).setVisible(false).setEnabled(false);
		menu.findItem(R.id.map_filtrar).setVisible(true).setEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		if (item.getItemId() == R.id.map_filtrar) {
			Intent myIntent = new Intent(getActivity(), FilterAttendeeActivity.class);
			// Request code 1 is the one onActivityResult treats as a filter result.
			startActivityForResult(myIntent, 1);
		} else
			b = super.onOptionsItemSelected(item);
		return b;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		daoFactory    = new DAOFactory();
		attendeeDAO   = daoFactory.createAttendeeDAO();
		eventDatabase = EventDatabase.getInstance(getActivity());

		linearLayout  = (LinearLayout) getActivity().findViewById(R.id.layoutFilterList);
		imageButton   = (ImageButton) getActivity().findViewById(R.id.hideFilters);

		listViewAttendees  = (ListView) getActivity().findViewById(R.id.listMapExplore);
		// The filter summary box stays hidden until a filter result with at least one role
		// arrives.
		linearLayout.setVisibility(View.GONE);

		recyclerSub =  (RecyclerView)getActivity().findViewById(R.id.listFilterExplore);
		// Horizontal layout, so the selected-role chips scroll sideways in one row.
		lManager    = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerSub.setLayoutManager(lManager);

		attendesView = new ArrayList<>();
		attendeeAdapter = new AttendeeAdapter(getActivity(), attendesView, R.layout.item_listview_contacts, getActivity());

		listViewAttendees.setAdapter(attendeeAdapter);

		listViewAttendees.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Attendee attendee = (Attendee) parent.getItemAtPosition(position);

				Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
				// The detail screen gets the attendee id plus an "explore" flag of 1.
				intent.putExtra("idAttendee", attendee.getId());
				intent.putExtra("explore",1);
				startActivity(intent);
			}
		});

		// Clears the active filter: hides the summary box, reloads every attendee sorted with
		// SortOrder and resets the filter screen's static selections, so reopening it starts with
		// nothing picked. The refresh poll stopped by a filter is not restarted here.
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				linearLayout.setVisibility(View.GONE);
				attendesView.clear();
				attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));

				Collections.sort(attendesView, new SortOrder());

				attendeeAdapter.notifyDataSetChanged();
				//Se inicializan los spinner de exposición de filtros
				FilterAttendeeActivity.rolePosition = 0;
				for(int i = 0; i<FilterAttendeeActivity.subrolesPosition.length; i++){
					FilterAttendeeActivity.subrolesPosition[i] = 0;
				}
				FilterAttendeeActivity.suggestedSelectedFinal = false;
			}
		});

		AccesPageAPI  accesPageAPI    = new AccesPageAPI(getActivity(), 2);
		accesPageAPI.addInteraction();


		// The first load runs the DAO query off the UI thread and fills the list when it returns.
		new load_attendees().execute();

		//Refresca la listView mientras el número de attendees no coincida con el de la BBDD
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Polls the database every 4 s, starting 1 s after creation, and reposts only
				// while the shown count differs from the stored count; once they match, a filter
				// is applied or the view is gone, the loop stops for good. Comparing sizes only, a
				// change that keeps the count equal is never picked up.
				if (attendesView.size() != attendeeDAO.onlyAttendees(eventDatabase).size()) {
					refresh_attendees();
					handler.postDelayed(this, 4000);
				}
			}
		}, 1000);
	}

	/**
	 * Refills from the database without sorting, so the order is whatever onlyAttendees returns,
	 * unlike the button and the non-filter result path.
	 */
	public  void refresh_attendees() {
		attendesView.clear();
		attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));
		attendeeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if(resultCode == Activity.RESULT_OK){
				//Si hay algún filtro seleccionado
				ArrayList<Attendee>    attendees = MapNorralixActivity.att_filter;
				ArrayList<Roles> roles = (ArrayList<Roles>) data.getSerializableExtra("allRoles");
				attendesView.clear();
				attendesView.addAll(attendees);
				// The filtered list stays: the refresh poll would put every attendee back.
				handler.removeCallbacksAndMessages(null);

				attendeeAdapter.notifyDataSetChanged();

				//Si hay roles y por tanto, algún filtro seleccionado, lo mostramos en una caja con los roles y demás filtros
				if(roles.size()==0)
					linearLayout.setVisibility(View.GONE);
				else {
					linearLayout.setVisibility(View.VISIBLE);

					subrolesFilterAdapter  = new RolesSelectedAdapter(roles, getActivity());
					recyclerSub.setAdapter(subrolesFilterAdapter);
				}
			}
		} else if (attendeeAdapter!=null) {
			attendesView.clear();
			attendesView.addAll(attendeeDAO.onlyAttendees(eventDatabase));

			Collections.sort(attendesView, new SortOrder());

			attendeeAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops any pending poll so it cannot touch the list after the view is gone; handler is
		// only set in onActivityCreated.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Sorts in place by deactivated ascending, then by order ascending; for (deactivated, order)
	 * pairs (0,5), (1,1), (0,2) the result is (0,2), (0,5), (1,1). A null value in either field
	 * throws when it is unboxed for compareTo.
	 */
	private static void order(List<Attendee> persons) {
		Collections.sort(persons, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Integer deactivated1 = ((Attendee) o1).getDeactivated();
				Integer deactivated2 = ((Attendee) o2).getDeactivated();
				int sComp = deactivated1.compareTo(deactivated2);

				if (sComp != 0) {
					return sComp;
				}

				Integer order1 = ((Attendee) o1).getOrder();
				Integer order2 = ((Attendee) o2).getOrder();
				return order1.compareTo(order2);
			}});
	}


	//Cargar la información de los attendees de la BBDD
	private class load_attendees extends AsyncTask<String, String, ArrayList<Attendee>> {
		@Override
		protected ArrayList<Attendee> doInBackground(String... strings) {
			// Runs on a background thread; only onPostExecute, on the UI thread, touches the
			// shared list and adapter.
			return  attendeeDAO.onlyAttendees(eventDatabase);
		}

		@Override
		protected void onPostExecute(ArrayList<Attendee>  attendess) {
			super.onPostExecute(attendess);

			attendesView.clear();
			attendesView.addAll(attendess);

			attendeeAdapter.notifyDataSetChanged();
		}

	}
}
