/*
 * Shows sponsors grouped under their sponsor categories in a RecyclerView. onActivityCreated
 * builds the adapter over two lists, sponsors and catSponsorArrayListAux, and starts load_sponsors
 * once; unlike the speakers screen, it does not reload on resume. The task reads all attendees in
 * the background. Back on the main thread, it keeps those flagged as sponsors and attaches each
 * one to the loaded category whose id matches, or else to a placeholder category. It then sorts
 * the categories and passes on only those that hold at least one sponsor.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norralix.aiww2017.CustomView.SimpleDividerItemDecoration;
import com.norralix.aiww2017.adapter.SponsorCategoryAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.CatSponsorDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.CatSponsor;
import com.norralix.aiww2017.model.Sort.SortCatSponsors;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;

public class MapSponsorsFragment extends Fragment {

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager lManager;
	private SponsorCategoryAdapter sponsorCategoryAdapter;
	private ArrayList<Attendee> sponsors;
	private ArrayList<CatSponsor> catSponsorArrayList;
	private ArrayList<CatSponsor> catSponsorArrayListAux;
	private AttendeeDAOImplem attendeeDAO;
	private CatSponsorDAOImplem catSponsorDAOImplem;
	private DAOFactory daoFactory;
	private EventDatabase eventDatabase;
	private LinearLayout noSponsors;

	public MapSponsorsFragment() {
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
		return inflater.inflate(R.layout.fragment_map_sponsors, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		daoFactory = new DAOFactory();
		attendeeDAO = daoFactory.createAttendeeDAO();
		catSponsorDAOImplem = daoFactory.createCatSponsorsDAOImplem();

		noSponsors = (LinearLayout) getActivity().findViewById(R.id.no_sponsors);
		noSponsors.setVisibility(View.GONE);

		eventDatabase = EventDatabase.getInstance(getActivity());

		// All three lists are created fresh here and filled in place by load_sponsors, so the
		// adapter's two lists stay empty until the task finishes.
		catSponsorArrayListAux = new ArrayList<>();
		sponsors = new ArrayList<>();
		catSponsorArrayList = new ArrayList<>();

		recyclerView = (RecyclerView) getActivity().findViewById(R.id.listMapSponsors);
		//use a linear layout manager
		lManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(lManager);
		//Creating Adapter
		sponsorCategoryAdapter = new SponsorCategoryAdapter(getActivity(), sponsors, catSponsorArrayListAux, new SponsorCategoryAdapter.OnItemClickListener() {
			@Override
			public void onSponsorClick(Attendee sponsor) {
			}

			@Override
			public void onItemClick(CatSponsor catSponsor) {

			}
		});
		recyclerView.setAdapter(sponsorCategoryAdapter);
		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

		/**Aceder à API PAGE*/
		AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 7);
		accesPage.addInteraction();

		new load_sponsors().execute();
	}

	private class load_sponsors extends AsyncTask<String, String, ArrayList<Attendee>> {

		@Override
		protected ArrayList<Attendee> doInBackground(String... strings) {
			return attendeeDAO.select(eventDatabase);
		}

		@Override
		protected void onPostExecute(ArrayList<Attendee> attendees) {
			super.onPostExecute(attendees);
			sponsors.clear();
			// The aux list is cleared, but catSponsorArrayList is not; that list starts empty
			// because it was just created in onActivityCreated, and the task runs once per such
			// call.
			catSponsorArrayListAux.clear();
			for (int i = 0; i < attendees.size(); i++) {
				if (attendees.get(i).getSponsor() == 1) {
					sponsors.add(attendees.get(i));
				}
			}

			//Cat sponsors
			catSponsorArrayList.addAll(catSponsorDAOImplem.select(eventDatabase));

			// The placeholder gets id 0 and is placed at index 0, so the grouping loop below can
			// reach it through get(0) before sorting moves anything.
			CatSponsor catSponsor = new CatSponsor();
			catSponsor.setId(0);
			catSponsor.setName("Empty Cat");
			catSponsorArrayList.add(0, catSponsor);
			//Percorrer a lista sponsor
			for (Attendee sponsor : sponsors) {
				Boolean exist = false;
				//Percorrer lista de cat Sponsors
				for (CatSponsor catSponsor1 : catSponsorArrayList) {
					if (sponsor.getSponsor_category() == catSponsor1.getId()) {
						catSponsor1.getSponsors().add(sponsor);
						exist = true;
					}
				}
				//se a categoria do sponsor não existe então agrupar o sponsor à Empty Cat
				if (!exist) {
					// Example: with loaded categories 1 and 3 and sponsors in categories 1, 5 and
					// 3, only the category-5 sponsor ends up here.
					catSponsorArrayList.get(0).getSponsors().add(sponsor);
				}
			}

			// Sorting happens after grouping, so nothing later relies on the placeholder being at
			// index 0.
			Collections.sort(catSponsorArrayList, new SortCatSponsors());
			//Adicionar na nova lista dos cat sponsors aqueles que têm sponsors associados
			for (CatSponsor c : catSponsorArrayList) {
				// Categories left without sponsors, including the placeholder when every sponsor
				// matched a loaded category, are not shown.
				if (c.getSponsors().size() > 0) {
					catSponsorArrayListAux.add(c);
				}
			}

			// The empty view depends on the sponsor count, not the category count. Both are empty
			// together, because each sponsor goes into at least one category.
			if (sponsors.size() == 0) {
				noSponsors.setVisibility(View.VISIBLE);
			} else {
				noSponsors.setVisibility(View.GONE);
			}
			sponsorCategoryAdapter.notifyDataSetChanged();
		}
	}
}
