/*
 * Shows InfoCell entries in a RecyclerView; each row has a round icon, a title and a value.
 * Binding reads the icon as a drawable resource id from the cell and resolves it through the
 * context stored at construction. Each row's click handler passes its cell to the listener given
 * to the constructor.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.InfoCell;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class EventInfoAdapter extends RecyclerView.Adapter<EventInfoAdapter.MyViewHolder> {

    /**
     * Held by reference; binding indexes into it by adapter position.
     */
    private List<InfoCell> infoCellArrayList;
    private Context mContext;
    private final OnItemClickListener listener;


    /**
     * Receives the tapped InfoCell itself, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(InfoCell cell);
    }

    /**
     * Caches the icon, title and value views once per inflated row, for reuse across rebinds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView icon;
        public TextView title, value;

        public MyViewHolder(View view) {
            super(view);
            icon = (CircleImageView) view.findViewById(R.id.info_icon);
            title = (TextView) view.findViewById(R.id.info_title);
            value = (TextView) view.findViewById(R.id.info_value);
        }

        /**
         * Replaces the click handler on every bind, so a recycled row always reports the cell it
         * currently shows.
         */
        public void bind(final InfoCell infoCell, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(infoCell);
                }
            });
        }
    }


    /**
     * The argument order differs from the other RecyclerView adapters here: the list comes before
     * the context.
     */
    public EventInfoAdapter(List<InfoCell> infoCellArrayList, Context context, OnItemClickListener listener) {
        this.infoCellArrayList = infoCellArrayList;
        this.mContext = context;
        this.listener=listener;
    }

    @Override
    public EventInfoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_info, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EventInfoAdapter.MyViewHolder holder, final int position) {
        // Read once and reused for the click handler and all three views.
        final InfoCell info_cell = infoCellArrayList.get(position);
        holder.bind(info_cell, listener);
        info_cell.getType();
        // getIcon must return an existing drawable resource id; an id with no matching resource
        // makes getDrawable throw Resources.NotFoundException.
        holder.icon.setImageDrawable(mContext.getResources().getDrawable(info_cell.getIcon()));
        holder.title.setText(info_cell.getTitle());
        holder.value.setText(info_cell.getValue());
    }

    @Override
    public int getItemCount() {
        return infoCellArrayList.size();
    }
}
