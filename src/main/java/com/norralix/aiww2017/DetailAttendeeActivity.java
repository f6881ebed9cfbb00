/*
 * Pages through attendee detail fragments in a ViewPager. onCreate picks a source list from the
 * intent extras: the explore or map screens' static lists, delegates, a serialized list, or all
 * attendees. It then finds the start position and pads the list at both ends so swiping wraps
 * around. One DetailAttendeeFragment is built per entry. Each page selected by swiping sets the
 * title and posts an "add_interaction" request for the attendee shown. viewPagerDetail,
 * arrayListLead and currentPage are static, so they outlive the instance and are visible to other
 * classes.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailAttendeeActivity extends AppCompatActivity {

    public static ViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;
    /**
     * Rebuilt in every onCreate; after padding it holds two more entries than the source list.
     */
    public static ArrayList<Attendee> arrayListLead;
    private int indexAttendee;
    private int idAttendee;
    public static int currentPage;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private Attendee attendee;

    private LinearLayout linearLayoutDetail;

    private SharedPreferences preferences;
    private String tokenShared;
    private String REGISTER_URL = "https://api.events.example/api/index.php";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_attendee);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        arrayListLead = new ArrayList<>();

        // The checks run in order, so when several extras are present the first match decides the
        // source.
        if(getIntent().hasExtra("explore")){
            arrayListLead.addAll(MapExploreFragment.attendesView);
            idAttendee = getIntent().getIntExtra("idAttendee", 0);
            // Linear search by id: the last match wins, and with no match indexAttendee keeps its
            // default 0, so the first entry is shown.
            for(int i=0 ; i<arrayListLead.size() ; i++){
                if(arrayListLead.get(i).getId() == idAttendee){
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        }else if(getIntent().hasExtra("map")){
            arrayListLead.addAll(MapMapFragment.allAttendees);
            idAttendee = getIntent().getIntExtra("idAttendee", 0);
            for(int i=0 ; i<arrayListLead.size() ; i++){
                if(arrayListLead.get(i).getId() == idAttendee){
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        }else if(getIntent().hasExtra("delegates")){
            // Delegates are addressed by the "indexAttendee" position extra, not by an id.
            arrayListLead = attendeeDAOImplem.delegates(eventDatabase);
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
        }else if(getIntent().hasExtra("listaAttendees")){
            // The serialized list is used as received; its start position comes from
            // "indexAttendee".
            arrayListLead = (ArrayList<Attendee>)getIntent().getSerializableExtra("listaAttendees");
            indexAttendee = getIntent().getIntExtra("indexAttendee", 0);
            attendee = arrayListLead.get(indexAttendee);
        }else{
            // The fallback source when none of the extras above is present.
            arrayListLead = attendeeDAOImplem.onlyAttendees(eventDatabase);
            idAttendee = getIntent().getIntExtra("idAttendee", 0);
            for(int i=0 ; i<arrayListLead.size() ; i++){
                if(arrayListLead.get(i).getId() == idAttendee){
                    indexAttendee = i;
                }
            }
            attendee = arrayListLead.get(indexAttendee);
        }

        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetail);
        linearLayoutDetail = (LinearLayout) findViewById(R.id.linearLayoutDetail);

        preferences = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        // An empty string is kept when no token is stored; addInteraccion sends it as-is.
        tokenShared = preferences.getString("token", "");

        // Wrap the list with a copy of the last item in front and of the first item at the end for endless paging
        if(arrayListLead.size()>1){
            // Example: [A, B, C] becomes [C, A, B, C, A]. After the insert at 0, get(1) is the
            // original first item.
            arrayListLead.add(0,arrayListLead.get(arrayListLead.size()-1));
            arrayListLead.add(arrayListLead.get(1));

            // The insert at 0 shifts every original position by one, so B moves from index 1 to
            // index 2.
            indexAttendee++;
        }

        // Every entry gets a fragment up front, including the two padding copies.
        List<Fragment> detailContactFragments = new ArrayList<>();
        for (Attendee attendee : arrayListLead) {
            detailContactFragments.add(DetailAttendeeFragment.newInstance(attendee.getId()));
        }
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager(), detailContactFragments);
        viewPagerDetail.setAdapter(adapterViewPager);
        viewPagerDetail.setPageTransformer(true, new ZoomOutPageTransformer());

        // Set before the listener is added, so the first attendee shown gets no title change and
        // no interaction request.
        viewPagerDetail.setCurrentItem(indexAttendee);
        viewPagerDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // With the padded list [C, A, B, C, A] (size 5), landing on position 0 jumps to 3
                // (the real C), and landing on 4 jumps to 1 (the real A). The jump selects a page
                // again, and that selection sets the title.
                if(currentPage == 0)
                {
                    viewPagerDetail.setCurrentItem(arrayListLead.size()-2);
                }else if(currentPage == arrayListLead.size()-1){
                    viewPagerDetail.setCurrentItem(1);
                }else{
                    //Change title
                    setTitle(arrayListLead.get(currentPage).getName());
                    /* record an interaction for the attendee now shown */
                    addInteraccion();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });


    }

    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            // Removes the fragments the manager already tracks so fragments from an earlier pager
            // are not mixed in.
            if(fm.getFragments()!=null){
                FragmentTransaction transaction = fm.beginTransaction();
                for (Fragment fragment : fm.getFragments()){
                    if (fragment != null){
                        transaction.remove(fragment);
                    }
                }
                // Committed synchronously and allowed after the state is saved, so the removals
                // are done before this pager adds its own fragments.
                transaction.commitNowAllowingStateLoss();
            }
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for the position, so getItem creates no new instances.
            return this.fragments.get(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();

        // The action-bar Up button simply closes this screen.
        if(id == android.R.id.home)
        {
            result = true;
            finish();
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            // Used only in the right-hand branch, to cancel the default horizontal slide.
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // At position 0.5 the scale is 0.75 + 0.25 × 0.5 = 0.875, the alpha is 0.5 and the
                // offset is -0.5 × pageWidth. The page therefore shrinks and fades in place while
                // the next page slides over it.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag in DetailAttendeeFragment is cleared each time this screen returns to
        // the foreground.
        DetailAttendeeFragment.interacted= false;
    }

    /**
     * Posts through the shared Volley queue and ignores both the response and any error, so a
     * failed request is silently lost.
     */
    public void addInteraccion(){
            // The attendee is taken when the request is queued, so later swipes do not change it.
            final int user = arrayListLead.get(currentPage).getId();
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
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    //Creating parameters
                    Map<String, String> params = new HashMap<>();
                    //Adding parameters
                    params.put("action", "add_interaction");
                    // Event id, read from preferences when the request is sent rather than when it
                    // is queued.
                    params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                    params.put("user", String.valueOf(user));
                    params.put("device", "android");
                    // Uses the token read from "HMPrefs" in onCreate, unlike the board screen,
                    // which goes through PreferencesNorralix.
                    params.put("token", tokenShared);
                    // A constant marking the interaction as an attendee view.
                    params.put("text", "attendee");
                    //returning parameters
                    return params;
                }
            };

            VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }
}
