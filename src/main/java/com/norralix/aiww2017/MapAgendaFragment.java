/*
 * Shows the event agenda in a ViewPager with one tab per distinct date, read from the local
 * database. Entries are loaded and sorted in onActivityCreated, and getDates reduces them to one
 * entry per date. updateAdapter then rebuilds the pager with one MapAgendaItemFragment per date.
 * Each page receives the "my" flag, the selected category id and the entry's position. The menu
 * switches between all entries and "my" entries or opens the category filter; every switch saves
 * the current tab in currItem and rebuilds. The pager, adapter, current tab and both lists are
 * static fields.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norralix.aiww2017.adapter.CategoriaAgendaFilterAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.ParseLocalTime;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AgendaDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Agenda;
import com.norralix.aiww2017.model.CatAgenda;
import com.norralix.aiww2017.model.Sort.SortAgenda;
import com.norralix.aiww2017.model.Sort.SortDateAgenda;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapAgendaFragment extends Fragment {

    private ImageButton imageButton;
    private RecyclerView.LayoutManager lManagerFilter;
    private RecyclerView recyclerSub;
    private CategoriaAgendaFilterAdapter categoriaAgendaFilterAdapter;
    public static ViewPager viewPager;
    public static ViewPagerAdapter adapter;
    private LinearLayout linearLayoutFilter;
    public static int currItem;
    private int my;
    private Menu myMenu;
    private TabLayout tabLayout;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AgendaDAOImplem agendaDAOImplem;

    public static ArrayList<Agenda> agendas;
    public static ArrayList<Agenda> dateAgendas;
    private int idCatAgenda;

    /**
     * Enables the options menu, so onPrepareOptionsMenu and onOptionsItemSelected are called for
     * this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    /**
     * Rebuilds the pages each time the fragment comes back into view. Any exception from the
     * rebuild is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try{
            updateAdapter();
        }catch(Exception e){
        }

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and inflated again on each call, so the visible mode item always
        // follows my.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);

        myMenu = menu;
        // When my is 1, the "my" item is hidden and "all" is shown; when my is 0, it is the other
        // way round.
        myMenu.findItem(my == 1 ? R.id.menu_agenda_my : R.id.menu_agenda_all).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_agenda_my) {
            my=1;
            // The current tab is saved before the rebuild, so updateAdapter can return to the same
            // date.
            currItem = viewPager.getCurrentItem();
            myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(true);
            // Every date entry's position is reset to 0, so each rebuilt page is created with
            // position 0.
            for (Agenda a : dateAgendas){
                a.setPosition(0);
            }
            updateAdapter();
        }else if (id == R.id.menu_agenda_all) {
            my=0;
            currItem = viewPager.getCurrentItem();
            myMenu.findItem(R.id.menu_agenda_my).setVisible(true);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
            for (Agenda a : dateAgendas){
                a.setPosition(0);
            }
            updateAdapter();
        }else if (id == R.id.menu_agenda_filter) {

            currItem = viewPager.getCurrentItem();
            Intent filterAgenda = new Intent(getActivity(), FilterAgendaActivity.class);
            // Request code 4 is the one onActivityResult checks for.
            startActivityForResult(filterAgenda, 4);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts in "all" mode with no category filter.
        my=0;
        idCatAgenda = 0;
        dateAgendas = new ArrayList<>();
        agendas = new ArrayList<>();
        linearLayoutFilter = (LinearLayout) getActivity().findViewById(R.id.layoutFilterAgenda);
        imageButton = (ImageButton) getActivity().findViewById(R.id.hideFilterAgenda);
        // The filter bar stays hidden until a category comes back from FilterAgendaActivity.
        linearLayoutFilter.setVisibility(View.GONE);
        recyclerSub = (RecyclerView) getActivity().findViewById(R.id.listFilterAgenda);
        lManagerFilter = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManagerFilter);

        tabLayout = (TabLayout) getActivity().findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(getActivity());

        agendaDAOImplem = daoFactory.createAgendaDAOImplem();

        agendas = agendaDAOImplem.select(eventDatabase);

        // Sorting before getDates decides which entry is kept for each date.
        Collections.sort(agendas, new SortAgenda());

        getDates();

        viewPager = (ViewPager) getActivity().findViewById(R.id.viewpager);

        // Ties the tabs to the pager, so the tabs are recreated whenever updateAdapter sets a new
        // adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);


        // Clears the category filter. It reloads and re-sorts the entries, resets the selection in
        // FilterAgendaActivity and the local category id to 0, keeps the current tab, and
        // rebuilds.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutFilter.setVisibility(View.GONE);
                agendas.clear();
                agendas = agendaDAOImplem.select(eventDatabase);
                Collections.sort(agendas, new SortAgenda());
                FilterAgendaActivity.idCatSelected = 0;
                idCatAgenda = 0;
                currItem = viewPager.getCurrentItem();
                updateAdapter();
            }
        });

        //Register interaction
        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(),4);
        accesPageAPI.addInteraction();


    }

    /**
     * Rebuilds the pager from dateAgendas with the current my, idCatAgenda and position values.
     * For example, three distinct dates give three pages, each built by
     * MapAgendaItemFragment.newInstance.
     */
    public void updateAdapter(){

        // The old adapter is detached first, then the new adapter's constructor removes the old
        // child fragments.
        viewPager.setAdapter(null);


        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity(), viewPager, tabLayout);

        for (Agenda a : dateAgendas){

            adapter.addFragment(MapAgendaItemFragment.newInstance(a.getDate(), my, idCatAgenda, a.getPosition()), a.getDate());

        }
        viewPager.setAdapter(adapter);
        // If currItem is past the last page, ViewPager clamps it to a valid index.
        viewPager.setCurrentItem(currItem);
        // Must run after setAdapter, because attaching an adapter makes the TabLayout rebuild its
        // tabs and drop any earlier custom views.
        setupTabLayout();
    }

    /**
     * Puts a custom view on each tab from adapter.getTabView, using the same index as the page.
     */
    public void setupTabLayout(){
        for(int i=0;i<tabLayout.getTabCount();i++){
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
    }

    /**
     * Adds to dateAgendas the first entry for each date not yet present, then sorts that list with
     * SortDateAgenda. For example, entries dated A, B, A add two entries: the first A and the B.
     * Each entry is compared against the whole list, so the work grows with entries times distinct
     * dates.
     */
    public void getDates(){

        for (int i=0; i<agendas.size(); i++){
            int exist=0;

            String currDate = agendas.get(i).getDate();
            for (int h=0; h<dateAgendas.size(); h++){
                if (dateAgendas.get(h).getDate().equals(currDate)){
                    exist++;
                }

            }
            if (exist==0){
                dateAgendas.add(agendas.get(i));
            }
        }
        Collections.sort(dateAgendas, new SortDateAgenda());
    }

    /* VIEWPAGER AGENDA ADAPTER */

    class ViewPagerAdapter extends FragmentPagerAdapter{

        /**
         * The two lists stay in step because addFragment is the only method that changes them,
         * adding one fragment and one title at a time.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        Context context;

        ViewPager viewPager;
        TabLayout tabLayout;

        public ViewPagerAdapter(FragmentManager manager, Context context, ViewPager viewPager, TabLayout tabLayout){
            super(manager);
            this.context=context;
            this.viewPager = viewPager;
            this.tabLayout = tabLayout;

            // The pages of an earlier adapter are removed, so that new pages are built for the list.
            if(manager.getFragments()!=null){
                FragmentTransaction transaction = manager.beginTransaction();
                for (Fragment fragment : manager.getFragments()){
                    if (fragment != null){
                        transaction.remove(fragment);
                    }
                }
                transaction.commitNowAllowingStateLoss();
            }

        }

        /**
         * Builds a tab view from the page title. The day number is the third dash-separated part
         * of the title, and the day text is the result of ParseLocalTime.parseDateAgenda,
         * uppercased. A title with fewer than two dashes throws ArrayIndexOutOfBoundsException.
         */
        public View getTabView(int position){
            View v = LayoutInflater.from(context).inflate(R.layout.fragment_map_agenda_tab,null);
            TextView day = (TextView) v.findViewById(R.id.agendaDay);
            TextView dayNumber = (TextView) v.findViewById(R.id.agendaDayNumber);

            String date = mFragmentTitleList.get(position);

            dayNumber.setText(date.split("-")[2]);

            day.setText(ParseLocalTime.parseDateAgenda(date, context).toUpperCase());

            return v;

        }

        /**
         * Returns the fragment built in updateAdapter rather than creating one, so the page uses
         * the arguments passed to newInstance.
         */
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_agenda, container, false);
    }

    /**
     * Handles only request 4 with RESULT_OK and expects data to carry a CatAgenda under
     * "catSelected". The category is wrapped in a one-item list for the filter bar, its id becomes
     * idCatAgenda, and the pages are rebuilt with that id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4){
            if (resultCode == Activity.RESULT_OK){

                CatAgenda catAgenda = (CatAgenda) data.getSerializableExtra("catSelected");

                ArrayList<CatAgenda> catSelectedArryaList = new ArrayList<>();
                catSelectedArryaList.add(catAgenda);

                idCatAgenda = catAgenda.getId();

                linearLayoutFilter.setVisibility(View.VISIBLE);
                categoriaAgendaFilterAdapter = new CategoriaAgendaFilterAdapter(catSelectedArryaList, getActivity());
                recyclerSub.setAdapter(categoriaAgendaFilterAdapter);
                updateAdapter();
            }


        }

    }


}
