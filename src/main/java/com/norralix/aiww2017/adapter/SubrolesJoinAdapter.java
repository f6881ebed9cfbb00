/*
 * Builds a list of rows, one per Subrole, each holding a spinner whose first entry is a
 * placeholder naming the subrole and whose other entries are that subrole's item names. getView
 * inflates a row or reuses the one passed in. It then builds a new spinner adapter only when the
 * spinner's tag is not the Subrole being bound, so the tag set at the end of each build is what
 * later calls check.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.model.Subrole;

import java.util.ArrayList;

/**
 * One row per subrole list, each with a spinner (filterRolItem) of its items. Position 0 of the
 * spinner is a "Choose ..." placeholder, so the callers take position 0 as nothing chosen.
 */
public class SubrolesJoinAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so getCount and getItem always read the caller's current
     * list.
     */
    private ArrayList<Subrole> subroleArrayList;
    private Context context;
    private LayoutInflater inflater;
    private int item_layout;
    private int spinner_layout;
    private int spinner_dropdown_layout;

    public SubrolesJoinAdapter(Context context, ArrayList<Subrole> subroleArrayList, int item_layout) {
        // Uses the framework dropdown item layout both for the closed spinner and for its dropdown
        // rows.
        this(context, subroleArrayList, item_layout, android.R.layout.simple_spinner_dropdown_item,
                android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Package-private, so only code in this package can give the closed spinner a layout of its
     * own.
     */
    SubrolesJoinAdapter(Context context, ArrayList<Subrole> subroleArrayList, int item_layout,
                        int spinner_layout, int spinner_dropdown_layout) {
        this.context = context;
        this.subroleArrayList = subroleArrayList;
        this.item_layout = item_layout;
        this.spinner_layout = spinner_layout;
        this.spinner_dropdown_layout = spinner_dropdown_layout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return subroleArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return subroleArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row and not the Subrole if the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // item_layout must contain a Spinner with id filterRolItem, since the cast below
            // expects one.
            convertView = inflater.inflate(item_layout, parent, false);
        }

        Subrole subrole = subroleArrayList.get(position);
        Spinner spinner = (Spinner) convertView.findViewById(R.id.filterRolItem);
        // A row bound again to the same list keeps its spinner, and with it the user's choice
        if (spinner.getTag() != subrole) {
            ArrayList<Roles> items = subrole.getItems();
            // One slot more than the items, e.g. 3 items give 4 entries: the placeholder at 0 and
            // item i at i + 1.
            String[] datos = new String[items.size() + 1];
            datos[0] = context.getResources().getString(R.string.choose_subrole, subrole.getName());
            for (int i = 0; i < items.size(); i++) {
                datos[i + 1] = items.get(i).getName();
            }
            ArrayAdapter<String> adaptador = new ArrayAdapter<>(context, spinner_layout, datos);
            adaptador.setDropDownViewResource(spinner_dropdown_layout);
            spinner.setAdapter(adaptador);
            // The check above uses !=, which compares identity, so a different Subrole object with
            // the same content still causes a rebuild.
            spinner.setTag(subrole);
        }
        return convertView;
    }
}
