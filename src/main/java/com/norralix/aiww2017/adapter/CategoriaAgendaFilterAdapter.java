/*
 * Shows each CatAgenda as a text chip: its name on a rounded background filled with the category's
 * colour, inflated from item_listview_subroles_selected. No click handling is attached.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.CatAgenda;

import java.util.List;

public class CategoriaAgendaFilterAdapter extends RecyclerView.Adapter<CategoriaAgendaFilterAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;
    private Context context;


    public CategoriaAgendaFilterAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context=context;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_subroles_selected, viewGroup, false);
        AnimeViewHolder pvh = new AnimeViewHolder(v);

        return pvh;
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        GradientDrawable gd = new GradientDrawable();
        // getColor must hold a form Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB".
        // Otherwise the exception is not caught here and leaves the bind.
        int colorInt =Color.parseColor(items.get(i).getColor());
        gd.setColor(colorInt);
        // A new drawable is built on every bind, so a recycled chip never keeps another category's
        // background. The corner radius is in pixels.
        gd.setCornerRadius(7);

        viewHolder.textView.setBackgroundDrawable(gd);
        viewHolder.textView.setText(items.get(i).getName());

    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder  {
        public TextView textView;



        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.listSubrole);



        }

    }


}
