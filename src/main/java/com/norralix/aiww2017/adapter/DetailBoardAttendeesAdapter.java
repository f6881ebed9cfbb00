/*
 * Feeds a RecyclerView with one row per Attendee, showing a photo, the full name and the company.
 * onCreateViewHolder inflates the row layout, and MyViewHolder caches its three child views.
 * onBindViewHolder then fills those views for one position and reattaches the click handler.
 * Clicks go to the OnItemClickListener given at construction, which receives the Attendee object
 * rather than its index.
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

import java.util.List;

public class DetailBoardAttendeesAdapter extends RecyclerView.Adapter<DetailBoardAttendeesAdapter.MyViewHolder> {

    /**
     * Held by reference and not copied; positions handed to onBindViewHolder index straight into
     * it.
     */
    private List<Attendee> attendees;
    private Context mContext;
    /**
     * Shared by every row; bind hands the same instance to each holder.
     */
    private final OnItemClickListener listener;

    /**
     * Callback for row taps; it gets the bound Attendee, so callers need not map a position back
     * to the list.
     */
    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
    }


    /**
     * Finds the three child views once per inflated row, so rebinding a recycled row does not
     * search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, company;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView=(ImageView)view.findViewById(R.id.detail_board_user_image);
            name = (TextView) view.findViewById(R.id.detail_board_user_name);
            company = (TextView) view.findViewById(R.id.detail_board_user_company);
        }

        /**
         * Sets a new click handler on every bind, capturing the item being shown. A recycled row
         * therefore reports its current attendee, never one from an earlier position.
         */
        public void bind(final Attendee item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }


    public DetailBoardAttendeesAdapter(Context mContext, List<Attendee> attendees, OnItemClickListener listener) {
        this.mContext = mContext;
        this.attendees=attendees;
        this.listener=listener;
    }


    @Override
    public DetailBoardAttendeesAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_detail_board_attendee, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DetailBoardAttendeesAdapter.MyViewHolder holder, final int position) {
        holder.bind(attendees.get(position), listener);

        // Only loads a photo when the image path is neither null nor empty; otherwise a pending load
        // is cancelled and the default avatar shown, so a recycled row does not keep the previous
        // attendee's photo.
        if(attendees.get(position).getImg()!=null && !attendees.get(position).getImg().equals("")) {
            // Picasso loads the image asynchronously, and a new request into the same ImageView
            // replaces any earlier pending one for it.
            Picasso.with(mContext.getApplicationContext())
                    .load(attendees.get(position).getImg())
                    .into(holder.imageView);
        } else {
            Picasso.with(mContext.getApplicationContext()).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.ic_flat_avatar);
        }
        // Joins first name and surname with one space: a name "A" and surname "B" render as "A B".
        holder.name.setText(attendees.get(position).getName()+" "+attendees.get(position).getApellido());
        holder.company.setText(attendees.get(position).getCompany());
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows.
        return attendees.size();
    }

}
