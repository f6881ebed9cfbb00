/*
 * Shows the signed-in attendee's badge. Once the activity is created, it looks up the views, tints
 * the frame with the stored color, logs a page visit, and reads from the local database the
 * attendee whose id is kept in preferences. When that record has a nonzero id, it fills in the
 * photo, name and company, then posts a request for the public QR value. A successful reply is
 * rendered into a 512 by 512 bitmap on a background task and shown in the QR view. Server errors
 * and network failures appear as short toasts.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapMyBadgeFragment extends Fragment {

    private ImageView photo;
    private ImageView qr;
    private TextView name;
    private TextView company;
    private FrameLayout frameLayout;
    private LinearLayout linearLayout;
    private Attendee attendee;

    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;
    private EventDatabase eventDatabase;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opting in to the options menu makes the fragment receive onPrepareOptionsMenu, where the
        // menu is emptied.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing removes every item the host activity or other fragments added, so this screen
        // shows no menu actions.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_my_badge, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity rather than the fragment's own view, which works
        // because the inflated layout is attached by the time onActivityCreated runs.
        photo = (ImageView) getActivity().findViewById(R.id.my_badge_photo);
        qr = (ImageView) getActivity().findViewById(R.id.my_badge_qr);
        name = (TextView) getActivity().findViewById(R.id.my_badge_name);
        company = (TextView) getActivity().findViewById(R.id.my_badge_company);
        frameLayout = (FrameLayout) getActivity().findViewById(R.id.frame_layout_my_badge);
        frameLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));
        linearLayout = (LinearLayout) getActivity().findViewById(R.id.linear_layout_my_badge);

        // Records an interaction for this page through AccesPageAPI before the badge data loads.
        AccesPageAPI acceso = new AccesPageAPI(getActivity(), 32);
        acceso.addInteraction();

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        // The stored id is a string; Integer.parseInt throws NumberFormatException if it is null
        // or not numeric.
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())));
        // An id of 0 counts as no attendee found, so the badge stays blank and no QR request is
        // sent.
        if (attendee.getId() != 0) {
            Picasso.with(getActivity()).load(attendee.getImg()).into(photo);
            name.setText(attendee.getName() + " " + attendee.getApellido());
            company.setText(attendee.getCompany());

            getQrPublic();
        }
    }

    private void getQrPublic() {
        // Volley posts the parameters from getParams as a form body and delivers the reply on the
        // main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The user may have left the screen before the reply came.
                        if (!isAdded()) return;
                        try {
                            parseJSONgetQrPublic(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // This uses the same guard as the success path, because getActivity
                        // returns null once the fragment is detached.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_get_qr_public");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * The expected reply is an object with an int error, a string error_name, and a result string
     * that holds nested JSON. A missing key makes getInt or getString throw JSONException, which
     * the listener catches. Because result is read before the error check, a reply without it
     * throws before any toast.
     */
    private void parseJSONgetQrPublic(String response) throws JSONException {
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        String error_name = obj.getString("error_name");
        String result = obj.getString("result");

        if (error==0) {
            JSONObject objResult = new JSONObject(result);
            final String qrPublic = objResult.getString("qr");
            // QR encoding and per-pixel drawing run off the main thread in the inner task.
            new generateQR().execute(qrPublic);

        } else {
            // For any nonzero error code, the server's message is shown as it is.
            Toast.makeText(getActivity(), error_name + "", Toast.LENGTH_SHORT).show();
        }
    }

    private class generateQR extends AsyncTask<String, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitMatrix = null;
            try {
                // QRCodeWriter scales the modules to fit the requested 512 by 512 size and pads
                // the rest with a white quiet zone.
                bitMatrix = writer.encode(strings[0], BarcodeFormat.QR_CODE, 512, 512);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            int width = bitMatrix != null ?bitMatrix.getWidth() : 0;
            int height = bitMatrix != null ?bitMatrix.getHeight() : 0;
            // RGB_565 stores 16 bits per pixel, which is enough for pure black and white and uses
            // half the memory of ARGB_8888.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // A set bit marks a dark module. At 512 by 512 this makes 262,144 setPixel
                    // calls.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This runs on the main thread, so the view can be updated directly.
            qr.setImageBitmap(bitmap);
        }
    }
}
