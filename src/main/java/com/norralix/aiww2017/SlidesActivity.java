/*
 * Runs a three-page intro slideshow in a ViewPager, with three dot images that mark the current
 * page. Swipes reach onPageSelected, which blackens every dot and then lets btnAction whiten the
 * selected one. Tapping a dot whitens it and moves the pager to that page. The skip control stores
 * the first-time flag and opens either the access-code screen or the login screen, depending on
 * the current event's meetmap settings, then closes the slides.
 */
package com.norralix.aiww2017;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norralix.aiww2017.adapter.SlidesPagerAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.sqlite.EventDatabase;

public class SlidesActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private SlidesPagerAdapter adapter;
    private ImageView btn1, btn2, btn3;
    private Intent intent;
    private ImageView skipSlider;
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);

        skipSlider = (ImageView) findViewById(R.id.skip_slider);
        linearLayout = (LinearLayout) findViewById(R.id.layour_slider);
        // The slider background takes its colour from the stored preferences.
        linearLayout.setBackgroundColor(PreferencesNorralix.getColor(this));

        btn1 = (ImageView) findViewById(R.id.btn1);
        // The page listener is attached only after setCurrentItem(0), so it never runs for the
        // first page, and the first dot is whitened here by hand.
        btn1.setImageResource(R.drawable.ic_circle_white);
        btn2 = (ImageView) findViewById(R.id.btn2);
        btn3 = (ImageView) findViewById(R.id.btn3);


        viewPager = (ViewPager) findViewById(R.id.imageviewPager);
        adapter = new SlidesPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        // onPageSelected is the only callback used; the scroll callbacks are left empty.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // All three dots are reset first so that, after btnAction, exactly one dot is
                // white for positions 0 to 2.
                btn1.setImageResource(R.drawable.ic_circle_black);
                btn2.setImageResource(R.drawable.ic_circle_black);
                btn3.setImageResource(R.drawable.ic_circle_black);

                btnAction(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is whitened straight away; if the page really changes, onPageSelected
                // repaints all three dots and whitens this one again.
                btn1.setImageResource(R.drawable.ic_circle_white);

                viewPager.setCurrentItem(0);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn2.setImageResource(R.drawable.ic_circle_white);

                viewPager.setCurrentItem(1);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn3.setImageResource(R.drawable.ic_circle_white);

                viewPager.setCurrentItem(2);
            }
        });

        skipSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before leaving, so it is stored even though this activity
                // finishes immediately afterwards.
                PreferencesNorralix.setFirstTime(1, getApplicationContext());

                DAOFactory factory = new DAOFactory();
                // The meetmap is read from the local database using the event id kept in
                // preferences.
                Meetmap meetmap = factory.createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(getApplicationContext()), PreferencesNorralix.getIdEvent(getApplicationContext()));

                // A permsAccessCode of exactly 1 opens AccessPageActivity, and any other value
                // opens LoginActivity.
                if(meetmap.getPermsAccessCode() == 1){
                    intent = new Intent(getApplicationContext(), AccessPageActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                }
                startActivity(intent);
                // Finishing removes the slides from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
            }
        });

    }

    /**
     * Maps a page index to its dot; any position outside 0 to 2 matches no case and leaves every
     * dot black.
     */
    private void btnAction(int position) {
        switch (position) {
            case 0:
                btn1.setImageResource(R.drawable.ic_circle_white);
                break;
            case 1:
                btn2.setImageResource(R.drawable.ic_circle_white);
                break;
            case 2:
                btn3.setImageResource(R.drawable.ic_circle_white);
                break;
        }
    }

}
