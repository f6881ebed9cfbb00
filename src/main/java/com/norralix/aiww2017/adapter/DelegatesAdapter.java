/*
 * Lists delegates as rows with full name, company and a circular avatar, and sends a tap on the
 * whole row to the OnItemClickListener with that Attendee. Name parts are trimmed and joined with
 * a space. The company line is hidden when empty. The avatar is loaded with Picasso through the
 * RoundedBitmap transform, or replaced by the default image. Each bind rewrites every view,
 * because holders are recycled between attendees.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DelegatesAdapter extends RecyclerView.Adapter<DelegatesAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<Attendee> attendeeArrayList;
    private final OnItemClickListener listener;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameAttendee;
        public TextView companyAttendee;
        public CircleImageView imageAttendee;

        public MyViewHolder(View view) {
            super(view);
            nameAttendee = (TextView) view.findViewById(R.id.itemNameContactAttendee);
            companyAttendee = (TextView) view.findViewById(R.id.itemCompanyContact);
            imageAttendee = (CircleImageView) view.findViewById(R.id.itemImageContactAdapter);

        }
        /**
         * Runs on every bind, so the row click reports the attendee now shown, not the one the
         * holder first displayed.
         */
        public void bind(final Attendee attendee, final OnItemClickListener listener) {
            //view object click
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(attendee);
                }
            });
        }
    }

    /**
     * The list is kept by reference, so later changes to it show only after a notify call.
     */
    public DelegatesAdapter(Context mContext,ArrayList<Attendee>attendeeArrayList, OnItemClickListener listener) {
        this.mContext=mContext;
        this.attendeeArrayList = attendeeArrayList;
        this.listener=listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_delegates, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.bind(attendeeArrayList.get(position), listener);
        // The name is only set when both parts are non-null. Otherwise it is cleared, so a recycled
        // row does not keep the previous attendee's name.
        if (attendeeArrayList.get(position).getName() != null && attendeeArrayList.get(position).getApellido() != null) {
            // Both parts are trimmed before joining. For example, " A " and "B " give "A B".
            holder.nameAttendee.setText(attendeeArrayList.get(position).getName().trim() + " " + attendeeArrayList.get(position).getApellido().trim());
        } else {
            holder.nameAttendee.setText("");
        }
        // Company and image must be non-null, because equals is called on them directly. An empty
        // company hides the line and leaves its text unset.
        if (attendeeArrayList.get(position).getCompany().equals("")) {
            holder.companyAttendee.setVisibility(View.GONE);
        } else {
            holder.companyAttendee.setVisibility(View.VISIBLE);
            holder.companyAttendee.setText(attendeeArrayList.get(position).getCompany());
        }
        if (!attendeeArrayList.get(position).getImg().equals("")) {
            // Picasso loads asynchronously into the recycled view. The else branch cancels any
            // pending request first, so an older image cannot arrive after the placeholder.
            Picasso.with(mContext).load(attendeeArrayList.get(position).getImg())
                    .transform(new RoundedBitmap.BitmapTransform())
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

    public interface OnItemClickListener {
        void onItemClick(Attendee attendee);
    }
}
