/*
 * Supplies event rows to an AdapterView through BaseAdapter. getView reuses the row view passed in
 * when there is one, and otherwise inflates the layout id given at construction. It then fills the
 * row with the event's name and logo. Picasso loads logos through a rounding transform; an event
 * whose logo string is empty gets the default avatar instead.
 */
package com.norralix.aiww2017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Event;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventsAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Event> eventArrayList;
    /**
     * Layout resource inflated for new rows; it must contain the itemImageEvent and itemNameEvent
     * ids that getView looks up.
     */
    private int item_layout;
    private LayoutInflater inflater;

    public EventsAdapter(Activity activity, ArrayList<Event> eventArrayList, int item_layout){
        this.activity=activity;
        this.eventArrayList=eventArrayList;
        this.item_layout=item_layout;
        // Taken from the activity once, so every row is inflated with the same inflater.
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return eventArrayList.size();
    }

    public Object getItem(int position) {
        return eventArrayList.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it does not stay tied to one event if the list changes
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView skips inflation. New rows are inflated with a null parent, so root
        // layout params are not resolved against the list.
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);
        // Looked up on every call, because no holder is cached on the row.
        ImageView imageEvent = (ImageView)convertView.findViewById(R.id.itemImageEvent);
        TextView nameEvent = (TextView)convertView.findViewById(R.id.itemNameEvent);

        nameEvent.setText(eventArrayList.get(position).getName());
        // Only an exactly empty string counts as having no logo; any other value is passed to
        // Picasso as the load path.
        if(!eventArrayList.get(position).getLogo().equals("")) {
            Picasso.with(activity)
                    .load(eventArrayList.get(position).getLogo())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(imageEvent);
        } else {
            // Cancelling first stops an earlier load still pending for this reused view from later
            // overwriting the avatar.
            Picasso.with(activity).cancelRequest(imageEvent);
            imageEvent.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        return convertView;
    }
}
