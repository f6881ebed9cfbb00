/*
 * Lists the event's social networks in a three-column grid. It reads the first Meetmap row from
 * the local database and adds one entry for each network whose permission flag is 1. Tapping an
 * entry opens SocialNetworkActivity with that entry as an extra. When no network is enabled, an
 * empty page is shown instead. The options menu is cleared while this screen is visible.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.norralix.aiww2017.adapter.SocialNetowrkAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.MeetmapDAOImplem;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.model.SocialNetwork;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapSocialNetworksFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private Meetmap meetmap;
    private ArrayList<SocialNetwork> socialNetworkArrayList;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerNetwork;
    private SocialNetowrkAdapter socialNetowrkAdapter;
    private EmptyPage noSocialNetworks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_social_networks, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so the framework calls onPrepareOptionsMenu, which empties the menu for this
        // screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noSocialNetworks = (EmptyPage) getActivity().findViewById(R.id.no_social_networks);

        socialNetworkArrayList = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Requires at least one Meetmap row, since get(0) is called on the result; only the first
        // row is used.
        meetmap = meetmapDAOImplem.select(eventDatabase).get(0);

        AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 26);
        accesPage.addInteraction();

        recyclerNetwork = (RecyclerView) getActivity().findViewById(R.id.listNetworks);
        lManager = new GridLayoutManager(getActivity(), 3);
        recyclerNetwork.setLayoutManager(lManager);

        // Entries appear in the fixed order Instagram, Twitter, Facebook, Periscope, Youtube. Any
        // flag value other than 1 leaves that network out. Each entry carries the URL, icon and
        // display name.
        if(meetmap.getPermsInstagram() == 1) {
            socialNetworkArrayList.add(new SocialNetwork(meetmap.getUrlInstagram(), R.drawable.ic_network_instagram, "Instagram"));
        }
        if(meetmap.getPermsTwitter() == 1) {
            socialNetworkArrayList.add(new SocialNetwork(meetmap.getUrlTwitter(), R.drawable.ic_network_twitter, "Twitter"));
        }
        if(meetmap.getPermsFacebook() == 1) {
            socialNetworkArrayList.add(new SocialNetwork(meetmap.getUrlFacebook(), R.drawable.ic_network_facebook, "Facebook"));
        }
        if(meetmap.getPermsPeriscope() == 1) {
            socialNetworkArrayList.add(new SocialNetwork(meetmap.getUrlPeriscope(), R.drawable.ic_network_periscope, "Periscope"));
        }
        if(meetmap.getPermsYoutube() == 1) {
            socialNetworkArrayList.add(new SocialNetwork(meetmap.getUrlYoutube(), R.drawable.ic_network_youtube, "Youtube"));
        }

        socialNetowrkAdapter = new SocialNetowrkAdapter(getActivity(), socialNetworkArrayList,
                new SocialNetowrkAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SocialNetwork socialNetwork) {
                        Intent intent = new Intent(getActivity(), SocialNetworkActivity.class);
                        // Passing the item as an intent extra requires SocialNetwork to be
                        // Serializable or Parcelable.
                        intent.putExtra("socialNetwork", socialNetwork);
                        startActivity(intent);
                    }
                });
        recyclerNetwork.setAdapter(socialNetowrkAdapter);

        // With no enabled networks, only the empty page is made visible, and the grid's visibility
        // is left as the layout sets it.
        if(socialNetworkArrayList.size() == 0) {
            noSocialNetworks.setVisibility(View.VISIBLE);
        } else {
            noSocialNetworks.setVisibility(View.GONE);
            recyclerNetwork.setVisibility(View.VISIBLE);
        }

    }
}
