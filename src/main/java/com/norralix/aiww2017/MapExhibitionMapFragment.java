/*
 * Fetches the current event's exhibition map images from a remote API with a POST carrying the
 * event id and a stored token, then shows one image per page in a swipeable pager. A spinner
 * covers loading. A network error shows a retry panel whose button sends the request again. An
 * empty result shows an empty page. Each response rebuilds the page list and installs a new pager
 * adapter, which first removes every fragment the child manager holds. Opening the screen records
 * a page interaction.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.aiww2017.CustomView.ExtendedViewPager;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pelvovio.norralix.com.emptypage.EmptyPage;

public class MapExhibitionMapFragment extends Fragment {

    /**
     * Static, so it is shared by all instances and reachable from other classes; it points to the
     * pager found by the most recent response.
     */
    public static ExtendedViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;
    /**
     * Cleared and refilled on each successful response and handed to the new adapter as its pages.
     */
    private List<Fragment> mapFragments;
    private int EVENT_INT;
    private LinearLayout noInternet;
    private SpinKitView spinKitView;
    private Button try_again_maps;
    private String REGISTER_URL = "https://events-api.example/api/index.php";
    private String tokenShared;
    private EmptyPage noExhibitors;

    public MapExhibitionMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_exhibition_map, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        noExhibitors = (EmptyPage) getActivity().findViewById(R.id.no_exhibitor_map);
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_exhibitor_map);
        noInternet = (LinearLayout) getActivity().findViewById(R.id.no_internet_exhibitor_map);
        try_again_maps = (Button) getActivity().findViewById(R.id.try_again_maps);

        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        mapFragments = new ArrayList<>();

        // The token comes from the "HMPrefs" private preferences and is "" when none is stored.
        tokenShared = getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE)
                .getString("token", "");

        getExhibitionMap();

        try_again_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry sends the request again and swaps the retry panel for the spinner until a
                // response or error arrives.
                getExhibitionMap();
                noInternet.setVisibility(View.GONE);
                spinKitView.setVisibility(View.VISIBLE);
            }
        });

        AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 9);
        accesPage.addInteraction();

    }

    private void getExhibitionMap() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response can arrive after the fragment is detached; returning here
                        // keeps parsing from using a null activity.
                        if (getActivity() == null || !isAdded())
                            return;
                        spinKitView.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        try {
                            // Malformed JSON is only logged; the spinner is already hidden and the
                            // pager is left as it was.
                            parseJSONgetExhibitionMap(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, such as no connection or an HTTP error, replaces the
                        // spinner with the retry panel.
                        spinKitView.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "meetmap_get_map_exhibitors");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);

                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Requires the keys error, error_name and total; getInt and getString throw JSONException when
     * one is missing, which the caller catches.
     */
    private void parseJSONgetExhibitionMap(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            JSONArray norralix = jsonObject.getJSONArray("results");
            mapFragments.clear();
            // The loop runs to total, not to the array length, so results must hold at least total
            // entries, each with an image. For example, total 2 with one result throws at i = 1.
            for (int i = 0; i < total; i++) {
                String image = norralix.getJSONObject(i).getString("image");
                mapFragments.add(MapPhotoExhibitorFragment.newInstance(image));
            }

        } else {
            // On a nonzero error the list is not cleared, so the pager below is rebuilt with the
            // pages from the previous successful response, if any.
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }
        // Runs on both branches, so every parsed response replaces the adapter.
        viewPagerDetail = (ExtendedViewPager) getActivity().findViewById(R.id.viewPagerExhibitionMap);
        adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), mapFragments);
        viewPagerDetail.setAdapter(adapterViewPager);

        // The empty page depends only on the list size, so an error with no earlier pages also
        // shows it.
        if (mapFragments.size() == 0) {
            noExhibitors.setVisibility(View.VISIBLE);
        } else {
            noExhibitors.setVisibility(View.GONE);
        }

    }

    /**
     * Serves pages straight from a fixed list; getItem hands out the list's own instances rather
     * than creating new ones.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // Removes the fragments the manager is holding so that pages from an earlier adapter
            // are not reused for the new list.
            if (fm.getFragments() != null) {
                FragmentTransaction transaction = fm.beginTransaction();
                for (Fragment fragment : fm.getFragments()) {
                    if (fragment != null) {
                        transaction.remove(fragment);
                    }
                }
                // The removal runs synchronously, so it finishes before the adapter adds pages,
                // and it is allowed even after state has been saved.
                transaction.commitNowAllowingStateLoss();
            }
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }
}
