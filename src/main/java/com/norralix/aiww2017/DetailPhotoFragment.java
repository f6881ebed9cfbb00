/*
 * Shows one photo with its description and the attendee it belongs to. The fragment is built
 * through newInstance, and onCreate copies those arguments into fields. onCreateView loads the
 * attendee from the local database, fills the views and wires two taps: the attendee row opens
 * DetailAttendeeActivity for that single attendee, and the photo opens DetailPhotoZoomActivity.
 * The options menu is replaced with a download item that hands the attendee name, description and
 * image URL to Downloader. The attendee field is set in onCreateView, so the download item relies
 * on the view having been created first.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norralix.aiww2017.CustomView.Downloader;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DetailPhotoFragment extends Fragment{

    private String photoDesc, photoImage;
    private TextView descPhoto, nameAttendee;
    private ImageView imagePhoto, imageAttendee;
    private int photoAttendee;
    private Attendee attendee;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;

    private ArrayList<Attendee> attendees;
    private ScrollView layoutDetail;
    private LinearLayout layoutAttendee;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Registers for menu callbacks; without this, onPrepareOptionsMenu and
        // onOptionsItemSelected are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears any items the activity or other fragments added, so the menu holds only the
        // download entry.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.menu_download_photo,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.download_photo:

                // When no download manager is available, the tap does nothing and shows no
                // message.
                if (Downloader.isDownloadManagerAvailable(getActivity())) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.downloading_photo), Toast.LENGTH_SHORT).show();
                    Downloader.downloadPhotoFromUrl(attendee.getName(), photoDesc, photoImage, getActivity());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Use this rather than the constructor: onCreate reads the arguments bundle, and the bundle
     * survives the system re-creating the fragment.
     */
    public static DetailPhotoFragment newInstance(String desc, String image, int attendee){
        DetailPhotoFragment fragmentFirst = new DetailPhotoFragment();
        Bundle args = new Bundle();
        args.putString("desc", desc);
        args.putString("image", image);
        args.putInt("idAttendee", attendee);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoDesc = getArguments().getString("desc");
        photoImage = getArguments().getString("image");
        // getInt returns 0 when the key is absent.
        photoAttendee = getArguments().getInt("idAttendee");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_photo, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        attendees = new ArrayList<Attendee>();


        imageAttendee = (ImageView) view.findViewById(R.id.detailPhotoImageAttendee);
        imagePhoto = (ImageView) view.findViewById(R.id.detailPhotoImage);
        nameAttendee = (TextView) view.findViewById(R.id.detailPhotoName);
        descPhoto = (TextView) view.findViewById(R.id.detailPhotoDesc);
        layoutDetail = (ScrollView) view.findViewById(R.id.layoutDetailPhoto);
        layoutAttendee = (LinearLayout) view.findViewById(R.id.infoAttendeePhoto);

        // Read on the main thread; the attendee's name and image are used at once, so the id must
        // match a stored attendee.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, photoAttendee);

        descPhoto.setText(photoDesc);
        nameAttendee.setText(attendee.getName());

        // An empty URL skips loading and leaves the layout's drawable, since Picasso rejects an
        // empty path.
        if (!photoImage.equals("")) {
            Picasso.with(getActivity()).load(photoImage).into(imagePhoto);
        }

        // An attendee without an image URL gets the flat avatar instead.
        if (!attendee.getImg().equals("")) {
            Picasso.with(getActivity()).load(attendee.getImg()).into(imageAttendee);
        } else {
            imageAttendee.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        layoutAttendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list is rebuilt on each tap so it holds exactly this attendee; index 0 with
                // single=1 matches what DetailMeetingActivity sends.
                attendees.clear();
                attendees.add(attendee);
                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                intent.putExtra("listaAttendees", attendees);
                intent.putExtra("indexAttendee", 0);
                intent.putExtra("single", 1);
                startActivity(intent);

            }
        });

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), DetailPhotoZoomActivity.class);
                // The index comes from the static pager in DetailPhotoActivity, meaning the page
                // currently shown, not from this fragment's own arguments.
                intent.putExtra("index", DetailPhotoActivity.viewPagerDetail.getCurrentItem());
                startActivity(intent);

            }
        });

        return view;
    }

}
