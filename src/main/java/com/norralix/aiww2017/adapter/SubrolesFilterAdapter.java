package com.norralix.aiww2017.adapter;

import android.app.Activity;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Subrole;

import java.util.ArrayList;

/**
 * The subrole rows of the attendee filter: as on the join screen, with the filter's spinner
 * layouts.
 */
public class SubrolesFilterAdapter extends SubrolesJoinAdapter {

    /**
     * Only the spinner's closed and dropdown layouts differ from the join screen; the row layout
     * still comes from the caller.
     */
    public SubrolesFilterAdapter(Activity activity, ArrayList<Subrole> subroleArrayList, int item_layout) {
        super(activity, subroleArrayList, item_layout, R.layout.item_spinner_filter,
                R.layout.item_spinner_filter_content);
    }
}
