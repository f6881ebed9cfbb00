/*
 * Lists the event's surveys and opens a tapped survey's link in another app. All of the work
 * happens in onActivityCreated on the main thread. The surveys are read from the local database
 * into the static surveyArrayList, a RecyclerView with a SurveysAdapter shows them, and an empty
 * page is shown when there are none.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norralix.aiww2017.CustomView.SimpleDividerItemDecoration;
import com.norralix.aiww2017.adapter.SurveysAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Survey;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSurveysFragment extends Fragment {

	private EmptyPage emptyPage;
	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager lManager;
	private SurveysAdapter surveysAdapter;
	/**
	 * Because the field is public and static, the list outlives this fragment and all instances
	 * share it. Each onActivityCreated assigns a new list, so references taken earlier keep the
	 * old contents.
	 */
	public static ArrayList<Survey> surveyArrayList;
	private DAOFactory daoFactory;
	private EventDatabase eventDatabase;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setHasOptionsMenu(true);
	}

	@Override
	public void onPrepareOptionsMenu (Menu menu) {
		super.onPrepareOptionsMenu(menu);

		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_map_surveys, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		eventDatabase = EventDatabase.getInstance(getActivity());
		daoFactory = new DAOFactory();

		surveyArrayList = new ArrayList<>();
		// This is a synchronous database read, unlike the AsyncTask loading used by the speaker
		// and sponsor screens.
		surveyArrayList.addAll(daoFactory.createSurveysDAOImplem().select(eventDatabase));

		emptyPage = (EmptyPage) getActivity().findViewById(R.id.no_surveys);
		recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_surveys);
		//use a linear layout manager
		lManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(lManager);
		//Creating Adapter
		surveysAdapter = new SurveysAdapter(getActivity(), surveyArrayList, new SurveysAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(Survey survey) {
				try {
					// ACTION_VIEW lets the system pick an app for the URI. startActivity throws
					// ActivityNotFoundException when no app can handle it, and any exception here
					// only shows a short toast.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(survey.getUri()));
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
				}
			}
		});
		recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		recyclerView.setAdapter(surveysAdapter);

		// This is checked once after loading. The list is not reloaded on resume, so the empty
		// page reflects the data as it was when the view was created.
		if (surveyArrayList.size() == 0) {
			emptyPage.setVisibility(View.VISIBLE);
		} else {
			emptyPage.setVisibility(View.GONE);
		}

		/**Aceder à API PAGE**/
		AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 23);
		accesPage.addInteraction();
	}
}
