/*
 * Shows the second intro slide by inflating its layout; the class has no logic of its own.
 */
package com.norralix.aiww2017;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlideFragment2 extends Fragment {

    public SlideFragment2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment's host attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_slide_2, container, false);
    }
}
