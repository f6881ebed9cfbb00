/*
 * Builds one MapPhotoExhibitorFragment per photo, in list order, from each photo's image, and
 * shows them in an ExtendedViewPager.
 */
package com.norralix.aiww2017;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.norralix.aiww2017.CustomView.ExtendedViewPager;
import com.norralix.aiww2017.model.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photos of the open gallery (GalleryActivity.photoArrayList), one zoomable page each,
 * opened at the "index" extra.
 */
public class DetailPhotoZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo_zoom);

        List<Fragment> zoomFragments = new ArrayList<>();
        // The static list is read once, at creation, so page i shows entry i.
        for (Photo photo : GalleryActivity.photoArrayList) {
            zoomFragments.add(MapPhotoExhibitorFragment.newInstance(photo.getImage()));
        }
        ExtendedViewPager viewPagerZoom = (ExtendedViewPager) findViewById(R.id.viewPagerZoom);
        viewPagerZoom.setAdapter(new MapExhibitionMapFragment.MyPagerAdapter(getSupportFragmentManager(), zoomFragments));
        // Without the extra the pager opens at the first page.
        viewPagerZoom.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
