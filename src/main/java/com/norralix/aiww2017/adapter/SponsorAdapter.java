/*
 * Lists sponsors, held as Attendee objects, in a RecyclerView with a name and avatar per row. Each
 * bind attaches a click listener that passes the row's Attendee to the OnItemClickListener given
 * to the constructor. SponsorCategoryAdapter creates one of these for each category's inner list.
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
import com.norralix.aiww2017.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SponsorAdapter extends RecyclerView.Adapter<SponsorAdapter.MyViewHolder> {
    private final OnItemClickListener listener;
    private ArrayList<Attendee> attendeeArrayList;
    private Context mContext;

    public static interface OnItemClickListener {
        void onItemClick(Attendee sponsor);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameAttendee;
        public ImageView imageAttendee;

        public MyViewHolder(View view) {
            super(view);

            imageAttendee = (ImageView) view.findViewById(R.id.itemImageSponsor);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameSponsor);
        }

        /**
         * setOnClickListener replaces the previous listener, so a recycled row reports only the
         * sponsor bound to it now.
         */
        public void bind(final Attendee sponsor, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(sponsor);
                }
            });
        }
    }


    public SponsorAdapter(Context mContext, ArrayList<Attendee> attendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_sponsor, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Attendee attendee = attendeeArrayList.get(position);
        holder.bind(attendee, listener);

        // The name shown is getName followed by getApellido, separated by one space.
        holder.nameAttendee.setText(attendee.getName() + " " + attendee.getApellido());
        // An empty image string shows the built-in avatar. Cancelling the pending Picasso request
        // first keeps an older load for this recycled ImageView from overwriting it.
        if (!attendee.getImg().equals("")) {
            Picasso.with(mContext)
                    .load(attendeeArrayList.get(position).getImg())
                    .into(holder.imageAttendee);
        } else {
            Picasso.with(mContext).cancelRequest(holder.imageAttendee);
            holder.imageAttendee.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
    }

    @Override
    public int getItemCount() {
        return attendeeArrayList.size();
    }
}
