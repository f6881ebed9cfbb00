/*
 * Shows one zoomable map image loaded from a URL. newInstance stores the URL under the key urlMap,
 * onCreate reads it back, and onCreateView has Picasso load it into the TouchImageView, skipping
 * the load when the string is empty.
 */
package com.norralix.aiww2017;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norralix.aiww2017.CustomView.TouchImageView;
import com.squareup.picasso.Picasso;

public class MapPhotoExhibitorFragment extends Fragment {

    private TouchImageView touchImageView;
    private String imgUrl;

    public static MapPhotoExhibitorFragment newInstance(String urlZoom){
        MapPhotoExhibitorFragment fragmentFirst = new MapPhotoExhibitorFragment();
        Bundle args = new Bundle();
        args.putString("urlMap", urlZoom);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        imgUrl = getArguments().getString("urlMap");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_exhibition_map, container, false);
        touchImageView = (TouchImageView) view.findViewById(R.id.imageExhibitionMap);
        if(!imgUrl.equals("")){
            Picasso.with(getActivity()).load(imgUrl).into(touchImageView);
        }
        return view;
    }
}
