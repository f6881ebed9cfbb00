/*
 * Displays an event's attendees as round image bubbles on a Google Map that has no base tiles,
 * around a central logo bubble and over a fixed background image. The map is requested in
 * onActivityCreated; onMapReady hands it to showAttendees, which sets up the map, reads attendee
 * slots from positions.json and size tiers from ranges.json, loads attendees and the event's
 * meetmap from the database, picks a bubble size, starts the two camera polling loops and draws.
 * Each draw clears the map and launches one AsyncTask per image; drawRound lets only tasks from
 * the latest draw add overlays. A tap is matched against the parallel groundOverlays and
 * groundOverlayIds lists to open that attendee. A filter result or the roles button replaces the
 * shown list and redraws.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.adapter.RolesSelectedAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.MeetmapDAOImplem;
import com.norralix.aiww2017.dao.RolesDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.model.Position;
import com.norralix.aiww2017.model.Range;
import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MapMapFragment extends Fragment implements OnMapReadyCallback {

    private String REGISTER_URL = "https://api.example/api/index.php";

    private Meetmap meetmap;
    /**
     * Static, so it is shared by every instance and outlives the fragment; showAttendees and the
     * roles button assign new lists to it, while onActivityResult clears and refills the existing
     * one.
     */
    public static ArrayList<Attendee> allAttendees;
    /**
     * Holds only attendees whose sponsor and exhibitor values are both 0; it is created in
     * onActivityCreated and must exist before a filter result arrives, because onActivityResult
     * clears it in place.
     */
    public static ArrayList<Attendee> attendees;
    /**
     * Index i of positions is the slot of the i-th drawn attendee; ranges are the size tiers used
     * by calculateBubblesSizeRanges.
     */
    private List<Position> positions;
    private List<Range> ranges;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMapAttendee;
    /**
     * Holds attendee bubbles only; the background and centre bubble are added to the map without
     * being listed here.
     */
    private ArrayList<GroundOverlay> groundOverlays = new ArrayList<>();
    // The attendee id of each entry of groundOverlays, at the same index
    private ArrayList<Integer> groundOverlayIds = new ArrayList<>();

    /**
     * Delay in milliseconds between two runs of each polling loop, so both camera checks run
     * roughly every 5 ms.
     */
    private int timeScroll = 5;
    private Handler handlerLimit, handlerZoom;

    /**
     * Size taken from the chosen range; AddAllAttendeesTask divides it by 200 to get a half-width
     * in degrees, so a size of 40 gives a bubble 0.4 degrees wide, and the bounds use personWidth
     * on both axes.
     */
    private int personWidth = 0;
    private int personHeight = 0;

    private boolean mapVisited = false;

    private int EVENT_INT;

    /**
     * Initial camera target, shown at minZoom when the map is set up.
     */
    private static final LatLng BOUNDS = new LatLng(3.4, 4.6);

    /**
     * The centre bubble square spans 2.5 degrees on each axis, with its centre at (3.2, 4.55), the
     * anchor used by calcLimits.
     */
    private LatLng southWest = new LatLng(1.9500000000000002, 3.3);
    private LatLng northEast = new LatLng(4.45, 5.8);

    private LatLngBounds latLngBoundsBubble = new LatLngBounds(southWest, northEast);
    private GroundOverlayOptions midleBubble;

    /**
     * Last camera target that was within the allowed distance; calcLimits moves the camera back
     * here.
     */
    private LatLng currCamera = new LatLng(3.25, 4.5);
    /**
     * Last zoom found between minZoom and maxZoom; calcZoom snaps back to it.
     */
    private float currZoom = 7f;
    private float maxZoom = 9f;
    private float minZoom = 7f;

    /**
     * Running extremes of the attendee bubble bounds, written from AddAllAttendeesTask on
     * background threads: maxTop and maxRight grow to the largest south-west latitude and
     * longitude, maxBot and maxLeft shrink to the smallest north-east ones. The starting values 0
     * and 40 are replaced by the first bubble inside those ranges, and no shown code resets them
     * between draws.
     */
    private double maxTop = 0;
    private double maxBot = 40;
    private double maxRight = 0;
    private double maxLeft = 40;

    private Runnable runnableLimit, runnableZoom;

    // Counts the redraws; a task from an earlier redraw adds nothing to the map.
    private int drawRound;

    private InputStream inputForPositions, inputForRanges;

    private EventDatabase database;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;

    private LinearLayout linearLayout;
    private ImageButton imageButton;


    private ArrayList<Roles> rolesSelectedList;

    private RecyclerView recyclerSub;

    private RecyclerView.LayoutManager lManager;

    private RolesSelectedAdapter subrolesFilterAdapter;

    private MeetmapDAOImplem meetmapDAOImplem;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu preparation and hides and disables change_to_bubbles without calling
        // super.
        menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean  item_select = true;
        if(item.getItemId() == R.id.map_filtrar){
            Intent intent = new Intent(getActivity(), FilterAttendeeActivity.class);
            // Request code 1 is the one onActivityResult checks before reading the filter result.
            startActivityForResult(intent, 1);
        }
        else{
            item_select = super.onOptionsItemSelected(item);
        }
        return item_select;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the map child fragment with id map, which onActivityCreated
        // looks up.
        return inflater.inflate(R.layout.fragment_map_stand, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rolesSelectedList = new ArrayList<>();
        // These views are looked up in the hosting activity, not in this fragment's view, so the
        // activity layout must provide them.
        linearLayout = (LinearLayout) getActivity().findViewById(R.id.layoutFilterBubbles);
        imageButton = (ImageButton)  getActivity().findViewById(R.id.hideFiltersBubbles);
        linearLayout.setVisibility(View.GONE);
        recyclerSub = (RecyclerView)  getActivity().findViewById(R.id.listFilterBubbles);
        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManager);
        attendees = new ArrayList<>();
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then googleMapAttendee stays null.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handlers exist here because onResume, which always precedes onPause, calls
        // calcLimits and calcZoom.
        handlerLimit.removeCallbacks(runnableLimit);
        handlerZoom.removeCallbacks(runnableZoom);

        mapVisited = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts the polling runnables again. showAttendees also starts them; each
        // start first removes the loop it replaces, so one loop of each kind runs until onPause.
        calcLimits();
        calcZoom();
    }

    private List<Position> readPositionsJson(InputStream in) throws IOException {
        // Closing the reader also closes the wrapped stream, so the input is released even when
        // parsing throws.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readPositionsArray(reader);
        } finally {
            reader.close();
        }
    }

    private List<Position> readPositionsArray(JsonReader reader) throws IOException {
        List<Position> positions = new ArrayList<Position>();

        reader.beginArray();
        while (reader.hasNext()) {
            positions.add(readPosition(reader));
        }
        reader.endArray();
        return positions;
    }

    /**
     * Missing keys default to 0 and unknown keys are skipped; for example
     * {"id":3,"x":420,"y":310,"z":1} gives Position(3, 420, 310).
     */
    private Position readPosition(JsonReader reader) throws IOException {
        int id = 0;
        int x = 0;
        int y = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Position(id, x, y);
    }

    private List<Range> readRangesJson(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readRangesArray(reader);
        } finally {
            reader.close();
        }
    }

    private List<Range> readRangesArray(JsonReader reader) throws IOException {
        List<Range> ranges = new ArrayList<Range>();

        reader.beginArray();
        while (reader.hasNext()) {
            ranges.add(readRange(reader));
        }
        reader.endArray();
        return ranges;
    }

    /**
     * Same handling as readPosition: {"id":2,"size":40,"max_attendees":80} gives Range(2, 40, 80),
     * and a missing key stays 0.
     */
    private Range readRange(JsonReader reader) throws IOException {
        int id = 0;
        int size = 0;
        int maxAttendees = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "size":
                    size = reader.nextInt();
                    break;
                case "max_attendees":
                    maxAttendees = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new Range(id, size, maxAttendees);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored first, because showAttendees and every later draw use this field.
        googleMapAttendee = googleMap;

        showAttendees();
    }

    public void showAttendees() {

        if (googleMapAttendee != null) {

            googleMapAttendee.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Overlays are checked in the order their tasks finished; the first whose
                    // bounds contain the tap opens its attendee, and the loop stops there.
                    for (int i = 0; i < groundOverlays.size(); i++) {
                        if (groundOverlays.get(i).getBounds().contains(latLng)) {
                            try {
                                // Each overlay keeps the id of the attendee it was drawn for.
                                int idUser = groundOverlayIds.get(i);

                                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);

                                intent.putExtra("idAttendee", idUser);
                                intent.putExtra("map",1);
                                startActivity(intent);
                                break;
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Checked even after an attendee was hit; midleBubble is null until the centre
                    // image has loaded, and the exception this raises is swallowed.
                    try {
                        if (midleBubble.getBounds().contains(latLng)) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(meetmap.getWeb()));
                            startActivity(browserIntent);
                        }
                    } catch (Exception e) {
                    }
                }

            });

            // Zoom 7 equals minZoom, so calcZoom accepts this starting zoom.
            googleMapAttendee.moveCamera(CameraUpdateFactory.newLatLngZoom(BOUNDS, minZoom));

            // With no base tiles, the ground overlays are the only thing drawn.
            googleMapAttendee.setMapType(GoogleMap.MAP_TYPE_NONE);

            googleMapAttendee.getUiSettings().setCompassEnabled(false);
            // Only scroll and zoom gestures stay on, and both are bounded by the polling loops.
            googleMapAttendee.getUiSettings().setRotateGesturesEnabled(false);
            googleMapAttendee.getUiSettings().setScrollGesturesEnabled(true);

            googleMapAttendee.getUiSettings().setTiltGesturesEnabled(false);
            googleMapAttendee.getUiSettings().setZoomControlsEnabled(false);
            googleMapAttendee.getUiSettings().setZoomGesturesEnabled(true);

        }
        // On an IOException the list that failed stays empty; with no ranges, personWidth keeps
        // its previous value.
        positions = new ArrayList<>();
        ranges = new ArrayList<>();
        allAttendees = new ArrayList<>();
        try {
            inputForPositions = getActivity().getAssets().open("positions.json");
            inputForRanges = getActivity().getAssets().open("ranges.json");
            positions = readPositionsJson(inputForPositions);
            ranges = readRangesJson(inputForRanges);
            inputForPositions.close();
            inputForRanges.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        database = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();

        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();

        allAttendees.clear();
        allAttendees.addAll(attendeeDAOImplem.onlyAttendees(database));


        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        // The meetmap for the event id read from preferences; addBackground and addMiddleBubble
        // dereference it on every draw.
        meetmap = meetmapDAOImplem.selectMeetmapById(database,EVENT_INT);

        AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 1);
        accesPage.addInteraction();

        // The bubble size is chosen from the unfiltered attendee count.
        calculateBubblesSizeRanges(allAttendees.size());

        calcLimits();
        calcZoom();

        clickButtonRoles();
        addAllAttendees(allAttendees);
    }

    public void addAllAttendees(ArrayList<Attendee> allAttendees) {

        // The lists and the map are cleared before drawRound is incremented, so tasks still
        // running from an earlier draw add nothing. Clearing the map also removes the background
        // and centre bubble, which is why both are requested again here.
        groundOverlays.clear();
        groundOverlayIds.clear();
        googleMapAttendee.clear();
        drawRound++;

        // Submitted before the bubbles, so with AsyncTask's default serial executor the background
        // is added to the map first.
        addBackground();

        addMiddleBubble();


        for (int i = 0; i < allAttendees.size(); i++) {

            // At most 150 attendees are drawn, one per entry in positions.json. This assumes the
            // file holds at least 150 positions, or as many as there are attendees. The same cap
            // of 150 is applied in calculateBubblesSizeRanges.
            if(i<150) {
                Position position = positions.get(i);
                Attendee attendee = allAttendees.get(i);

                try {
                    // Parameter order is image URL, y, x, id; the task uses y as latitude and x as
                    // longitude. With x=420, y=310 and personWidth 40, the centre is (3.10, 4.20)
                    // and the bounds run from (2.90, 4.00) to (3.30, 4.40).
                    String[] myTaskParams = {attendee.getImg(),
                            String.valueOf(position.getY()),
                            String.valueOf(position.getX()),
                            String.valueOf(attendee.getId())};
                    new AddAllAttendeesTask().execute(myTaskParams);
                } catch (Exception e) {
                    Log.d("Error load atendees : ",e.getMessage());
                }
            }
        }
    }

    public void addMiddleBubble() {

        // With an empty logo no task runs, and midleBubble keeps whatever the last loaded logo
        // set.
        if(!meetmap.getLogo_ball().equals("")) {
            String[] myTaskParams = {meetmap.getLogo_ball()};
            new AddMiddleBubbleTask().execute(myTaskParams);
        }
    }

    /**
     * The task draws the bundled bg_meetmap resource over fixed bounds.
     */
    private void addBackground() {
        String[] myTaskParams = {meetmap.getBackground()};

        new AddBackgroundBubbleTask().execute(myTaskParams);

    }

    /**
     * Builds one attendee bubble off the main thread, since Picasso's get() blocks while loading.
     */
    private class AddAllAttendeesTask extends AsyncTask<String, String, GroundOverlayOptions> {

        private int idAttendee;
        /**
         * Captured on the main thread when the task is created, so it records the draw that
         * launched it.
         */
        private final int round = drawRound;

        @Override
        protected GroundOverlayOptions doInBackground(String... urls) {

            idAttendee = Integer.parseInt(urls[3]);

            LatLng southWest = new LatLng(Float.parseFloat(urls[1])/100f - (personWidth)/200f, Float.parseFloat(urls[2])/100f - (personWidth)/200f);
            LatLng northEast = new LatLng(Float.parseFloat(urls[1])/100f + (personWidth)/200f, Float.parseFloat(urls[2])/100f + (personWidth)/200f);
            LatLngBounds latLngBounds = new LatLngBounds(southWest, northEast);

            // Widen the stored extremes with this bubble's corners.
            if(southWest.latitude>maxTop) {
                maxTop = southWest.latitude;
            }
            if(northEast.latitude<maxBot) {
                maxBot = northEast.latitude;
            }

            if(southWest.longitude>maxRight) {
                maxRight = southWest.longitude;
            }
            if(northEast.longitude<maxLeft) {
                maxLeft = northEast.longitude;
            }


            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
            try {
                BitmapDescriptor bitmapDescriptor;
                // An empty image URL falls back to the bundled avatar; a null bitmap or a load
                // error returns null, so that attendee gets no bubble and cannot be tapped.
                if(!urls[0].equals("")) {
                    Bitmap bitmap = Picasso.with(getActivity())
                            .load(urls[0])
                            .transform(new RoundedBitmap.BitmapTransform())
                            .get();
                    if (bitmap == null) return null;
                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                }
                else {
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_flat_avatar);
                }
                groundOverlayOptions.image(bitmapDescriptor);


            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            groundOverlayOptions.positionFromBounds(latLngBounds);

            return groundOverlayOptions;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            // The overlay and its id are appended together so equal indexes keep matching in the
            // click listener; results from an older draw are dropped.
            if (groundOverlayOptions != null && round == drawRound) {

                try {
                    GroundOverlay imageOverlay = googleMapAttendee.addGroundOverlay(groundOverlayOptions);

                    if (imageOverlay != null) {
                        groundOverlays.add(imageOverlay);
                        groundOverlayIds.add(idAttendee);
                    }
                }catch (Exception e){

                }
            }
        }
    }

    private class AddMiddleBubbleTask extends AsyncTask<String, String, GroundOverlayOptions> {

        /**
         * Records the draw that launched this task, as in AddAllAttendeesTask.
         */
        private final int round = drawRound;

        @Override
        protected GroundOverlayOptions doInBackground(String... urls) {

            Bitmap bitmap=null;
            if(!urls[0].equals("")) {
                try {
                    bitmap = Picasso.with(getActivity())
                            .load(urls[0])
                            .transform(new RoundedBitmap.BitmapTransform())
                            .get();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the download fails there is no centre bubble. The centre bubble uses the fixed
                // latLngBoundsBubble square, whose centre is also the anchor for calcLimits.
                if (bitmap == null) return null;
                // Assigned from the background thread; the click listener reads it to detect taps
                // on the logo.
                midleBubble = new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .positionFromBounds(latLngBoundsBubble);
                return midleBubble;
            }else return null;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            // Added only if no newer draw has started since the task was created.
            if (groundOverlayOptions != null && round == drawRound) {
                googleMapAttendee.addGroundOverlay(groundOverlayOptions);
            }

        }
    }

    private class AddBackgroundBubbleTask extends AsyncTask<String, String, GroundOverlayOptions> {

        private final int round = drawRound;

        @Override
        protected GroundOverlayOptions doInBackground(String... urls) {

            // Fixed background bounds, latitude -5.9 to 12.6 and longitude -4.5 to 14, enclosing
            // the bubble area.
            LatLng southWest = new LatLng(-5.9f, -4.5);
            LatLng northEast = new LatLng( 12.6f,  14); 	 //bounds.northeast
            LatLngBounds bounds = new LatLngBounds(southWest, northEast);


            GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromResource(R.mipmap.bg_meetmap)).positionFromBounds(bounds);

            return groundOverlayOptions;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            if (groundOverlayOptions != null && round == drawRound) {
                googleMapAttendee.addGroundOverlay(groundOverlayOptions);
            }

        }
    }

    // Keeps the camera from drifting too far from the central bubble
    private void calcLimits() {
        // The old runnable is removed before the handler is replaced; otherwise the previous loop
        // would keep rescheduling itself through the old handler.
        if (handlerLimit != null) handlerLimit.removeCallbacks(runnableLimit);
        handlerLimit = new Handler();
        handlerLimit.postDelayed(runnableLimit = new Runnable() {
            @Override
            public void run() {
                try {
                    // Distances from the centre bubble at (3.2, 4.55): a camera at (6.5, 4.55) is
                    // 3.3 away in latitude, more than 3, so it is moved back; one at (3.2, 8.0) is
                    // 3.45 away in longitude, within 4, so it becomes the new currCamera.
                    double latitudeDiff = Math.abs(latLngBoundsBubble.getCenter().latitude - googleMapAttendee.getCameraPosition().target.latitude);
                    double longitudeDiff = Math.abs(latLngBoundsBubble.getCenter().longitude - googleMapAttendee.getCameraPosition().target.longitude);

                    if (latitudeDiff > 3 || longitudeDiff > 4) {
                        // newLatLng moves only the target and keeps the current zoom.
                        googleMapAttendee.moveCamera(CameraUpdateFactory.newLatLng(currCamera));
                    } else {
                        currCamera = googleMapAttendee.getCameraPosition().target;
                    }
                } catch (Exception e) {
                }

                // Reschedules itself every timeScroll ms until onPause or the next calcLimits
                // removes it.
                handlerLimit.postDelayed(this, timeScroll);
            }
        }, timeScroll);
    }

    // Keeps the zoom level between minZoom and maxZoom
    private void calcZoom() {
        if (handlerZoom != null) handlerZoom.removeCallbacks(runnableZoom);
        handlerZoom = new Handler();
        handlerZoom.postDelayed(runnableZoom = new Runnable() {
            @Override
            public void run() {
                // The zoom is kept between 7 and 9 by snapping back to the last in-range zoom.
                // Until onMapReady has delivered the map there is nothing to check.
                if (googleMapAttendee != null) {
                    // For example, a zoom of 9.4 is above 9, so the camera returns to the last
                    // accepted zoom, such as 8.7.
                    if (googleMapAttendee.getCameraPosition().zoom > maxZoom || googleMapAttendee.getCameraPosition().zoom < minZoom) {
                        googleMapAttendee.moveCamera(CameraUpdateFactory.zoomTo(currZoom));
                    } else {
                        currZoom = googleMapAttendee.getCameraPosition().zoom;
                    }
                }

                handlerZoom.postDelayed(this, timeScroll);
            }
        }, timeScroll);
    }

    /**
     * Walks ranges in file order, taking each range's size, and stops at the first whose
     * max_attendees exceeds the count; if none does, the last range's size remains. With ranges
     * (60, 20), (40, 80), (25, 151) and 50 attendees, 50 < 20 fails and 50 < 80 holds, so the size
     * is 40. With no ranges the size is unchanged.
     */
    private void calculateBubblesSizeRanges(int totalAttendees) {

        if (totalAttendees > 150) {
            totalAttendees = 150;
        }

        for (int i = 0; i < ranges.size(); i++) {
            personWidth = ranges.get(i).getSize();
            personHeight = ranges.get(i).getSize();

            if (totalAttendees < ranges.get(i).getMaxAttendees()) {
                break;
            }
        }
    }

    private void clickButtonRoles() {
        // Clears the role filter: hides the filter strip, reloads every attendee from the
        // database, keeps those with sponsor and exhibitor both 0, resizes and redraws.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout.setVisibility(View.GONE);
                // allAttendees receives the full database list, while the draw below uses only the
                // filtered attendees.
                allAttendees = attendeeDAOImplem.onlyAttendees(database);
                attendees = new ArrayList<>();
                for (Attendee attendee : allAttendees) {
                    if (attendee.getSponsor() == 0 && attendee.getExhibitor() == 0) {
                        attendees.add(attendee);
                    }
                }
                calculateBubblesSizeRanges(attendees.size());

                addAllAttendees(attendees);

                // Zeroed so the selection held in FilterAttendeeActivity's static fields agrees
                // with the unfiltered list just drawn.
                FilterAttendeeActivity.rolePosition = 0;
                FilterAttendeeActivity.suggestedSelectedFinal = false;

                for (int i = 0; i < FilterAttendeeActivity.subrolesPosition.length; i++) {
                    FilterAttendeeActivity.subrolesPosition[i] = 0;
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The filtered list is read from a static field of MapNorralixActivity, not from
                // the intent. Only the selected roles travel in the extras.
                final ArrayList<Attendee> finalAttendees = MapNorralixActivity.att_filter;
                // Assumes the extra is present; it is cast without a type check.
                final ArrayList<Roles> finalRoles = (ArrayList<Roles>) data.getSerializableExtra("allRoles");

                // The sponsor and exhibitor filter is applied again to the returned list.
                attendees.clear();
                for (Attendee attendee : finalAttendees) {
                    if (attendee.getSponsor() == 0 && attendee.getExhibitor() == 0) {
                        attendees.add(attendee);
                    }
                }

                // allAttendees ends up with the same contents as attendees, and this is the list
                // that is drawn.
                allAttendees.clear();
                allAttendees.addAll(attendees);

                rolesSelectedList.clear();

                rolesSelectedList.addAll(finalRoles);

                // An empty role list hides the strip; otherwise a new adapter is built on each
                // result.
                if (finalRoles.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    subrolesFilterAdapter = new RolesSelectedAdapter(rolesSelectedList, getActivity());
                    recyclerSub.setAdapter(subrolesFilterAdapter);
                }

                // The size tier follows the filtered count, so fewer attendees can give larger
                // bubbles.
                calculateBubblesSizeRanges(attendees.size());

                addAllAttendees(allAttendees);

            }
        }


    }
}
