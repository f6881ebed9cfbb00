package com.norralix.aiww2017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norralix.aiww2017.R;
import com.norralix.aiww2017.model.Gallery;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Supplies photo-gallery rows to an AdapterView through BaseAdapter. Each row shows the gallery
 * name, a photo count and a round thumbnail. getView reuses the row view it is given, or inflates
 * the constructor's layout id. It then binds the text and either loads the thumbnail with Picasso
 * or, for an empty thumb string, shows a no-photo placeholder.
 */
public class GalleryAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<Gallery> galleryArrayList;
    /**
     * Layout for new rows; it must hold imageBoardGallery, itemNameBoardGallery and
     * totalPhotosGallery, and the first must be a CircleImageView for the cast in getView to
     * succeed.
     */
    private int item_layout;
    private LayoutInflater inflater;

    public GalleryAdapter(Activity activity, ArrayList<Gallery> galleryArrayList, int item_layout){
        this.activity=activity;
        this.galleryArrayList=galleryArrayList;
        this.item_layout=item_layout;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return galleryArrayList.size();
    }

    public Object getItem(int position) {
        return galleryArrayList.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, not tied to a particular gallery.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row if one is given; otherwise inflates it with a null parent.
        if (convertView == null)
            convertView = inflater.inflate(item_layout, null);
        CircleImageView imageGallery = (CircleImageView) convertView.findViewById(R.id.imageBoardGallery);
        TextView nameGallery = (TextView)convertView.findViewById(R.id.itemNameBoardGallery);
        TextView allPhotos = (TextView)convertView.findViewById(R.id.totalPhotosGallery);

        nameGallery.setText(galleryArrayList.get(position).getName());
        // The total is followed by a fixed suffix, so a total of 12 shows "12 Photos".
        allPhotos.setText(galleryArrayList.get(position).getTotal()+" Photos");
        // The empty case is tested first. Its pending Picasso request is cancelled so a load
        // started for the view's previous gallery cannot later replace the placeholder.
        if(galleryArrayList.get(position).getThumb().equals("")) {
            Picasso.with(activity.getApplicationContext()).cancelRequest(imageGallery);
            imageGallery.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_no_photo));
        } else {
            // Any non-empty thumb string is used as the load path; Picasso fills the view
            // asynchronously.
            Picasso.with(activity.getApplicationContext())
                    .load(galleryArrayList.get(position).getThumb())
                    .into(imageGallery);
        }

        return convertView;
    }
}
