/*
 * Lets the user narrow the attendee list by one role, one value per subrole group and a sort mode,
 * then hands the result back to the map screen. Roles and attendees come from the local database,
 * and the subrole groups are copied from SplashScreenActivity. Applying the filter from the menu
 * runs getSpiners, which fills MapNorralixActivity.att_filter and returns the picked roles as the
 * result. It also posts a log of the filter to the server and closes. The static fields keep the
 * role, subrole and sort choices between openings, so the screen reopens as the user left it.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.adapter.SubrolesFilterAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.RolesDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.model.Sort.SortOrder;
import com.norralix.aiww2017.model.Sort.SortScore;
import com.norralix.aiww2017.model.Subrole;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for picking a role, one value per subrole group and a sort mode; the filtered attendees
 * go into MapNorralixActivity.att_filter and the picked roles come back as the "allRoles" result.
 */
public class FilterAttendeeActivity extends AppCompatActivity {

    private Spinner spinnerRol;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;
    private RolesDAOImplem rolesDAOImplem;
    private AttendeeDAOImplem attendeeDAOImplem;
    private ListView listViewSubrole;
    private SubrolesFilterAdapter subrolesAdapter;
    /**
     * attendeesFilter holds the role match, finalAttendees the subrole match that is published;
     * allAttendees is loaded once in onCreate.
     */
    private ArrayList<Attendee> attendeesFilter, allAttendees,finalAttendees;
    private ArrayList<Subrole> subroleArrayList;
    private Button buttonSuggest, buttonLast;
    /**
     * Sort picked on screen but not yet applied; suggestedSelectedFinal is the sort last applied,
     * copied here in onCreate and back in getSpiners.
     */
    public static boolean suggestedSelected = false;
    public static boolean suggestedSelectedFinal = false;
    private int EVENT_INT;
    private String tokenShared;
    private String REGISTER_URL = "https://events-api.example/api/index.php";
    private int roleSelected, totalAttendee = 0;
    /**
     * Sized once when the class loads, from the subrole groups SplashScreenActivity holds at that
     * moment; entry i is the spinner position for subrole group i, kept static so the choice
     * survives reopening.
     */
    public static int[] subrolesPosition = new int[SplashScreenActivity.subroleArrayList.size()];
    public static int rolePosition;
    /**
     * Rebuilt from scratch on each apply and read later by addInteraccion when the log request is
     * sent.
     */
    private String filterSelected = "", filterSelectedStrings = "";
    /**
     * Ids of the chosen subroles, matched as strings against each attendee's subrole list.
     */
    private ArrayList<String> arrayListIdSubroles;
    private ArrayList<Roles> rolesArrayList;
    private ArrayList<Roles> rolesSelectedList;
    private boolean  existRoles = true, existSubroles = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_attendee);

        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        // An empty token is sent with the log request if none was stored.
        tokenShared = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE).getString("token", "");
        EVENT_INT = PreferencesNorralix.getIdEvent(this);

        buttonSuggest = (Button)findViewById(R.id.buttonSuggest);
        buttonLast = (Button)findViewById(R.id.buttonLast);

        spinnerRol = (Spinner) findViewById(R.id.filterRol);
        // The white tint keeps the spinner arrow visible on the colored background.
        spinnerRol.getBackground().setColorFilter(getResources().getColor(R.color.blanco), PorterDuff.Mode.SRC_ATOP);

        // The buttons show the last applied sort, and that is also the sort applied unless another
        // button is tapped.
        suggestedSelected = suggestedSelectedFinal;
        if(suggestedSelectedFinal){
            buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        }else {
            buttonLast.setTextColor(getResources().getColor(R.color.blanco));
            buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
            buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
            buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lastest_white,0,0,0);
        }

        listViewSubrole = (ListView) findViewById(R.id.filterSubroles);
        attendeesFilter = new ArrayList<>();
        allAttendees = new ArrayList<>();
        arrayListIdSubroles = new ArrayList<>();
        finalAttendees = new ArrayList<>();
        rolesSelectedList = new ArrayList<>();

        daoFactory = new DAOFactory();
        eventDatabase = EventDatabase.getInstance(this);
        rolesDAOImplem = daoFactory.createRolesDAO();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        rolesArrayList = rolesDAOImplem.select(eventDatabase);
        allAttendees = attendeeDAOImplem.onlyAttendees(eventDatabase);
        // Data Sort Rol Spin
        String datos[] = new String[rolesArrayList.size()+1];

        datos[0] = "Choose Role ...";
        for (int j = 0; j<rolesArrayList.size();j++){
            datos[j+1] = rolesArrayList.get(j).getName();
        }

        ArrayAdapter <String> adaptador =
                new ArrayAdapter<>(this, R.layout.item_spinner_filter, datos);

        adaptador.setDropDownViewResource(R.layout.item_spinner_filter_content);
        spinnerRol.setAdapter(adaptador);

        subroleArrayList = new ArrayList<>();

        // Data Sort Rol Subrol
        subroleArrayList.addAll(SplashScreenActivity.subroleArrayList);
        subrolesAdapter = new SubrolesFilterAdapter(FilterAttendeeActivity.this,subroleArrayList, R.layout.item_listview_subroles);
        listViewSubrole.setAdapter(subrolesAdapter);

        // Restores the role chosen at the last apply; rolePosition starts at 0, the placeholder.
        spinnerRol.setSelection(rolePosition);

        // Restore the subrole spinner selections once the list items exist
        Handler handler=new Handler();
        // The subrole rows are not inflated yet when onCreate runs, so the saved positions are set
        // 50 ms later; only rows on screen then (getChildCount) get one, and child i shows group
        // first visible position + i.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < listViewSubrole.getChildCount();i++){
                    Spinner spinner = (Spinner) listViewSubrole.getChildAt(i).findViewById(R.id.filterRolItem);
                    spinner.setSelection(subrolesPosition[listViewSubrole.getFirstVisiblePosition() + i]);
                }

            }
        }, 50);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter_attendee, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean navigate;
        int id = item.getItemId();
        // Back closes without applying, so att_filter, the result and the applied sort are left as
        // they were.
        if (id == android.R.id.home) {
            finish();
            navigate = true;
        } else {
            if (id == R.id.filter_attendee) {
                // Applying finishes the activity, then the item still goes to the default handler.
                getSpiners();
            }
            navigate = super.onOptionsItemSelected(item);
        }
        return navigate;
    }

    /**
     * Only marks the suggested sort as pending; nothing is filtered until the filter menu item is
     * tapped.
     */
    public void suggestes(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_white,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_time,0,0,0);
        suggestedSelected = true;
    }

    /**
     * Only marks the latest sort as pending, the counterpart of suggestes.
     */
    public void lastest(View view) {
        buttonLast.setTextColor(getResources().getColor(R.color.blanco));
        buttonSuggest.setTextColor(getResources().getColor(R.color.color_text_sort));
        buttonSuggest.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_suggested_gray,0,0,0);
        buttonLast.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lastest_white,0,0,0);
        suggestedSelected = false;
    }

    /**
     * Builds the filter, writes it to MapNorralixActivity.att_filter and to the result, logs it
     * and closes. filterSelected holds ids and filterSelectedStrings holds names, both
     * ';'-separated and led by "S" or "L" for the sort; for example, with no role and subrole id 7
     * the id string is "L;;7".
     */
    public void getSpiners(){
        filterSelected = "";
        filterSelectedStrings = "";

        // The leading letter records the pending sort, the same one used to order the results
        // further down.
        if(suggestedSelected){
            filterSelected+="S;";
            filterSelectedStrings +="S;";
        }else {
            filterSelected+="L;";
            filterSelectedStrings +="L;";
        }
        attendeesFilter.clear();
        String normalRole = (String) spinnerRol.getSelectedItem();
        int idNormalRole = spinnerRol.getSelectedItemPosition();
        // Saved so that onCreate can restore this role the next time the screen opens.
        rolePosition = spinnerRol.getSelectedItemPosition();

        ArrayList<Roles> rolesArrayList = rolesDAOImplem.select(eventDatabase);

        // The spinner gives only a name, so the id is found by a name match; if two roles share a
        // name, the last one sets roleSelected and both are added to rolesSelectedList.
        for (Roles rol: rolesArrayList){
            if(rol.getName().equals(normalRole)){
                roleSelected = rol.getId();
                rolesSelectedList.add(rol);
            }
        }

        // The placeholder leaves the role slot empty, so the strings read "L;;" before any
        // subrole.
        if(spinnerRol.getSelectedItemPosition() == 0){
            existRoles = false;
            filterSelected+=";";
            filterSelectedStrings +=";";
        }else {
            filterSelected += roleSelected+";";
            filterSelectedStrings +=normalRole+";";
        }

        List<String> arraySubroles = new ArrayList<>();
        // Reads only the rows the ListView has as children; child i shows subrole group
        // first visible position + i.
        for (int i = 0; i < listViewSubrole.getChildCount();i++){
            View listItem = listViewSubrole.getChildAt(i);
            Spinner spinner = (Spinner) listItem.findViewById(R.id.filterRolItem);
            int group = listViewSubrole.getFirstVisiblePosition() + i;
            subrolesPosition[group] = spinner.getSelectedItemPosition();
            // Position 0 in a subrole spinner means no choice for that group, so that group adds
            // nothing to either string.
            if (spinner.getSelectedItemPosition() != 0){
                String selectedSubrole = (String) spinner.getSelectedItem();
                arraySubroles.add(selectedSubrole);
                filterSelectedStrings += selectedSubrole+";";

                // The chosen name is turned back into an id by searching its group; a name found
                // twice adds that id twice.
                for (Roles rol : SplashScreenActivity.subroleArrayList.get(group).getItems()){
                    if(rol.getName().equals(selectedSubrole)){
                        arrayListIdSubroles.add(String.valueOf(rol.getId()));
                        rolesSelectedList.add(rol);
                        filterSelected += String.valueOf(rol.getId())+";";
                    }
                }
            }
        }

        if(arraySubroles.size() == 0){
            existSubroles = false;
        }else {
            // At this point both strings end in ';' from the last subrole, so one character is cut
            // from each; for example "S;4;7;" becomes "S;4;7".
            if(filterSelected.substring(filterSelected.length() - 1).equals(";")){
                filterSelected = filterSelected.substring(0, filterSelected.length()-1);
                filterSelectedStrings = filterSelectedStrings.substring(0, filterSelectedStrings.length()-1);
            }
        }

        // With no role picked every attendee whose sponsor value is 0 qualifies; otherwise the
        // role id must match as well.
        if(idNormalRole == 0){
            for (Attendee att: allAttendees){
                if(att.getSponsor() == 0){
                    attendeesFilter.add(att);
                }
            }
        }else {
            for (Attendee att1: allAttendees){
                if(att1.getRole() == roleSelected && att1.getSponsor() == 0){
                    attendeesFilter.add(att1);
                }
            }
        }

        // An attendee is kept only when the number of matches equals the number of chosen ids. For
        // example, chosen ids "7" and "12" against subroles "[7,12]" become "7,12", then the array
        // ["7","12"]; that is two matches for two ids, so the attendee is kept.
        if(arrayListIdSubroles.size()!=0) {
            for (Attendee attendee: attendeesFilter){
                int totalComparationSpinners = arrayListIdSubroles.size();
                int totalComparationIdSubroles = 0;
                String rawSubrole = attendee.getSubroles().replace("[","");
                String rawSubrole2 = rawSubrole.replace("]","");
                String [] eachSubroles = rawSubrole2.trim().split(",");

                for(String subRole1 : arrayListIdSubroles){
                    for (String aSubrole : eachSubroles) {
                        if (subRole1.equals(aSubrole)) {
                            totalComparationIdSubroles++;
                        }
                    }
                }
                if(totalComparationSpinners == totalComparationIdSubroles){
                    finalAttendees.add(attendee);
                    totalAttendee++;
                }
            }
        } else {
            // With no subrole chosen, every role match passes.
            finalAttendees.addAll(attendeesFilter);
        }

        // S orders with SortScore and L with SortOrder.
        if(suggestedSelected){
            Collections.sort(finalAttendees, new SortScore());
        }else {
            Collections.sort(finalAttendees, new SortOrder());
        }

        Intent returnIntent = new Intent();
        // The picked roles and subroles go back to the caller under the key "allRoles".
        returnIntent.putExtra("allRoles", rolesSelectedList);
        setResult(Activity.RESULT_OK, returnIntent);

        // The map screen's shared list is replaced in place rather than swapped for a new list.
        MapNorralixActivity.att_filter.clear();
        MapNorralixActivity.att_filter.addAll(finalAttendees);
        // Only an applied filter fixes the sort that the buttons show next time.
        suggestedSelectedFinal = suggestedSelected;

        // Sent before finish; the request is queued on the shared Volley queue and does not hold
        // the screen open.
        addInteraccion();

        finish();
    }

    public void addInteraccion()
    {
        // Fire-and-forget: both the reply and any error are ignored, so a failed log never reaches
        // the user.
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
                // filterSelected and filterSelectedStrings are read when Volley builds the body,
                // so they hold the strings getSpiners built.
                Map<String,String> params = new HashMap<>();
                params.put("action","add_log_filter");
                params.put("event",String.valueOf(EVENT_INT));
                params.put("device","android");
                params.put("token",tokenShared);
                params.put("filter",filterSelected.trim());
                params.put("filter_text",filterSelectedStrings.trim());
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}
