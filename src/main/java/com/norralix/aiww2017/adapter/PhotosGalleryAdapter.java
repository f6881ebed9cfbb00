/*
 * Turns a list of Photo objects into grid cells from item_grid_photo, each an ImageView filled by
 * Picasso from the photo's thumbnail URL. Photos with no thumbnail get a fixed placeholder, and
 * every cell passes taps to the listener with its Photo.
 */
package com.norralix.aiww2017.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Photo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid cells of a gallery's photos, each showing the photo's thumbnail; a tap passes the photo to
 * the listener.
 */
public class PhotosGalleryAdapter extends RecyclerView.Adapter<PhotosGalleryAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Kept by reference; its order sets the order of the cells.
     */
    private ArrayList<Photo> photoArrayList;
    private final OnItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public MyViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.itemPhotoGallery);
        }

        public void bind(final Photo photo, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(photo);
                }
            });
        }
    }

    public PhotosGalleryAdapter(Context mContext, ArrayList<Photo> photoArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.photoArrayList = photoArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_grid_photo, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Photo photo = photoArrayList.get(position);
        holder.bind(photo, listener);
        // A null or empty thumbnail counts as missing. Cancelling the view's request first keeps a
        // load begun for the photo this recycled cell showed before from overwriting the
        // placeholder.
        if (photo.getThumb() == null || photo.getThumb().equals("")) {
            Picasso.with(mContext).cancelRequest(holder.thumb);
            holder.thumb.setImageResource(R.mipmap.ic_no_photo);
        } else {
            // Picasso ties the request to the view, so a later load into the same cell takes over
            // from this one.
            Picasso.with(mContext).load(photo.getThumb()).into(holder.thumb);
        }
    }

    @Override
    public int getItemCount() {
        return photoArrayList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(Photo photo);
    }
}
