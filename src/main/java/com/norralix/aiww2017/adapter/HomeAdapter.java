package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.model.DynamicMenu;

import java.util.ArrayList;

/**
 * Builds the home menu as a RecyclerView of DynamicMenu entries, each shown as an icon and a name.
 * Every icon is tinted with the colour that PreferencesNorralix.getColor returns for the stored
 * context. Each row's click handler passes its DynamicMenu entry to the listener given at
 * construction.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

    /**
     * Held by reference; binding indexes it by adapter position.
     */
    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private Context mContext;
    private final OnItemClickListener listener;


    /**
     * Receives the tapped menu entry itself, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(DynamicMenu dynamicMenu);
    }

    /**
     * Caches the icon and name views once per inflated row. The name field is private but still
     * reachable from the outer adapter, since it is an inner class.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        private TextView name;

        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_home_icon);
            name = (TextView) view.findViewById(R.id.item_home_name);
        }

        /**
         * Installs a new click handler on every bind, so a recycled row reports the entry it
         * currently shows.
         */
        public void bind(final DynamicMenu dynamicMenu, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(dynamicMenu);
                }
            });
        }
    }


    public HomeAdapter(Context mContext, ArrayList<DynamicMenu> dynamicMenuArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.dynamicMenuArrayList=dynamicMenuArrayList;
        this.listener=listener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false; RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_home, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final DynamicMenu dynamicMenu = dynamicMenuArrayList.get(position);
        holder.bind(dynamicMenu, listener);

        // The tint is set on the ImageView, not on a drawable, so it also applies to the drawable
        // set on the next line. The colour is read again on every bind, so rows bound after a
        // colour change pick up the new value.
        holder.icon.setColorFilter(PreferencesNorralix.getColor(mContext));

        // getIcon must be an existing drawable resource id, or getDrawable throws
        // Resources.NotFoundException.
        holder.icon.setImageDrawable(mContext.getResources().getDrawable(dynamicMenu.getIcon()));
        holder.name.setText(dynamicMenu.getName());
    }

    @Override
    public int getItemCount() {
        // An empty menu list yields no rows.
        return dynamicMenuArrayList.size();
    }

}
