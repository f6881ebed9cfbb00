package com.norralix.aiww2017;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.norralix.aiww2017.Interfaces.MenuHomeClicked;
import com.norralix.aiww2017.adapter.HomeAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.DynamicMenu;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Main screen: the event's menu (from the Menu table) as a home grid and in the navigation drawer.
 * An entry opens the section its url names in the content frame.
 */
public class MapNorralixActivity extends AppCompatActivity implements MenuHomeClicked {

    // Filtered attendees handed back by FilterAttendeeActivity
    public static ArrayList<Attendee> att_filter = new ArrayList<>();
    public static ActionBarDrawerToggle toggle;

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
        toggle.syncState();

        menuArrayList = new DAOFactory().createMenuDAOImplem().select(EventDatabase.getInstance(this));

        homeGrid = (RecyclerView) findViewById(R.id.homeGrid);
        homeGrid.setLayoutManager(new GridLayoutManager(this, 3));
        homeGrid.setAdapter(new HomeAdapter(this, menuArrayList, new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DynamicMenu dynamicMenu) {
                clickMenuItem(dynamicMenu);
            }
        }));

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
    }

    @Override
    public void clickMenuItem(DynamicMenu menu) {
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
        if (fragment == null) {
            return;
        }
        homeGrid.setVisibility(View.GONE);
        setTitle(menu.getName());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // Several sections clear the menu, so it is made again for each one
        supportInvalidateOptionsMenu();
    }

    private Fragment sectionFragment(String url) {
        switch (url) {
            case "badge":
                return new MapMyBadgeFragment();
            case "profile":
                return new MapProfileFragment();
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
    public void onBackPressed() {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        toggle.onConfigurationChanged(newConfig);
    }
}
