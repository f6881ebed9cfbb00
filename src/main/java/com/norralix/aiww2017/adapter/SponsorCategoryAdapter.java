/*
 * Shows sponsor categories, each row being a title above a nested RecyclerView of that category's
 * sponsors. On every bind the row gets a new LinearLayoutManager and a new SponsorAdapter over
 * catSponsor.getSponsors(). A tap on a sponsor finds its index in allSponsors and opens
 * DetailAttendeeActivity with the full list and that index. A category with id 0 hides its title,
 * and a category with no sponsors hides the whole row.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.CustomView.SimpleDividerItemDecoration;
import com.norralix.aiww2017.DetailAttendeeActivity;
import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.CatSponsor;

import java.util.ArrayList;

public class SponsorCategoryAdapter extends RecyclerView.Adapter<SponsorCategoryAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private ArrayList<CatSponsor> catSponsorArrayList;
    /**
     * The complete sponsor list across categories. It is sent whole to the detail screen, so
     * indexes sent there refer to this list, not to one category's list.
     */
    private ArrayList<Attendee> allSponsors;
    private Context mContext;

    public static interface OnItemClickListener {
        void onItemClick(CatSponsor catSponsor);
        void onSponsorClick(Attendee attendee);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recyclerView;

        public MyViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.item_sponsor_category_name);
            recyclerView = (RecyclerView) view.findViewById(R.id.item_sponsor_category_sponsors);
        }

        /**
         * Makes a click on the whole category row report the category.
         */
        public void bind(final CatSponsor catSponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(catSponsor);
                }
            });
        }

        /**
         * Sets the same itemView listener as bind, so after it runs a row click reports this
         * sponsor instead of the category.
         */
        public void bindSponsor(final Attendee sponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onSponsorClick(sponsor);
                }
            });
        }
    }


    public SponsorCategoryAdapter(Context mContext, ArrayList<Attendee> allSponsors, ArrayList<CatSponsor> catSponsorArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.catSponsorArrayList = catSponsorArrayList;
        this.listener = listener;
        this.allSponsors = allSponsors;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_sponsor_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final CatSponsor catSponsor = catSponsorArrayList.get(position);
        holder.bind(catSponsor, listener);

        holder.title.setText(catSponsor.getName());

        // Each bind builds a new layout manager and inner adapter, so a recycled holder never
        // keeps the sponsors of its previous category.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        holder.recyclerView.setLayoutManager(layoutManager);

        SponsorAdapter sponsorAdapter = new SponsorAdapter(mContext, catSponsor.getSponsors(), new SponsorAdapter.OnItemClickListener() {
            @Override public void onItemClick(Attendee sponsor) {
                holder.bindSponsor(sponsor, listener);

                // Finds the tapped sponsor's index by id in allSponsors. If ids repeat, the last
                // match wins; if none matches, index 0 is sent. For example, id 42 at positions 3
                // and 7 yields 7.
                int idUser = sponsor.getId();
                int indexAttendee = 0;
                for (int i=0; i<allSponsors.size(); i++) {
                    if (allSponsors.get(i).getId() == idUser) {
                        indexAttendee = i;
                    }
                }

                Intent intent = new Intent(mContext, DetailAttendeeActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets the whole list plus a starting index. The bundle added
                // next is empty, so it adds no extras.
                intent.putExtra("listaAttendees", allSponsors);
                intent.putExtra("indexAttendee", indexAttendee);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        holder.recyclerView.setAdapter(sponsorAdapter);
        // The divider decoration is added on the holder's first bind only, so a recycled holder
        // does not pile up dividers.
        if (holder.recyclerView.getTag() == null) {
            holder.recyclerView.addItemDecoration(new SimpleDividerItemDecoration(mContext));
            holder.recyclerView.setTag(holder);
        }

        // Both branches set visibility, so a recycled holder never keeps the hidden or shown state
        // of an earlier category.
        if (catSponsor.getId() == 0) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
        }

        if (catSponsor.getSponsors().size() == 0) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return catSponsorArrayList.size();
    }
}
