/*
 * Renders each selected CatAgenda as a labelled chip on a rounded background filled with its
 * colour and outlined with a one-pixel stroke, inflated from item_listview_categories. Apart from
 * the stroke and the layout, it binds the same way as CategoriaAgendaFilterAdapter.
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

public class CategoriaSelectedAdapter extends RecyclerView.Adapter<CategoriaSelectedAdapter.AnimeViewHolder> {

    private List<CatAgenda> items;
    private Context context;


    public CategoriaSelectedAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context=context;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_categories, viewGroup, false);
        AnimeViewHolder pvh = new AnimeViewHolder(v);

        return pvh;
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {

        GradientDrawable gd = new GradientDrawable();
        // An unparsable or null colour string makes Color.parseColor throw, and nothing here
        // catches it.
        int colorInt =Color.parseColor(items.get(i).getColor());
        gd.setColor(colorInt);
        gd.setCornerRadius(7);
        // The outline colour is fixed for every category, and only the fill changes.
        gd.setStroke(1, Color.parseColor("#626262"));

        viewHolder.textView.setBackgroundDrawable(gd);
        viewHolder.textView.setText(items.get(i).getName());

    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder  {
        public TextView textView;



        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCategoria);



        }

    }


}
