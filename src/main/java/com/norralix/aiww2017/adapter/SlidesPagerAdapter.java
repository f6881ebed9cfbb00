/*
 * Supplies a fixed pager of three intro fragments, creating a new one for the requested position.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norralix.aiww2017.SlideFragment1;
import com.norralix.aiww2017.SlideFragment2;
import com.norralix.aiww2017.SlideFragment3;

/**
 * The three intro slides, in order.
 */
public class SlidesPagerAdapter extends FragmentPagerAdapter {

    public SlidesPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Positions 0 and 1 give the first two slides; any other position, normally 2 since
        // getCount is 3, gives the third.
        switch (position) {
            case 0:
                fragment = new SlideFragment1();
                break;
            case 1:
                fragment = new SlideFragment2();
                break;
            default:
                fragment = new SlideFragment3();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem.
        return 3;
    }
}
