/*
 * Feeds a ListView with chat rows drawn from one list of strings. Each string is either a section
 * header or a message coded as "text-//-//-hour;sender". A TreeSet remembers which positions hold
 * headers. getItemViewType checks that set first, then the sender part, to pick one of three row
 * layouts. getView inflates the layout once per recycled view, caches its TextViews in a
 * ViewHolder tag, and splits the string into text and hour.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.aiww2017.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class MessageAdapter extends BaseAdapter {
    private static final int TYPE_ITEM_ME = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_ITEM_OTHERS = 2;
    /**
     * Headers and messages share this list in order. sectionHeader holds the indexes of the header
     * entries, so both must be cleared together, as deleteAll does.
     */
    private ArrayList<String> mData = new ArrayList<>();
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    private LayoutInflater mInflater;

    public MessageAdapter(Context context) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Records the new entry's index, mData.size() - 1, as a header position; a header string needs
     * no ";" because header positions are checked before any split.
     */
    public void addSectionHeaderItem(final String item) {
        mData.add(item);
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    public void deleteAll() {
        mData.clear();
        sectionHeader.clear();
        notifyDataSetChanged();
    }

    /**
     * A message such as "Hi-//-//-10:30;me" splits on ";" into ["Hi-//-//-10:30", "me"] and
     * becomes TYPE_ITEM_ME. Any other sender value becomes TYPE_ITEM_OTHERS.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (sectionHeader.contains(position)) {
            viewType = TYPE_SEPARATOR;
        } else {
            String[] type = mData.get(position).split(";");
            if (type[1].equals("me")) {
                viewType = TYPE_ITEM_ME;
            } else {
                viewType = TYPE_ITEM_OTHERS;
            }
        }

        return viewType;
    }

    /**
     * ListView requires each view type to lie in 0 to count-1, so 3 covers the constants 0, 1 and
     * 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        int rowType = getItemViewType(position);

        // A recycled convertView always has the same type as this row, because getItemViewType
        // drives recycling, so its cached holder matches.
        if (v == null) {
            holder = new ViewHolder();
            switch (rowType) {
                case TYPE_ITEM_ME:
                    v = mInflater.inflate(R.layout.item_message_me, parent, false);
                    holder.textView = (TextView) v.findViewById(R.id.messageMe);
                    holder.hour = (TextView) v.findViewById(R.id.messageHourMe);
                    v.setTag(holder);
                    break;
                case TYPE_SEPARATOR:
                    v = mInflater.inflate(R.layout.item_header_message, parent, false);
                    holder.textView = (TextView)v.findViewById(R.id.headerMessage);
                    v.setTag(holder);
                    break;
                case TYPE_ITEM_OTHERS:
                    v = mInflater.inflate(R.layout.item_message_others, parent, false);
                    holder.textView = (TextView) v.findViewById(R.id.messageOthers);
                    holder.hour = (TextView) v.findViewById(R.id.messageHourOthers);
                    v.setTag(holder);
                    break;
            }
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Entries look like "text-//-//-hour;sender"
        String[] message = mData.get(position).split(";");
        String final_msg = message[0].split("-//-//-")[0];
        holder.textView.setTag(position);
        holder.textView.setText(final_msg);

        // Header holders never set hour, so it stays null and headers skip this block. A message
        // text without "-//-//-" makes index 1 throw, and the catch swallows it without setting
        // the hour.
        try {
            if (holder.hour != null) {
                String final_hour = message[0].split("-//-//-")[1];
                holder.hour.setTag(position);
                holder.hour.setText(final_hour);
            }
        } catch (Exception e) {}

        return v;
    }

    public static class ViewHolder {
        public TextView textView;
        public TextView hour;
    }
}
