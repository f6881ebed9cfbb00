/*
 * Inflates the native Q&A layout and adds no other behavior; everything shown comes from the
 * layout resource.
 */
package com.norralix.aiww2017;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapNativeQAFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot lets the fragment manager add the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_map_native_qa, container, false);
    }
}
