/*
 * Lays out attendee photo bubbles on a fixed-size event map, with a logo bubble near its centre.
 * On activity creation it reads bubble coordinates and size thresholds from two JSON assets, loads
 * attendees from the local database and keeps at most 150 non-sponsors. It then picks one bubble
 * size from that count and places a circular image per attendee at the matching coordinate.
 * Results from the filter screen replace the drawn list, and the hide-filters button restores the
 * default list; both clear the map and redraw it. Bubble clicks go to the host activity through
 * OnBubbleClickedListener.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.adapter.RolesSelectedAdapter;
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
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetmapFragment extends Fragment implements View.OnClickListener{
    private InputStream inputForPositions;
    private InputStream inputForRanges;
    /**
     * One slot per bubble, read by index: attendee i is drawn at entry i, so the asset needs at
     * least as many entries as attendees shown (up to 150).
     */
    private List<Position> positions;
    /**
     * Size thresholds kept in file order; calculateBubblesSizeRanges depends on that order.
     */
    private List<Range> ranges;
    private FloatingActionButton buttonZoomIn;
    private FloatingActionButton buttonZoomOut;
    private FrameLayout layout;
    /**
     * Unscaled bubble size, overwritten by calculateBubblesSizeRanges before each redraw; stays 0
     * while ranges is empty.
     */
    private int personWidth = 0;
    private int personHeight = 0;
    private float initialRatio = 1f;
    private int totalRatio = 0;
    /**
     * Logo bubble size, in the same unscaled units as the JSON coordinates.
     */
    private final int MID_BUBBLE_WIDTH = 240;
    private final int MID_BUBBLE_HEIGHT = 240;
    private final int LAYOUT_WIDTH = 909;
    private final int LAYOUT_HEIGHT = 643;
    /**
     * Static scale for every size and margin, so it is shared by all instances; onActivityCreated
     * leaves it at 1f, so JSON values become raw pixels.
     */
    public static float ratio = 1f;
    /**
     * Host activity, set in onAttach; both click paths check it for null before use.
     */
    private OnBubbleClickedListener mCallback = null;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private DAOFactory daoFactory;
    /**
     * Full database list, static; onClick resolves a clicked bubble's view ID against it and
     * passes it on whole.
     */
    public static ArrayList<Attendee> allAttendees;
    /**
     * Subset currently drawn; onActivityResult clears and refills this same list instead of
     * replacing it.
     */
    public static ArrayList<Attendee> attendees;
    private Meetmap meetmap;
    /**
     * Counts attendees taken into the drawn list; each rebuild resets it before applying the cap
     * of 150.
     */
    private int totalAttendees = 0;
    private CircleImageView middleBubble;
    private EventDatabase database;
    private RelativeLayout parentLayout;
    private RecyclerView recyclerSub;//lista de filtros
    private RecyclerView.LayoutManager lManager;
    private RolesSelectedAdapter subrolesFilterAdapter;
    private LinearLayout linearLayout;
    private ImageButton imageButton;
    /**
     * Roles from the last filter result; it backs the adapter of the horizontal filter strip.
     */
    private ArrayList<Roles> rolesSelectedList;
    private RolesDAOImplem rolesDAOImplem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The container activity must implement the callback interface.
        // If not, the cast throws an exception
        mCallback = (OnBubbleClickedListener) context;
    }

    /**
     * Container Activity must implement this interface
     */
    public interface OnBubbleClickedListener {
        /**
         * The index refers to a position in the passed list, not to an attendee ID.
         */
        void onBubbleClicked(int index, ArrayList<Attendee> attendees);
        void onMidBubbleClicked(String web);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here; onActivityCreated later finds this layout's views through the
        // activity, once the fragment manager has attached it.
        return inflater.inflate(R.layout.fragment_meetmap,
                container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //Indicamos que el fragmento tiene su propio menú
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides and disables this item whenever the menu is prepared while this fragment is shown.
        menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.map_filtrar)
        {
            Intent intent = new Intent(getActivity(),FilterAttendeeActivity.class);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent,1);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private int EVENT_INT;
    private String tokenShared;
    private String REGISTER_URL = "https://events-api.example/api/index.php";

    /**
     * Posts an access record for the map page as a form request, ignoring both the response and
     * any error.
     */
    public void addInteraccion(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }

                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                //Adding parameters to request
                params.put("action", "add_access");
                params.put("page", "map");
                params.put("device", "android");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);

                //returning parameter
                return params;
            }
        };

        // Sent through the app-wide request queue held by VolleySingleton.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //Auth data
        SharedPreferences prefs =
                getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        // Token and event ID are stored first, as the meetmap lookup and addInteraccion both read
        // them.
        tokenShared = prefs.getString("token", "");
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        rolesSelectedList = new ArrayList<Roles>();

        // These lookups go through the activity, so they need the fragment layout to be in the
        // activity's view hierarchy by now.
        parentLayout = (RelativeLayout)getActivity().findViewById(R.id.parentLayoutMap);

        linearLayout = (LinearLayout)getActivity().findViewById(R.id.layoutFilterBubbles);

        imageButton = (ImageButton)getActivity().findViewById(R.id.hideFiltersBubbles);

        // The filter strip stays hidden until a filter result with at least one role comes back.
        linearLayout.setVisibility(View.GONE);

        recyclerSub = (RecyclerView) getActivity().findViewById(R.id.listFilterBubbles);

        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManager);

        database = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        //Get all attendees from database
        allAttendees = attendeeDAOImplem.select(database);
        attendees = new ArrayList<Attendee>();
        // Keeps non-sponsors until 150 are taken, then stops without looking at the rest; with 200
        // non-sponsors, only the first 150 are drawn.
        for(Attendee a : allAttendees){
            //Filtramos los sponsors
            if(a.getSponsor() == 0){
                if(totalAttendees < 150){
                    //We are getting only those who are not sponsors, at most 150, in order not to overload the map
                    attendees.add(a);
                    totalAttendees++;
                }
                else{
                    break;
                }
            }
        }

        //Get meetmap from database
        meetmap = meetmapDAOImplem.selectMeetmapById(database, EVENT_INT);

        //Calculate ratio
        ratio = getActivity().getResources().getDisplayMetrics().density;
        initialRatio = getActivity().getResources().getDisplayMetrics().density;
        ratio = 1f;

        try {
            inputForPositions = getActivity().getAssets().open("positions.json");
            inputForRanges = getActivity().getAssets().open("ranges.json");
        } catch (IOException e) {
            // handle exception
            e.printStackTrace();
        }

        //Read jsons for positions and ranges from assets
        try {
            // Both lists must be parsed before the size calculation and the first draw below,
            // which index into them.
            positions = readPositionsJson(inputForPositions);
            ranges = readRangesJson(inputForRanges);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Get FrameLayout from View
        layout = (FrameLayout) getActivity().findViewById(R.id.meetmapLayout);

        //Calculate which is the range of bubbles size depending how many bubbles do we have
        calculateBubblesSizeRanges(attendees.size());

        //Add all attendees to the map
        addAllAttendees(attendees);

        // Restores the default view: it hides the filter strip and rebuilds the list exactly as on
        // first load. It then redraws and zeroes the filter screen's static selection fields.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout.setVisibility(View.GONE);
                // Removes every bubble, the logo bubble included; addAllAttendees adds them all
                // back.
                layout.removeAllViewsInLayout();

                allAttendees = attendeeDAOImplem.select(database);
                attendees = new ArrayList<Attendee>();
                // Reset so the cap of 150 counts from zero again.
                totalAttendees = 0;
                for(Attendee a : allAttendees){
                    if(a.getSponsor() == 0){
                        if(totalAttendees < 150){
                            attendees.add(a);
                            totalAttendees++;
                        }
                        else{
                            break;
                        }
                    }
                }
                calculateBubblesSizeRanges(attendees.size());
                addAllAttendees(attendees);
                FilterAttendeeActivity.rolePosition = 0;
                FilterAttendeeActivity.suggestedSelectedFinal = false;
                for(int i = 0; i<FilterAttendeeActivity.subrolesPosition.length;i++){
                    FilterAttendeeActivity.subrolesPosition[i] = 0;
                }
            }
        });

    }

    /**
     * Adds one bubble per attendee, using attendee i with position i and the role colour for the
     * border. Picasso loads the photos after the views are placed. The logo bubble is added last,
     * so FrameLayout draws it above any attendee bubble it overlaps.
     */
    public void addAllAttendees(ArrayList<Attendee> attendees){
        for(int i = 0; i < attendees.size(); i++){
            //Get position from position list
            Position position = positions.get(i);
            Attendee attendee = attendees.get(i);

            // One database lookup per attendee, so a full map costs up to 150 role queries.
            Roles role = rolesDAOImplem.selectRole(database,attendee.getRole());

            //Create new CircleImageView
            CircleImageView attendeImage = new CircleImageView(getActivity());
            // Any exception here, such as a null role or an unparsable colour string, leaves the
            // view's default border colour.
            try {
                attendeImage.setBorderColor(Color.parseColor(role.getColor()));
            } catch (Exception e) {
                //Do nothing
            }
            attendeImage.setBorderWidth(1);
            // The view ID is the attendee ID, which is how onClick maps a tap back to an attendee.
            attendeImage.setId(attendee.getId());
            attendeImage.setOnClickListener(this);

            //Transform image from attendee
            Picasso.with(getActivity()).load(attendee.getImg()).transform(new RoundedBitmap.BitmapTransform()).into(attendeImage);

            // Bubble size comes from the range chosen by calculateBubblesSizeRanges, which must
            // run before this method for the current attendee count.
            FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams(Math.round(personWidth * ratio), Math.round(personHeight * ratio));
            // With ratio 1 and a position of (100, 40), the bubble's top-left corner sits 100 px
            // right and 40 px down.
            parameters.leftMargin = (int) (position.getX() * ratio);
            parameters.topMargin = (int) (position.getY() * ratio);

            layout.addView(attendeImage,parameters);
        }

        middleBubble  = new CircleImageView(getActivity());
        Picasso.with(getActivity()).load(meetmap.getLogo()).into(middleBubble);
        middleBubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(mCallback != null){
                    mCallback.onMidBubbleClicked(meetmap.getWeb());
                }
            }
        });

        FrameLayout.LayoutParams parameters = new FrameLayout.LayoutParams((int) (MID_BUBBLE_WIDTH * ratio), (int) (MID_BUBBLE_HEIGHT * ratio));
        // With ratio 1 the logo spans 355–595 horizontally and 220–460 vertically, centred at
        // (475, 340).
        parameters.leftMargin = (int) (355f * ratio);
        parameters.topMargin = (int) (220f * ratio);

        layout.addView(middleBubble,parameters);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if the request code is same as what is passed  here it is 1
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            //Obtener las listas de Attendees y de Roles
            ArrayList<Attendee> finalAttendees = MapNorralixActivity.att_filter;
            // Attendees come from a static field on MapNorralixActivity, and roles from the
            // returned intent, which must be non-null when the result is OK.
            ArrayList<Roles> finalRoles = (ArrayList<Roles>) data.getSerializableExtra("allRoles");
            // With no roles chosen, sponsors are dropped as on first load; with roles chosen,
            // sponsors are kept. Both cases cap the list at 150.
            if(finalRoles.size() == 0){
                totalAttendees = 0;
                attendees.clear();
                for(Attendee a : finalAttendees){
                    if(a.getSponsor() == 0){
                        if(totalAttendees < 150){
                            attendees.add(a);
                            totalAttendees++;
                        }
                        else{
                            break;
                        }
                    }
                }
            }
            else{
                totalAttendees = 0;
                attendees.clear();
                for(Attendee a : finalAttendees){
                    if(totalAttendees < 150){
                        attendees.add(a);
                        totalAttendees++;
                    }
                    else{
                        break;
                    }
                }
            }

            // Copied into the list the adapter holds, so the adapter always shows the latest
            // roles.
            rolesSelectedList.clear();
            rolesSelectedList.addAll(finalRoles);

            if(finalRoles.size() == 0){
                linearLayout.setVisibility(View.GONE);
            }
            else{
                linearLayout.setVisibility(View.VISIBLE);
                // A new adapter is built per result rather than notifying the old one.
                subrolesFilterAdapter = new RolesSelectedAdapter(rolesSelectedList,getActivity());
                recyclerSub.setAdapter(subrolesFilterAdapter);
            }

            // Clear, then size, then draw; sizing before drawing is what lets the new count set
            // the bubble size.
            layout.removeAllViewsInLayout();

            calculateBubblesSizeRanges(attendees.size());

            addAllAttendees(attendees);
        }
    }

    @Override
    public void onClick(View view) {
        // Looks the view ID up in allAttendees, not in the drawn subset; the last match wins. An
        // ID with no match leaves the index at 0, the first attendee. The logo bubble has its own
        // listener and never reaches here.
        int attendeeId = view.getId();
        int indexAttendee = 0;
        for(int i = 0; i < allAttendees.size(); i++){
            if(allAttendees.get(i).getId() == attendeeId){
                indexAttendee = i;
            }
        }

        //Comprobamos que mCallback no sea null
        if(mCallback != null){
            //Le pasamos la posición del asistente que se ha clicado
            //Y la lista de asistentes completa
            mCallback.onBubbleClicked(indexAttendee,allAttendees);
        }
    }

    /**
     * Closing the reader in finally also closes the asset stream, even when parsing fails.
     */
    private List<Position> readPositionsJson(InputStream inputForPositions) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(inputForPositions, "UTF-8"));
        try {
            return readPositionsArray(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Expects a top-level JSON array of objects, one Position per object, in file order.
     */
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
     * Unknown keys are skipped, and missing ones leave the coordinate or ID at 0.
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

    private List<Range> readRangesJson(InputStream inputForRanges) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(inputForRanges, "UTF-8"));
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
     * Missing keys default to 0. A range with max_attendees 0 never matches in
     * calculateBubblesSizeRanges, so it only sets the size when no later range applies.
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

    /**
     * Each range, in order, overwrites the size, and the loop stops at the first range whose
     * max_attendees exceeds the count. The result is that range's size, or the last range's size
     * if none exceeds it. Example with ranges (size 80, max 50), (60, 100), (40, 151) and 120
     * attendees: 120 is not below 50 or 100 but is below 151, so bubbles are 40 by 40. The
     * parameter shadows the field of the same name.
     */
    private void calculateBubblesSizeRanges(int totalAttendees){
        for(int x = 0; x < ranges.size(); x++){
            personWidth = ranges.get(x).getSize();
            personHeight = ranges.get(x).getSize();
            if(totalAttendees < ranges.get(x).getMaxAttendees()) {
                break;
            }
        }
    }
}
