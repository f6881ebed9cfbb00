/*
 * Shows one event's details, read from the local database by the event id kept in preferences: its
 * weekday and date range, city and street, website and HTML description. Each of the location, web
 * and description sections is hidden when its field is empty. An embedded map centers on the
 * event's first map point once it is ready. A list of all map points lets the user move the map to
 * any one of them, and touches on the map stop the enclosing scroll view from taking the gesture.
 * Opening the screen records a page interaction.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norralix.aiww2017.CustomView.WorkaroundMapFragment;
import com.norralix.aiww2017.adapter.EventInfoAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.MeetmapDAOImplem;
import com.norralix.aiww2017.model.InfoCell;
import com.norralix.aiww2017.model.MapPoint;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads all its data in onActivityCreated, so no arguments are passed in; the map and the list are
 * both driven by the same Meetmap.
 */
public class MapEventInfoFragment extends Fragment implements OnMapReadyCallback {
    private TextView day, date, city, street, title, subtitle, desc, web;
    private Meetmap meetmap;

    private RecyclerView recyclerView;
    private LinearLayout layoutLocation, layoutWeb, layoutDesc;
    private RecyclerView.LayoutManager layoutManager;
    private EventInfoAdapter eventInfoAdapter;
    private ArrayList<InfoCell> infoCellArrayList;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    /**
     * Null until onMapReady runs; list item clicks are ignored until then.
     */
    private GoogleMap map;
    private WorkaroundMapFragment mapFragment;
    public MapEventInfoFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so onPrepareOptionsMenu is called, which clears the menu so no host items show
        // while this screen is up.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_event_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity rather than this fragment's root, so this
        // relies on the inflated layout already being in the activity's view hierarchy.
        day = (TextView) getActivity().findViewById(R.id.info_day);
        date = (TextView) getActivity().findViewById(R.id.info_date);
        city = (TextView) getActivity().findViewById(R.id.info_city);
        street = (TextView) getActivity().findViewById(R.id.info_street);
        web = (TextView) getActivity().findViewById(R.id.info_web);
        desc = (TextView) getActivity().findViewById(R.id.info_desc);
        title = (TextView) getActivity().findViewById(R.id.info_title);
        subtitle = (TextView) getActivity().findViewById(R.id.info_subtitle);
        layoutLocation = (LinearLayout) getActivity().findViewById(R.id.location_info_show);
        layoutWeb = (LinearLayout) getActivity().findViewById(R.id.web_info_show);
        layoutDesc = (LinearLayout) getActivity().findViewById(R.id.desc_info_show);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Every step below dereferences meetmap directly, so the stored id must match an event in
        // the database.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        getActivity().setTitle(meetmap.getTitle());
        // Dates come as "yyyy-MM-dd HH:mm:ss": "2017-03-05 10:00:00" splits into date "2017-03-05"
        // and then {"2017", "03", "05"}, so the date line becomes the month string for "03"
        // followed by " 05, 2017".
        String[] dateTime = meetmap.getDateStart().split(" ");
        String[] spliteDate = dateTime[0].split("-");

        // Until the end date is checked, both lines show the start date only.
        day.setText(getDate(dateTime[0]));
        date.setText(getMonth(spliteDate[1]) + " " + spliteDate[2] + ", " + spliteDate[0]);

        // The whole "yyyy-MM-dd" parts are compared, so the end date is appended whenever the two
        // days differ, also when only the month or year does.
        String day1 = meetmap.getDateStart().split(" ")[0];
        String day2 = meetmap.getDataEnd().split(" ")[0];

        // The same pattern parses both dates, so the before test compares them consistently. If
        // either fails to parse, the catch leaves the start date alone on screen.
        SimpleDateFormat formatCompare = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = formatCompare.parse(meetmap.getDateStart());
            Date date2 = formatCompare.parse(meetmap.getDataEnd());
            // The end is appended only when it is strictly after the start. For example, start
            // "2017-03-05 09:00:00" and end "2017-03-07 18:00:00" give day "<Sunday> - <Tuesday>"
            // and date "<Mar> 05, 2017 - <Mar> 07, 2017".
            if (date1.before(date2)) {
                if (!day1.equals(day2)) {
                    String dateTimeEnd[] = meetmap.getDataEnd().split(" ");
                    String spliteDateEnd[] = dateTimeEnd[0].split("-");

                    day.setText(day.getText().toString() + " - " + getDate(dateTimeEnd[0]));
                    date.setText(date.getText().toString() + " - " + getMonth(spliteDateEnd[1]) + " " + spliteDateEnd[2] + ", " + spliteDateEnd[0]);
                }

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An empty city hides only the city line.
        if (meetmap.getCity().equals("")) {
            city.setVisibility(View.GONE);
        } else {
            city.setText(meetmap.getCity());
        }

        // The whole location block and its divider go only when both city and address are empty;
        // with just one of them, the other line still shows.
        if (meetmap.getCity().equals("") && meetmap.getAddress().equals("")) {
            layoutLocation.setVisibility(View.GONE);
            getActivity().findViewById(R.id.info_divider_location).setVisibility(View.GONE);

        }

        if (meetmap.getAddress().equals("")) {
            street.setVisibility(View.GONE);
        } else {
            street.setText(meetmap.getAddress());
        }

        if (meetmap.getWeb().equals("")) {
            layoutWeb.setVisibility(View.GONE);
            getActivity().findViewById(R.id.info_divider_web).setVisibility(View.GONE);
        } else {
            web.setText(meetmap.getWeb());
        }

        if (meetmap.getDescription().equals("")) {
            layoutDesc.setVisibility(View.GONE);
            getActivity().findViewById(R.id.info_divider_desc).setVisibility(View.GONE);
        } else {
            // The description is rendered as HTML markup, not shown as plain text.
            desc.setText(Html.fromHtml(meetmap.getDescription()));
        }

        // On a click, the raw web field is opened with ACTION_VIEW. Any exception, such as no app
        // able to handle the URI, becomes a short toast instead of a crash.
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(meetmap.getWeb()));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The map is a child fragment declared in this fragment's layout, so the child fragment
        // manager finds it.
        mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.info_map);
        final NestedScrollView nestedScrollView = (NestedScrollView) getActivity().findViewById(R.id.scroll_event_info);

        // onMapReady is called later, once the map is available.
        mapFragment.getMapAsync(this);

        ((WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.info_map)).setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // When the map fragment reports a touch, the scroll view is told not to intercept,
                // so a drag pans the map instead of scrolling the page.
                nestedScrollView.requestDisallowInterceptTouchEvent(true);
            }
        });

        layoutManager = new LinearLayoutManager(getActivity());
        infoCellArrayList = new ArrayList<>();

        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_event_info);
        // The adapter holds the same list that is filled below, so adding to infoCellArrayList and
        // then notifying is enough to show the cells.
        eventInfoAdapter = new EventInfoAdapter(infoCellArrayList, getActivity(),

                new EventInfoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(InfoCell infoCell) {
                        if (map != null) {
                            // Clicks animate the camera, unlike the first centering in onMapReady,
                            // and each one adds another marker.
                            moveGoogleMaps(infoCell.getValue(), infoCell.getLat(), infoCell.getLng(), map, true);
                        }
                    }
                });

        recyclerView.setAdapter(eventInfoAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // Scrolling is left to the surrounding NestedScrollView, so the list does not scroll on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);
        eventInfoAdapter.notifyDataSetChanged();

        // Each map point becomes one cell with the location icon, its name as title, its address
        // as value, and its coordinates for the map move.
        for (MapPoint mapPoint : meetmap.mapPointArrayList()) {
            InfoCell infoCell = new InfoCell();
            infoCell.setIcon(R.drawable.ic_info_location);
            infoCell.setTitle(mapPoint.getName());
            infoCell.setValue(mapPoint.getAddress());
            infoCell.setLat(mapPoint.getLat());
            infoCell.setLng(mapPoint.getLng());
            infoCellArrayList.add(infoCell);
        }

        eventInfoAdapter.notifyDataSetChanged();

        // Reports a visit to this screen under page code 3.
        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 3);
        accesPageAPI.addInteraction();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept so list item clicks can move this map later.
        map = googleMap;
        // The map is centered on the first map point, when the event has one. Otherwise the
        // camera stays where it is.
        if (meetmap.mapPointArrayList().size() > 0) {
            MapPoint mapPoint = meetmap.mapPointArrayList().get(0);
            moveGoogleMaps(mapPoint.getAddress(), mapPoint.getLat(), mapPoint.getLng(), googleMap, false);
        }

    }

    /**
     * Centers on (lat, lng) at zoom 17, animating only when animate is true. Each call adds a new
     * marker without removing the earlier ones. The marker is titled with the passed address, the
     * point's own.
     */
    public void moveGoogleMaps(String address, double lat, double lng, GoogleMap googleMap, boolean animate) {
        LatLng latLng = new LatLng(lat, lng);
        if (animate) {
            googleMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(latLng, 17));
        } else {
            googleMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(latLng, 17));
        }
        googleMap.addMarker(new MarkerOptions().position(latLng)
                .title(address))
                .showInfoWindow();
    }

    /**
     * Turns a two-digit month into its localized string resource. Only "01" to "12" match; any
     * other input, such as "3" without a leading zero, returns "".
     */
    public String getMonth(String stringDate) {
        String mes = "";
        switch (stringDate) {
            case "01":
                mes = getResources().getString(R.string.enero);
                break;
            case "02":
                mes = getResources().getString(R.string.febrero);
                break;

            case "03":
                mes = getResources().getString(R.string.marzo);
                break;

            case "04":
                mes = getResources().getString(R.string.abril);
                break;
            case "05":
                mes = getResources().getString(R.string.mayo);
                break;
            case "06":
                mes = getResources().getString(R.string.junio);
                break;

            case "07":
                mes = getResources().getString(R.string.julio);
                break;
            case "08":
                mes = getResources().getString(R.string.agosto);
                break;
            case "09":
                mes = getResources().getString(R.string.setiembre);
                break;

            case "10":
                mes = getResources().getString(R.string.octubre);
                break;
            case "11":
                mes = getResources().getString(R.string.noviembre);
                break;
            case "12":
                mes = getResources().getString(R.string.diciembre);
                break;

        }

        return mes;
    }
    /**
     * Takes "yyyy-MM-dd" and returns the localized weekday name. Calendar months are zero-based,
     * hence the minus one. The time of day is left from getInstance and does not change the
     * weekday. Example: "2017-03-05" sets (2017, 2, 5), and DAY_OF_WEEK gives 1 (Sunday). Parts
     * that are not numbers throw NumberFormatException.
     */
    private String getDate(String date) {
        String day = "";
        String spliteDate[] = date.split("-");
        Calendar c = Calendar.getInstance();
        c.set(Integer.parseInt(spliteDate[0]), Integer.parseInt(spliteDate[1]) - 1, Integer.parseInt(spliteDate[2]));
        int day_of_week = c.get(Calendar.DAY_OF_WEEK);

        // Calendar numbers the days from 1 for Sunday to 7 for Saturday; any other value would
        // leave "".
        switch (day_of_week) {
            case 1:
                day = getResources().getString(R.string.domingo);
                break;
            case 2:
                day = getResources().getString(R.string.lunes);
                break;
            case 3:
                day = getResources().getString(R.string.martes);
                break;
            case 4:
                day = getResources().getString(R.string.miercoles);
                break;
            case 5:
                day = getResources().getString(R.string.jueves);
                break;
            case 6:
                day = getResources().getString(R.string.viernes);
                break;
            case 7:
                day = getResources().getString(R.string.sabado);
                break;

        }
        return day;
    }
}
