/*
 * Binds Notification rows from item_listview_notification: message text, a reformatted date, and
 * the sender looked up by user id in the local EventDatabase through AttendeeDAOImplem. The
 * database handle is taken once in the constructor and reused for every row's lookup. Avatars load
 * through Picasso with a rounded transform, and rows without an image URL cancel any pending load
 * before showing the default avatar.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.R;
import com.norralix.aiww2017.api.ParseLocalTime;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Notification;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists notifications with the sender's avatar and name (from the local attendees), the text and
 * the local date; a tap on a row hands that notification to the listener.
 */
public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MyViewHolder> {

    private ArrayList<Notification> notifications;
    private Context mContext;
    private final OnItemClickListener listener;
    /**
     * One DAO instance serves all rows; each bind runs one attendee query.
     */
    private AttendeeDAOImplem attendeeDAOImplem = new AttendeeDAOImplem();
    private EventDatabase eventDatabase;

    public interface OnItemClickListener {
        void onItemClick(Notification notification);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView name, message, date;

        public MyViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.notification_image);
            name = (TextView) view.findViewById(R.id.notification_name);
            message = (TextView) view.findViewById(R.id.notification_message);
            date = (TextView) view.findViewById(R.id.notification_date);
        }

        public void bind(final Notification item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public NotificationsAdapter(Context mContext, ArrayList<Notification> notifications, OnItemClickListener listener) {
        this.mContext = mContext;
        this.notifications = notifications;
        this.listener = listener;
        // Fetched once here and reused by every lookup in onBindViewHolder.
        this.eventDatabase = EventDatabase.getInstance(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_notification, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Notification notification = notifications.get(position);
        holder.bind(notification, listener);

        holder.message.setText(notification.getMessage());
        // The stored date goes first through ParseLocalTime.parseDateTime, then parseDate
        // rearranges that result for display.
        holder.date.setText(parseDate(ParseLocalTime.parseDateTime(notification.getDate())));

        // A sender missing from the local table shows no name and the default avatar.
        Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, notification.getUser());
        // The name is shown or hidden on every bind, since a recycled holder may still carry the
        // state set for another notification.
        if (attendee.getId() != 0) {
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(attendee.getName() + " " + attendee.getApellido());
        } else {
            holder.name.setVisibility(View.GONE);
        }
        if (attendee.getImg() != null && !attendee.getImg().equals("")) {
            Picasso.with(mContext).load(attendee.getImg())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(holder.image);
        } else {
            // Cancelling first stops a load started for this recycled view's previous notification
            // from replacing the default avatar later.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }
    }

    /**
     * "2017-05-03 14:07:59" gives "03/05/2017 14:07"; other text is shown as it is.
     */
    private String parseDate(String date) {
        String[] parts = date.split(" ");
        String[] dates = parts[0].split("-");
        // Needs a time part after a space, three dash-separated date fields and at least hh:mm in
        // the time; failing any check, for example a value with no space, returns the input
        // unchanged.
        if (parts.length < 2 || dates.length < 3 || parts[1].length() < 5) {
            return date;
        }
        // Day and year swap places, and the seconds are dropped by keeping the first five
        // characters of the time.
        return dates[2] + "/" + dates[1] + "/" + dates[0] + " " + parts[1].substring(0, 5);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
