/*
 * Renders agenda categories as filter chips in an AdapterView. Each row's text gets one of two
 * backgrounds and text colours, depending on whether the category's selected flag is 1. The
 * adapter only reads that flag and never changes it. Showing a new selection therefore needs the
 * flag updated on the CatAgenda item and the list redrawn.
 */
package com.norralix.aiww2017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.CatAgenda;

import java.util.ArrayList;

public class FilterAgendaAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<CatAgenda> catAgendaArrayList;
    /**
     * Layout inflated for new rows; it must contain the agendaCategoriaFilter text view.
     */
    private int item_layout;
    private LayoutInflater inflater;

    public FilterAgendaAdapter(Activity activity, ArrayList<CatAgenda> catAgendaArrayList, int item_layout){
        this.activity=activity;
        this.catAgendaArrayList=catAgendaArrayList;
        this.item_layout=item_layout;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return catAgendaArrayList.size();
    }

    public Object getItem(int position) {
        return catAgendaArrayList.get(position);
    }

    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, so every styling property set below must be set in both
        // states.
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);
        TextView nameCategory = (TextView)convertView.findViewById(R.id.agendaCategoriaFilter);
        // Only a flag of exactly 1 counts as selected; 0 or any other value gets the unselected
        // look. Both branches set the background and the text colour, so a recycled chip never
        // keeps the other state's styling.
        if(catAgendaArrayList.get(position).getSelected()==1) {
            nameCategory.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border_filter_agenda_selected));
            nameCategory.setTextColor(activity.getResources().getColor(R.color.colorNorralix));
        } else {
            nameCategory.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.border_filter_agenda));
            nameCategory.setTextColor(activity.getResources().getColor(R.color.blanco));
        }
        // The text is set after styling, the same for both states.
        nameCategory.setText(catAgendaArrayList.get(position).getName());

        return convertView;
    }
}
