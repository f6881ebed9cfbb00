/*
 * Shows meetings in a RecyclerView with three row kinds: plain headers, date headers and meeting
 * rows. The kind is chosen by each Meeting's status: 8 gives a plain header, 9 a date header, and
 * any other value a meeting row. getItemViewType hands that status to onCreateViewHolder, which
 * picks the layout and holder class; onBindViewHolder switches on the same value to fill the row.
 * Meeting rows look up their Attendee through the DAO and database given to the constructor, and
 * forward clicks to the OnItemClickListener. updateData swaps the shared list's contents in place
 * and redraws everything.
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
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Meeting;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MeetingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final OnItemClickListener listener;
    private ArrayList<Meeting> meetingArrayList;
    private Context mContext;

    /**
     * Used only in onBindViewHolder, where the DAO reads from this database the Attendee whose
     * user matches a meeting row.
     */
    private AttendeeDAOImplem attendeeDAOImplem;
    private EventDatabase eventDatabase;

    /**
     * Callbacks for one meeting row: a click on the row, the accept icon, the decline icon or the
     * message icon reports that row's Meeting.
     */
    public static interface OnItemClickListener {
        void onItemClick(Meeting meeting);

        void acceptClick(Meeting meeting);

        void declineClick(Meeting meeting);

        void messagesClick(Meeting meeting);
    }

    /**
     * Holder for ordinary meeting rows; it keeps the views that onBindViewHolder fills and shows
     * or hides by status.
     */
    public class MyViewHolderMeeting extends RecyclerView.ViewHolder {
        public TextView name, hour;
        public ImageView image, accept, decline, message, pending;

        public MyViewHolderMeeting(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.meeting_image);
            accept = (ImageView) view.findViewById(R.id.meeting_accept);
            decline = (ImageView) view.findViewById(R.id.meeting_decline);
            message = (ImageView) view.findViewById(R.id.meeting_message);
            name = (TextView) view.findViewById(R.id.meeting_name);
            hour = (TextView) view.findViewById(R.id.meeting_hour);
            pending = (ImageView) view.findViewById(R.id.meeting_pending);
        }

        /**
         * Runs on every bind. setOnClickListener replaces the listener from an earlier binding, so
         * a recycled holder reports only the meeting it shows now.
         */
        public void bind(final Meeting meeting, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(meeting);
                }
            });
            accept.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.acceptClick(meeting);
                }
            });
            decline.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.declineClick(meeting);
                }
            });
            message.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.messagesClick(meeting);
                }
            });
        }
    }

    /**
     * Holder for status-8 rows, whose title shows the meeting's comment as plain text.
     */
    public class MyViewHolderHeader extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderHeader(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }

    /**
     * Holder for status-9 rows; it has the same layout and view id as the header holder but gets
     * its own class so onBindViewHolder can cast by view type.
     */
    public class MyViewHolderDate extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolderDate(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.meeting_header_title);
        }
    }

    /**
     * The status is used as the view type directly, so RecyclerView recycles holders separately
     * for each distinct status value.
     */
    @Override
    public int getItemViewType(int position) {
        Meeting meeting = meetingArrayList.get(position);
        return meeting.getStatus();
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so updateData's clear and addAll
     * change that same list.
     */
    public MeetingsAdapter(ArrayList<Meeting> meetingArrayList, Context mContext, AttendeeDAOImplem attendeeDAOImplem, EventDatabase eventDatabase, OnItemClickListener listener) {
        this.meetingArrayList = meetingArrayList;
        this.mContext = mContext;
        this.listener = listener;
        this.attendeeDAOImplem = attendeeDAOImplem;
        this.eventDatabase = eventDatabase;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The case values must match the status numbers tested in onBindViewHolder; every other
        // status, including 0 and 1, falls to the meeting layout.
        switch (viewType) {
            case 8:
                View itemViewHeader = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_meeting_header, parent, false);
                vh = new MeetingsAdapter.MyViewHolderHeader(itemViewHeader);
                break;
            case 9:
                View itemViewDate = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_meeting_header, parent, false);
                vh = new MeetingsAdapter.MyViewHolderDate(itemViewDate);
                break;
            default:
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_listview_meeting, parent, false);
                vh = new MeetingsAdapter.MyViewHolderMeeting(itemView);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Meeting meeting = meetingArrayList.get(position);

        // Switches on the holder's view type, which equals the meeting's status, so each cast
        // below matches the class onCreateViewHolder built.
        switch (holder.getItemViewType()) {
            case 8:
                MyViewHolderHeader headerHolder = (MyViewHolderHeader) holder;
                headerHolder.title.setText(meeting.getComment());
                break;
            case 9:
                MyViewHolderDate dateHolder = (MyViewHolderDate) holder;
                // The comment holds a yyyy-MM-dd string. The weekday is named in the default
                // locale and its first letter uppercased. The text after the last dash is
                // appended, so a comment ending in "-07" shows "<Weekday>, 07". A parse failure
                // only prints the stack trace and leaves the title unchanged.
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = null;
                    d = format.parse(meeting.getComment());
                    SimpleDateFormat format_weekdat= new SimpleDateFormat("EEEE");
                    String weekday = format_weekdat.format(d);
                    String weekday_cap = weekday.substring(0, 1).toUpperCase() + weekday.substring(1);
                    dateHolder.title.setText(weekday_cap + ", " + meeting.getComment().split("-")[2]);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            default:
                MyViewHolderMeeting mh = (MyViewHolderMeeting) holder;
                // A database lookup runs on each bind. The name is the attendee's name followed by
                // getApellido.
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, meeting.getUser());
                mh.name.setText(attendee.getName() + " " + attendee.getApellido());
                // Keeps only hours and minutes of the start time, e.g. "09:30:00" becomes "09:30".
                // At least one colon is needed, or hours[1] throws.
                String[] hours =meeting.getTime_start().split(":");
                String final_hour = hours[0] + ":" + hours[1];
                mh.hour.setText(final_hour);

                // For status 0 the date is put in front of the time, e.g. "<Weekday> 07, 09:30",
                // with the same weekday parsing as the date header.
                if (meeting.getStatus() == 0) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        Date d = null;
                        d = format.parse(meeting.getDate());
                        SimpleDateFormat format_weekdat= new SimpleDateFormat("EEEE");
                        String weekday = format_weekdat.format(d);
                        String weekday_cap = weekday.substring(0, 1).toUpperCase() + weekday.substring(1);
                        mh.hour.setText(weekday_cap + " " + meeting.getDate().split("-")[2] + ", " + final_hour);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // An empty image string shows the built-in avatar. The pending Picasso request is
                // cancelled first so an earlier load for a recycled ImageView cannot replace the
                // avatar.
                if (!attendee.getImg().equals("")) {
                    Picasso.with(mContext)
                            .load(attendee.getImg())
                            .into(mh.image);
                } else {
                    Picasso.with(mContext).cancelRequest(mh.image);
                    mh.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
                }

                // Status 1 shows only the message icon. Status 0 hides it and shows accept and
                // decline when the sender is "he", or only the pending icon when it is "me". Other
                // statuses leave these views as they are.
                if (meeting.getStatus() == 1) {
                    mh.accept.setVisibility(View.GONE);
                    mh.decline.setVisibility(View.GONE);
                    mh.pending.setVisibility(View.GONE);
                    mh.message.setVisibility(View.VISIBLE);
                } else if (meeting.getStatus() == 0) {
                    mh.message.setVisibility(View.GONE);

                    if (meeting.getSender().equals("me")) {
                        mh.accept.setVisibility(View.GONE);
                        mh.decline.setVisibility(View.GONE);
                        mh.pending.setVisibility(View.VISIBLE);
                    } else if (meeting.getSender().equals("he")) {
                        mh.accept.setVisibility(View.VISIBLE);
                        mh.decline.setVisibility(View.VISIBLE);
                        mh.pending.setVisibility(View.GONE);
                    }
                }

                // Click listeners are attached last, after the views have been filled for this
                // meeting.
                mh.bind(meeting, listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return meetingArrayList.size();
    }

    /**
     * Empties and refills the adapter's own list, then asks for a full redraw, since no per-item
     * change is reported.
     */
    public void updateData(ArrayList<Meeting> viewModels) {
        meetingArrayList.clear();
        meetingArrayList.addAll(viewModels);
        notifyDataSetChanged();
    }
}
