/*
 * Lists attendees with their name, a trimmed note and a photo in a ListView, using the row layout
 * id given to the constructor. getView reuses a recycled row when there is one, looks up the three
 * views by id, and fills them from the attendee at that position. The photo is loaded through
 * Picasso with RoundedBitmap.BitmapTransform applied, or replaced by the built-in avatar when the
 * image string is empty.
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
import com.norralix.aiww2017.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotesAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Attendee> attendeeArrayList;
    private LayoutInflater inflater;
    /**
     * The layout to inflate for every row; it must contain the views itemImageNote, itemNameNote
     * and itemDescNote, or the findViewById casts below return null.
     */
    private int item_layout;

    public NotesAdapter(Activity activity, ArrayList<Attendee> attendeeArrayList, int item_layout, Context mContext) {
        this.activity = activity;
        this.attendeeArrayList = attendeeArrayList;
        this.item_layout = item_layout;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.attendeeArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.attendeeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if(convertView == null) {
            // Inflated with no parent, so the row's root layout params from XML are not applied.
            vi = inflater.inflate(this.item_layout, null);
        }

        final ImageView imageAttendee = (ImageView) vi.findViewById(R.id.itemImageNote);
        final TextView nameAttendee = (TextView) vi.findViewById(R.id.itemNameNote);
        final TextView descNote = (TextView) vi.findViewById(R.id.itemDescNote);

        nameAttendee.setText(this.attendeeArrayList.get(position).getName() + " " + attendeeArrayList.get(position).getApellido());
        descNote.setText(this.attendeeArrayList.get(position).getNote().trim());
        // Cancelling the pending Picasso request before setting the avatar stops a load started
        // for this reused ImageView from replacing it later.
        if (!this.attendeeArrayList.get(position).getImg().equals("")) {
            Picasso.with(this.activity)
                    .load(this.attendeeArrayList.get(position).getImg())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(imageAttendee);
        } else {
            Picasso.with(this.activity).cancelRequest(imageAttendee);
            imageAttendee.setImageDrawable(this.activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        return vi;
    }
}
