package com.norralix.aiww2017;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable pages of a gallery's photos, one DetailPhotoFragment each, opened at the tapped photo.
 * The pages are not wrapped, so the pager index is also the index into
 * GalleryActivity.photoArrayList, which DetailPhotoZoomActivity reads.
 */
public class DetailPhotoActivity extends AppCompatActivity {

    /**
     * Static: holds the pager of the most recently created instance of this activity.
     */
    public static ViewPager viewPagerDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The photos arrive under the attendee screen's extra keys; the list must be present,
        // since it is iterated directly.
        ArrayList<Photo> photos = (ArrayList<Photo>) getIntent().getSerializableExtra("listaAttendees");
        // Defaults to the first photo when no index is given.
        int indexPhoto = getIntent().getIntExtra("indexAttendee", 0);
        setTitle(getIntent().getStringExtra("nameGallery"));

        List<Fragment> detailPhotoFragments = new ArrayList<>();
        // One fragment per photo in list order, which keeps the pager index equal to the list
        // index.
        for (Photo photo : photos) {
            detailPhotoFragments.add(DetailPhotoFragment.newInstance(photo.getDesc(), photo.getImage(), photo.getUser()));
        }
        viewPagerDetail = (ViewPager) findViewById(R.id.viewPagerDetail);
        // A FragmentPagerAdapter shows only the current page's menu, so one download item shows.
        viewPagerDetail.setAdapter(new MapExhibitionMapFragment.MyPagerAdapter(getSupportFragmentManager(), detailPhotoFragments));
        // ViewPager clamps an index outside the pages to the nearest valid one.
        viewPagerDetail.setCurrentItem(indexPhoto);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
