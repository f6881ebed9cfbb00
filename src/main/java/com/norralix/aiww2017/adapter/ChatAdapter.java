/*
 * Feeds an AdapterView with chat contacts. Each Attendee row shows the full name, the company, an
 * unread counter and a rounded avatar loaded with Picasso. Rows are inflated from the layout id
 * given to the constructor, and convertView is reused when one is passed, so every call sets the
 * content and visibility of each view.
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

public class ChatAdapter extends BaseAdapter{

    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Attendee> attendeeArrayList;
    private int item_layout;

    public ChatAdapter(Activity activity, ArrayList<Attendee> attendees, int item) {
        super();
        this.activity = activity;
        this.attendeeArrayList = attendees;
        this.item_layout=item;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return attendeeArrayList.size();
         }

    @Override
    public Object getItem(int position) {
        return attendeeArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids do not follow an attendee when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);
        ImageView imageAttendee=(ImageView)convertView.findViewById(R.id.itemImageChat);
        TextView nameAttendee=(TextView)convertView.findViewById(R.id.itemNameChat);
        TextView companyAttendee=(TextView)convertView.findViewById(R.id.itemCompanyChat);
        TextView chatAttendee=(TextView)convertView.findViewById(R.id.readedChat);

        nameAttendee.setText(attendeeArrayList.get(position).getName()+" "+ attendeeArrayList.get(position).getApellido());
        companyAttendee.setText(attendeeArrayList.get(position).getCompany());

        // Company must be non-null, because equals is called on it. An empty string hides the
        // field entirely.
        if (attendeeArrayList.get(position).getCompany().equals("")) {
            companyAttendee.setVisibility(View.GONE);
        } else {
            companyAttendee.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so rows with and without unread
        // messages lay out alike. The count is written only when it is non-zero.
        if(attendeeArrayList.get(position).getNoRead()==0)
        {
            chatAttendee.setVisibility(View.INVISIBLE);
        }else{
            chatAttendee.setVisibility(View.VISIBLE);
            chatAttendee.setText(String.valueOf(attendeeArrayList.get(position).getNoRead()));
        }

        // Img must be non-null here. An empty value cancels any pending Picasso load on the reused
        // view before the default avatar is set.
        if(!attendeeArrayList.get(position).getImg().equals("")) {
            Picasso.with(activity).load(attendeeArrayList.get(position).getImg())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(imageAttendee);
        }else{
            //initialize attendee default
            Picasso.with(activity).cancelRequest(imageAttendee);
            imageAttendee.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        return convertView;
    }
}
