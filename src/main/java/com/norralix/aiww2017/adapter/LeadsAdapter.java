package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.model.ScanAttendee;

import java.util.ArrayList;

/**
 * Lists scanned attendees in a RecyclerView; each row shows the full name, job position, company
 * and an image tinted with the colour from PreferencesNorralix.getColor. The holder caches the
 * four views. Binding fills them from the ScanAttendee at that position and installs a click
 * handler that hands the ScanAttendee to the listener given at construction.
 */
public class LeadsAdapter extends RecyclerView.Adapter<LeadsAdapter.MyViewHolder> {

    /**
     * Held by reference; binding indexes it by adapter position.
     */
    private ArrayList<ScanAttendee> scanAttendeeArrayList;
    private Context mContext;
    private final OnItemClickListener listener;


    /**
     * Receives the tapped ScanAttendee itself, not its index.
     */
    public interface OnItemClickListener {
        void onItemClick(ScanAttendee scanAttendee);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The holder's position field is the job-title TextView; it is unrelated to the int
         * position parameter of onBindViewHolder.
         */
        public TextView name, position, company;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            name =(TextView)view.findViewById(R.id.item_scan_name);
            position=(TextView)view.findViewById(R.id.item_scan_position);
            company=(TextView)view.findViewById(R.id.item_scan_company);
            imageView=(ImageView)view.findViewById(R.id.item_scan_image);
        }

        /**
         * Replaces the click handler on every bind, so a recycled row reports the lead it now
         * shows.
         */
        public void bind(final ScanAttendee scanAttendee, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(scanAttendee);
                }
            });
        }
    }


    public LeadsAdapter(Context mContext, ArrayList<ScanAttendee> scanAttendeeArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.scanAttendeeArrayList=scanAttendeeArrayList;
        this.listener=listener;
    }


    @Override
    public LeadsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_listview_scanner, parent, false);

        return new LeadsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final LeadsAdapter.MyViewHolder holder, final int position) {
        // Read once and reused for the click handler and all text fields.
        final ScanAttendee scanAttendee = scanAttendeeArrayList.get(position);

        holder.bind(scanAttendee, listener);

        // Only a colour filter is applied here; no per-lead picture is loaded. The image therefore
        // comes from the layout, tinted with the stored colour, and the colour is read again on
        // each bind.
        holder.imageView.setColorFilter(PreferencesNorralix.getColor(mContext));

        // First name and last name are joined with one space, so "A" and "B" become "A B".
        holder.name.setText(scanAttendee.getName()+" "+ scanAttendee.getLast_name());
        holder.position.setText(scanAttendee.getPosition());
        holder.company.setText(scanAttendee.getCompany());
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows.
        return scanAttendeeArrayList.size();
    }

}
