/*
 * Shows a list of roles as colored labels in a RecyclerView. Each label's background is a rounded
 * rectangle filled with the role's own color string, built anew on every bind.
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
import com.norralix.aiww2017.model.Roles;

import java.util.List;

public class RolesSelectedAdapter extends RecyclerView.Adapter<RolesSelectedAdapter.AnimeViewHolder> {

    private List<Roles> items;
    private Context context;

    public class AnimeViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public AnimeViewHolder(final View v) {
            super(v);

            textView = (TextView) v.findViewById(R.id.listSubrole);
        }
    }

    public RolesSelectedAdapter(List<Roles> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AnimeViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        final View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_listview_subroles_selected, viewGroup, false);
        return new AnimeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AnimeViewHolder viewHolder, final int position) {
        GradientDrawable gd = new GradientDrawable();
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything it cannot read, which would end this bind.
        int color = Color.parseColor(items.get(position).getColor());
        gd.setColor(color);
        // The radius is in pixels, so the rounding looks smaller on denser screens.
        gd.setCornerRadius(7);
        // Each bind gets its own drawable, so recycled labels never share one color.
        viewHolder.textView.setBackgroundDrawable(gd);
        viewHolder.textView.setText(items.get(position).getName());
    }

}
