/*
 * Supplies attendee rows to an AdapterView through BaseAdapter, showing each attendee's full name
 * and photo. getView reuses the row view it is given, or inflates the layout id passed to the
 * constructor. It then binds the name and loads the photo with Picasso. Attendees whose image
 * string is empty get the default avatar.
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

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Attendee;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ExhibitorsAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Attendee> attendeeArrayList;
    /**
     * Layout inflated for new rows; it must contain the itemImageSponsor and itemNameSponsor ids
     * that getView looks up.
     */
    private int item_layout;
    private LayoutInflater inflater;

    public ExhibitorsAdapter(Activity activity, ArrayList<Attendee> attendeeArrayList, int item_layout, Context context){
        this.activity=activity;
        this.attendeeArrayList=attendeeArrayList;
        this.item_layout=item_layout;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return attendeeArrayList.size();
    }

    public Object getItem(int position) {
        return attendeeArrayList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the attendee.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as-is; only a missing one is inflated, with a null parent.
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);
        ImageView imageAttendee = (ImageView)convertView.findViewById(R.id.itemImageSponsor);
        TextView nameAttendee = (TextView)convertView.findViewById(R.id.itemNameSponsor);

        // Name and surname are joined by one space, so "A" and "B" become "A B".
        nameAttendee.setText(attendeeArrayList.get(position).getName()+" "+attendeeArrayList.get(position).getApellido());
        // Only an exactly empty image string selects the avatar; any other value is handed to
        // Picasso as the load path.
        if(!attendeeArrayList.get(position).getImg().equals("")) {
            Picasso.with(activity)
                    .load(attendeeArrayList.get(position).getImg())
                    .into(imageAttendee);
        } else {
            // Cancels any load still pending for this recycled view so it cannot replace the
            // avatar afterwards.
            Picasso.with(activity).cancelRequest(imageAttendee);
            imageAttendee.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        return convertView;
    }
}
