/*
 * Fills grid cells from item_grid_social_network with each SocialNetwork's icon and name, and
 * sends taps to the listener with that cell's network. The icon is a resource id set directly, so
 * nothing is loaded over the network.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.SocialNetwork;

import java.util.ArrayList;

/**
 * Grid cells of social networks, icon above name; a tap passes the network to the listener.
 */
public class SocialNetowrkAdapter extends RecyclerView.Adapter<SocialNetowrkAdapter.MyViewHolder> {
    /**
     * The caller's list, read on each bind and count.
     */
    private ArrayList<SocialNetwork> socialNetworkArrayList;
    private final OnItemClickListener listener;

    /**
     * The tap handler gets the object itself, so it can read the network's name and URL or pass it
     * on.
     */
    public interface OnItemClickListener {
        void onItemClick(SocialNetwork socialNetwork);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconNetwork;
        public TextView nameNetwork;

        public MyViewHolder(View view) {
            super(view);
            iconNetwork = (ImageView) view.findViewById(R.id.itemIconNetwork);
            nameNetwork = (TextView) view.findViewById(R.id.itemNameNetwork);
        }

        /**
         * Rebinding replaces the previous handler, so a reused cell passes on the network it now
         * shows.
         */
        public void bind(final SocialNetwork socialNetwork, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(socialNetwork);
                }
            });
        }
    }

    public SocialNetowrkAdapter(Context mContext, ArrayList<SocialNetwork> socialNetworkArrayList, OnItemClickListener listener) {
        this.socialNetworkArrayList = socialNetworkArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_social_network, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final SocialNetwork socialNetwork = socialNetworkArrayList.get(position);
        holder.bind(socialNetwork, listener);
        // getIcon must return a drawable resource id, since it goes straight to setImageResource.
        holder.iconNetwork.setImageResource(socialNetwork.getIcon());
        holder.nameNetwork.setText(socialNetwork.getName());
    }

    @Override
    public int getItemCount() {
        return socialNetworkArrayList.size();
    }
}
