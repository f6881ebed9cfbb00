package com.norralix.aiww2017;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norralix.aiww2017.CustomView.CountTextView;
import com.norralix.aiww2017.Interfaces.MenuHomeClicked;
import com.norralix.aiww2017.adapter.HomeAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.DynamicMenu;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Main screen: the event's menu (from the Menu table) as a home grid and in the navigation drawer.
 * An entry opens the section its url names in the content frame.
 */
public class MapNorralixActivity extends AppCompatActivity implements MenuHomeClicked,
        MeetmapFragment.OnBubbleClickedListener {

    // Filtered attendees handed back by FilterAttendeeActivity
    public static ArrayList<Attendee> att_filter = new ArrayList<>();
    public static ActionBarDrawerToggle toggle;
    // Drawer badges and the unread-message count the sections update
    public static TextView textViewNotis, textViewBoard;
    public static CountTextView unreadMessages;
    /**
     * Sum of unread counts over all chats, recomputed on every resume.
     */
    public static int totalMesages;

    /**
     * Maps a push's "type" extra to the url of the menu entry it opens; a type not listed gives
     * null, which opens nothing.
     */
    private static final Map<String, String> PUSH_SECTIONS = new HashMap<>();
    static {
        PUSH_SECTIONS.put("message", "messages");
        PUSH_SECTIONS.put("board", "boards");
        PUSH_SECTIONS.put("noti", "notifications");
        PUSH_SECTIONS.put("meet", "meetings");
    }

    private DrawerLayout drawerLayout;
    private RecyclerView homeGrid;
    private ArrayList<DynamicMenu> menuArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_norralix);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // The sections swap the drawer icon (with or without news), so it is a plain up indicator
        toggle.setDrawerIndicatorEnabled(false);
        // With the drawer indicator off, onOptionsItemSelected opens the drawer on the home
        // button.
        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        toggle.syncState();
        textViewNotis = (TextView) findViewById(R.id.textViewNotis);
        textViewBoard = (TextView) findViewById(R.id.textViewBoard);
        unreadMessages = (CountTextView) findViewById(R.id.unreadMessages);

        // Menu entries read once per creation; the grid, the drawer and openSection all work on
        // this one list.
        menuArrayList = new DAOFactory().createMenuDAOImplem().select(EventDatabase.getInstance(this));

        homeGrid = (RecyclerView) findViewById(R.id.homeGrid);
        homeGrid.setLayoutManager(new GridLayoutManager(this, 3));
        homeGrid.setAdapter(new HomeAdapter(this, menuArrayList, new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DynamicMenu dynamicMenu) {
                clickMenuItem(dynamicMenu);
            }
        }));

        // Drawer rows keep menuArrayList's order, so a row's position is also the index of its
        // entry.
        ArrayList<String> names = new ArrayList<>();
        for (DynamicMenu dynamicMenu : menuArrayList) {
            names.add(dynamicMenu.getName());
        }
        ListView drawerList = (ListView) findViewById(R.id.drawerList);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                clickMenuItem(menuArrayList.get(position));
            }
        });

        // A tapped push opens its section
        String type = getIntent().getStringExtra("type");
        // Placed after the menu is loaded, since openSection searches menuArrayList.
        if (type != null) {
            openSection(PUSH_SECTIONS.get(type));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset before summing, because onResume runs on every return to this screen.
        totalMesages = 0;
        for (Attendee chat : new DAOFactory().createAttendeeMessagesDAOImplem().select(EventDatabase.getInstance(this))) {
            totalMesages += chat.getNoRead();
        }
        unreadMessages.setCount(totalMesages);
    }

    private void openSection(String url) {
        for (DynamicMenu dynamicMenu : menuArrayList) {
            // Every entry with that url is opened; a null url matches none.
            if (dynamicMenu.getUrl().equals(url)) {
                clickMenuItem(dynamicMenu);
            }
        }
    }

    @Override
    public void clickMenuItem(DynamicMenu menu) {
        // The scanner opens an activity instead of a section, and does nothing for accounts
        // without lead permission.
        if (menu.getUrl().equals("scanner")) {
            // Only accounts allowed to scan leads get the scanner
            Attendee me = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(this),
                    Integer.parseInt(PreferencesNorralix.getId(this)));
            if (me.getPerms_leads() == 1) {
                startActivity(new Intent(this, AddScannerActivity.class));
            }
            return;
        }
        Fragment fragment = sectionFragment(menu.getUrl());
        // A url with no section is ignored, leaving the current screen as it is.
        if (fragment == null) {
            return;
        }
        // The grid hides while a section fills the content frame; onBackPressed shows it again.
        homeGrid.setVisibility(View.GONE);
        setTitle(menu.getName());
        // Replaced without a back stack, so Back removes the section directly instead of returning
        // to an earlier one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // Several sections clear the menu, so it is made again for each one
        supportInvalidateOptionsMenu();
    }

    private Fragment sectionFragment(String url) {
        switch (url) {
            case "explore":
                return new MapExploreFragment();
            case "map":
                return new MapMapFragment();
            case "meetmap":
                return new MeetmapFragment();
            case "favorites":
                return new MapFavoritesFragment();
            case "notes":
                return new MapNotesFragment();
            case "speakers":
                return new MapSpeakersFragment();
            case "delegates":
                return new MapDelegatesFragment();
            case "companies":
                return new MapCompaniesFragment();
            case "exhibitors":
                return new MapExhibitorListFragment();
            case "sponsors":
                return new MapSponsorsFragment();
            case "agenda":
                return new MapAgendaFragment();
            case "meetings":
                return new MapMeetingsFragment();
            case "messages":
                return new MapMessagesFragment();
            case "boards":
                return new MapBoardFragment();
            case "notifications":
                return new MapNotificationsFragment();
            case "badge":
                return new MapMyBadgeFragment();
            case "profile":
                return new MapProfileFragment();
            case "gallery":
                return new MapGalleryFragment();
            case "info":
                return new MapEventInfoFragment();
            case "exhibition_map":
                return new MapExhibitionMapFragment();
            case "documents":
                return new MapDocumentsFragment();
            case "surveys":
                return new MapSurveysFragment();
            case "polls":
                return new MapPollsFragment();
            case "qa":
                return new MapQAFragment();
            case "native_polls":
                return new MapNativePollsFragment();
            case "native_qa":
                return new MapNativeQAFragment();
            case "contact":
                return new MapContactFragment();
            case "networks":
                return new MapSocialNetworksFragment();
            default:
                return null;
        }
    }

    @Override
    public void onBubbleClicked(int index, ArrayList<Attendee> attendees) {
        Intent intent = new Intent(this, DetailAttendeeActivity.class);
        // Same keys that DetailAttendeeActivity reads: listaAttendees and indexAttendee.
        intent.putExtra("listaAttendees", attendees);
        intent.putExtra("indexAttendee", index);
        startActivity(intent);
    }

    @Override
    public void onMidBubbleClicked(String web) {
        // With no app to handle the URL, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
    }

    @Override
    public void onBackPressed() {
        // Back from a section returns to the grid; only from the grid does it leave the activity.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            super.onBackPressed();
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        homeGrid.setVisibility(View.VISIBLE);
        setTitle(R.string.app_name);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // List and bubble switches belong to the attendee sections, which adjust them further
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean attendees = fragment instanceof MapExploreFragment || fragment instanceof MapMapFragment
                || fragment instanceof MeetmapFragment;
        // Items the inflated menu lacks are skipped.
        for (int id : new int[]{R.id.change_to_list, R.id.change_to_bubbles, R.id.map_filtrar}) {
            MenuItem item = menu.findItem(id);
            if (item != null) {
                item.setVisible(attendees);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        } else if (item.getItemId() == R.id.search_attendee) {
            startActivity(new Intent(this, SearchActivity.class));
            return true;
        } else if (item.getItemId() == R.id.change_to_list) {
            // The list and bubble switches need explore and map entries in the menu; without them
            // nothing opens.
            openSection("explore");
            return true;
        } else if (item.getItemId() == R.id.change_to_bubbles) {
            openSection("map");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's state in step after a configuration change.
        toggle.onConfigurationChanged(newConfig);
    }
}
