/*
 * Draws each CatAgenda as a small coloured dot. An oval filled with the category colour becomes
 * the background of a TextView whose text is never set, so the category name is not shown.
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

public class CategoriaCircleAdapter extends RecyclerView.Adapter<CategoriaCircleAdapter.AnimeViewHolder> {

    /**
     * Held by reference, and the colour is read at the given index on each bind.
     */
    private List<CatAgenda> items;
    private Context context;


    public CategoriaCircleAdapter(List<CatAgenda> items, Context context) {
        this.items = items;
        this.context=context;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_listview_cat_agenda_circle, viewGroup, false);
        AnimeViewHolder pvh = new AnimeViewHolder(v);

        return pvh;
    }

    @Override
    public void onBindViewHolder(AnimeViewHolder viewHolder, int i) {
        // An exception from a bad or null colour is swallowed. The dot is then left without a
        // background, so a recycled view does not keep another category's colour.
        try {
            GradientDrawable gd = new GradientDrawable();
            int colorInt = Color.parseColor(items.get(i).getColor());
            gd.setColor(colorInt);
            // setSize sets only the drawable's intrinsic size in pixels. As a background, its
            // drawn size still follows the TextView's bounds from the layout.
            gd.setSize(15, 15);
            gd.setShape(GradientDrawable.OVAL);
            viewHolder.textView.setBackgroundDrawable(gd);

        }catch (Exception e){
            viewHolder.textView.setBackgroundDrawable(null);
        }

    }

    public class AnimeViewHolder extends RecyclerView.ViewHolder  {
        public TextView textView;



        public AnimeViewHolder(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.agendaCatCircle);



        }

    }


}
