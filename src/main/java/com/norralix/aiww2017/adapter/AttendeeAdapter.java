/*
 * Binds a list of Attendee entries to rows showing full name, company and a round photo. Photos
 * are loaded by Picasso with a RoundedBitmap transform. For an attendee with an empty image
 * address, any pending Picasso load on that view is cancelled before the default avatar is set, so
 * an earlier load cannot overwrite it.
 */
package com.norralix.aiww2017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Attendee;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AttendeeAdapter extends  BaseAdapter {
    private ArrayList<Attendee> attendeeArrayList;
    private Activity activity;
    private LayoutInflater inflater;
    private int item_layout;

    public AttendeeAdapter(Activity activity, ArrayList<Attendee> attendeeArrayList, int item_layout, Context context) {
        this.activity = activity;
        this.attendeeArrayList = attendeeArrayList;
        this.item_layout = item_layout;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position is used as the id, so ids are not stable if the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are reused when a recycled view is passed in, so each field below is set for
            // every position.
            convertView = inflater.inflate(item_layout, null);
        }

        final CircleImageView imageAttendee = (CircleImageView) convertView.findViewById(R.id.itemImageContactAdapter);
        final TextView nameAttendee = (TextView) convertView.findViewById(R.id.itemNameContactAttendee);
        final TextView companyAttendee = (TextView) convertView.findViewById(R.id.itemCompanyContact);

        // When either name part is null the text is cleared, so a recycled row does not keep the
        // previous attendee's name.
        if(attendeeArrayList.get(position).getName()!=null && attendeeArrayList.get(position).getApellido()!=null){
            // Both parts are trimmed before being joined with one space, e.g. " Ana " and "Ruiz "
            // become "Ana Ruiz".
            nameAttendee.setText(attendeeArrayList.get(position).getName().trim() + " " + attendeeArrayList.get(position).getApellido().trim());
        }else{
            nameAttendee.setText("");
        }

        // getCompany must not be null; a non-empty value makes the line visible again after a
        // previous binding hid it.
        if(attendeeArrayList.get(position).getCompany().equals("")){
            companyAttendee.setVisibility(View.GONE);
        }else{
            companyAttendee.setVisibility(View.VISIBLE);
            companyAttendee.setText(
                                    attendeeArrayList.get(position).getCompany());
        }

        // getImg must not be null; only an empty string selects the default avatar.
        if(!attendeeArrayList.get(position).getImg().equals("")){
            Picasso.with(activity)
                    .load(attendeeArrayList.get(position).getImg())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(imageAttendee);
        }else{
            // A recycled view may still have a Picasso request pending for its earlier attendee;
            // cancelling it keeps that image from replacing the avatar when it finishes.
            Picasso.with(activity).cancelRequest(imageAttendee);
            imageAttendee.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }


        return convertView;
    }

}
