/*
 * Shows and edits the signed-in attendee's profile. onActivityCreated reads the token, user id and
 * event id from preferences, finds the form views and calls setInformation, which fills them from
 * the local attendee and role tables. Saving posts the form fields to the server through Volley
 * with updateAttendee, and at the same time writes the same values to the local attendee row
 * without waiting for the reply. Tapping the photo opens the gallery; the chosen image returns in
 * onActivityResult, is downscaled off the main thread by AddPhoto, sent as Base64 by updateImage,
 * and parseUpdateImage stores the picture URL the server returns. The bitmapUser field carries the
 * decoded image from the background task to the upload request, and the progress dialog is open
 * for that whole image path.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.CustomView.RoundedBitmap;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.AttendeeDAOImplem;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.RolesDAOImplem;
import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Single endpoint for both profile and image updates; the "action" parameter in each request
     * selects the operation.
     */
    private static final String REGISTER_URL = "https://eventapp.example/api/index.php";
    private EventDatabase eventDatabase;
    /**
     * Non-cancelable progress dialog shown in onActivityResult before the image task starts, and
     * dismissed when the image upload ends.
     */
    private ProgressDialog PD;
    private EditText editName, editSurname, editPosition, editCompany, editDescripcion,
            editWeb, editLinkedin, editTwitter, editFacebook, editBehance,
            editYoutube, editContactMail, editSoundCloud, editInstagram;
    private Spinner spinnerRol;
    private ImageView image;
    private TextView rotateView;
    private Bitmap bitmapUser;
    private Button buttonSave, buttonCancel;
    /**
     * indexRol is the spinner position of the stored role, found in setInformation; idRoleSelected
     * is the role id taken from the spinner in onClick and sent by updateAttendee's getParams.
     */
    private int EVENT_INT, indexRol, idRoleSelected;
    /**
     * Both come from the "HMPrefs" preferences with an empty default; idShared must hold a number,
     * since setInformation parses it with Integer.parseInt.
     */
    private String tokenShared, idShared;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    /**
     * Loaded by setInformation; onClick overwrites its fields from the form and parseUpdateImage
     * sets its image URL, so it tracks the local row.
     */
    private Attendee currAttendee;
    /**
     * Roles in the order the DAO returns them; spinner positions index directly into this list.
     */
    private ArrayList<Roles> rolesArrayList;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so the framework calls onPrepareOptionsMenu, which empties the menu while this
        // screen is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_map_profile, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        eventDatabase = EventDatabase.getInstance(getActivity());

        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();

        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Updating image");
        PD.setCancelable(false);

        SharedPreferences prefs = getActivity().getSharedPreferences(
                "HMPrefs", Context.MODE_PRIVATE);
        tokenShared = prefs.getString("token", "");
        idShared = prefs.getString("id", "");
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        //Find views
        editName = (EditText) getActivity().findViewById(R.id.nombre_usuario);
        editSurname = (EditText) getActivity().findViewById(R.id.apellido_usuario);
        editPosition = (EditText) getActivity().findViewById(R.id.puesto_usuario);
        editCompany = (EditText) getActivity().findViewById(R.id.empresa_usuario);
        image = (ImageView) getActivity().findViewById(R.id.foto_perfil);
        rotateView = (TextView) getActivity().findViewById(R.id.girar_foto_perfil);
        editDescripcion = (EditText) getActivity().findViewById(R.id.descripcion_textarea);
        editWeb = (EditText) getActivity().findViewById(R.id.web_usuario);
        editLinkedin = (EditText) getActivity().findViewById(R.id.linkedin_usuario);
        editTwitter = (EditText) getActivity().findViewById(R.id.twitter_usuario);
        editFacebook = (EditText) getActivity().findViewById(R.id.facebook_usuario);
        editBehance = (EditText) getActivity().findViewById(R.id.behance_usuario);
        editYoutube = (EditText) getActivity().findViewById(R.id.youtube_usuario);
        editContactMail = (EditText) getActivity().findViewById(R.id.mail_usuario);
        editSoundCloud = (EditText) getActivity().findViewById(R.id.userSoundCloud);
        editInstagram = (EditText) getActivity().findViewById(R.id.instagram_usuario);
        buttonSave = (Button) getActivity().findViewById(R.id.guardar_perfil);
        buttonCancel = (Button) getActivity().findViewById(R.id.cancelar_perfil);
        spinnerRol = (Spinner) getActivity().findViewById(R.id.rol_usuario);



        // setInformation must run after every view is found and both DAOs exist, because it fills
        // the views from the database.
        setInformation();

        //Set listeners
        buttonSave.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        rotateView.setOnClickListener(this);
        image.setOnClickListener(this);

        AccesPageAPI accesPage = new AccesPageAPI(getActivity(), 14);
        accesPage.addInteraction();
    }

    public void setInformation() {
        // The attendee is re-read from the local database on every call, so the cancel path also
        // discards unsaved edits.
        currAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(idShared));

        // Save and cancel are hidden when no attendee row is found or its id is 0, so edits on
        // this form cannot be saved or reverted.
        if(currAttendee == null) {
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        } else if(currAttendee.getId() == 0) {
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        }

        if(currAttendee.getId() == 0) {
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        }

        // Any exception while loading roles is swallowed, so the text fields below are still
        // filled even if the spinner is not.
        try {
            rolesArrayList = rolesDAOImplem.select(eventDatabase);

            // Parallel array of role names: datos[i] is the label for rolesArrayList.get(i).
            String[] datos = new String[rolesArrayList.size()];

            for (int i = 0; i < rolesArrayList.size(); i++) {
                datos[i] = rolesArrayList.get(i).getName();

                // Finds the stored role's position: with role ids 3, 5, 9 and a stored role of 5,
                // indexRol becomes 1. When no id matches, indexRol keeps its previous value (0 on
                // first load).
                if(rolesArrayList.get(i).getId() == currAttendee.getRole()) {
                    indexRol = i;
                }
            }
            ArrayAdapter<String> adaptador =
                    new ArrayAdapter<String>(getActivity(), R.layout.item_spinner_filter_profile, datos);
            // The closed spinner and the open drop-down use different item layouts.
            adaptador.setDropDownViewResource(R.layout.item_spinner_filter_content);

            spinnerRol.setAdapter(adaptador);
            spinnerRol.setSelection(indexRol);
        } catch (Exception e) {
        }


        editName.setText(currAttendee.getName());
        editSurname.setText(currAttendee.getApellido());
        editPosition.setText(currAttendee.getPosition());
        editCompany.setText(currAttendee.getCompany());
        editDescripcion.setText(currAttendee.getDescription());
        editWeb.setText(currAttendee.getWeb());
        editLinkedin.setText(currAttendee.getLinkedin());
        editTwitter.setText(currAttendee.getTwitter());
        editFacebook.setText(currAttendee.getFacebook());
        editBehance.setText(currAttendee.getBehance());
        editYoutube.setText(currAttendee.getYoutube());
        editContactMail.setText(currAttendee.getContactmail());
        editSoundCloud.setText(currAttendee.getSoundCloud());
        editInstagram.setText(currAttendee.getInstagram());
        editSoundCloud.setText(currAttendee.getSoundCloud());

        // A null or empty image URL falls back to the flat avatar; otherwise Picasso loads the URL
        // asynchronously and rounds it with RoundedBitmap.BitmapTransform.
        if(currAttendee.getImg() != null) {
            if(!currAttendee.getImg().equals("")) {
                Picasso.with(getActivity()).load(currAttendee.getImg())
                        .transform(new RoundedBitmap.BitmapTransform())
                        .into(image);
            } else {
                image.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }

        } else {
            image.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.guardar_perfil) {

            int currRole = spinnerRol.getSelectedItemPosition();
            // With no roles to choose from the spinner has no selection (position -1), and the
            // stored role is kept.
            idRoleSelected = currRole >= 0 ? rolesArrayList.get(currRole).getId() : currAttendee.getRole();

            // idRoleSelected must be set before updateAttendee, because the request's getParams
            // reads that field.
            updateAttendee();

            currAttendee.setName(editName.getText().toString());
            currAttendee.setApellido(editSurname.getText().toString());
            currAttendee.setRole(idRoleSelected);
            currAttendee.setCompany(editCompany.getText().toString());
            currAttendee.setPosition(editPosition.getText().toString());
            currAttendee.setDescription(editDescripcion.getText().toString());
            currAttendee.setWeb(editWeb.getText().toString());
            currAttendee.setLinkedin(editLinkedin.getText().toString());
            currAttendee.setTwitter(editTwitter.getText().toString());
            currAttendee.setFacebook(editFacebook.getText().toString());
            currAttendee.setBehance(editBehance.getText().toString());
            currAttendee.setYoutube(editYoutube.getText().toString());
            currAttendee.setContactmail(editContactMail.getText().toString());
            currAttendee.setSoundCloud(editSoundCloud.getText().toString());
            currAttendee.setInstagram(editInstagram.getText().toString());

            // The local row is updated right away from the form, whether or not the server later
            // accepts the change; this call uses the database instance held by
            // SplashScreenActivity.
            attendeeDAOImplem.updateAttendee(currAttendee, SplashScreenActivity.eventDatabase);

        } else if(v.getId() == R.id.foto_perfil) {
            // Request code 2 must match the case handled in onActivityResult.
            Intent galeria = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galeria, 2);

        } else if(v.getId() == R.id.cancelar_perfil) {
            // Letting the scroll view take focus before its children keeps an edit text from
            // taking focus and scrolling away from the top; setInformation then reloads the stored
            // values, discarding edits.
            ScrollView scroll = (ScrollView)getActivity().findViewById(R.id.scrollViewProfile);
            scroll.setFocusableInTouchMode(true);
            scroll.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
            scroll.scrollTo(0, 0);

            setInformation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null intent, as when the picker returns without a choice, does nothing. Otherwise the
        // dialog is shown before the decode task starts and stays up until the upload ends.
        if(data != null) {

            switch (requestCode) {
                case 2:
                    PD.show();
                    AddPhoto add = new AddPhoto();
                    add.execute(data);
                    break;
            }
        }
    }

    /**
     * Decodes an image from a content URI at reduced size, using the largest power-of-two sample
     * size that keeps both sides at least requiredSize. For 3200×2400 and 800, the loop halves
     * once to 1600×1200 (scale 2), then stops because 1200/2 is below 800. If either side is under
     * twice requiredSize, the image decodes at full size. Throws FileNotFoundException if the URI
     * cannot be opened.
     */
    public static Bitmap decodeUri(Context c, Uri uri, int requiredSize) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels. The stream is
        // opened a second time for the real decode; each is closed after its pass.
        o.inJustDecodeBounds = true;
        InputStream in = c.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, o);
        try { in.close(); } catch (IOException e) { }

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            if (width_tmp / 2 < requiredSize
                    || height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        in = c.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
        try { in.close(); } catch (IOException e) { }
        return bitmap;

    }

    /**
     * Compresses to JPEG at quality 100, then encodes to Base64; Base64.DEFAULT breaks the output
     * into lines of 76 characters.
     */
    public String BitMapToString(Bitmap bitmapp){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        bitmapp.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public void updateAttendee() {
        // Queues a form POST with action attendee_update. Replies go to parseUpdateAttendee, and a
        // network error shows the no-internet toast; both are ignored once the fragment is
        // detached.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The user may have left the screen before the reply came.
                        if (!isAdded()) return;
                        try {
                            parseUpdateAttendee(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_update");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(EVENT_INT));
                params.put("name", editName.getText().toString());
                params.put("last_name", editSurname.getText().toString());
                params.put("id_role", String.valueOf(idRoleSelected));
                params.put("company", editCompany.getText().toString());
                params.put("position", editPosition.getText().toString());
                params.put("description", editDescripcion.getText().toString());
                params.put("web", editWeb.getText().toString());
                params.put("linkedin", editLinkedin.getText().toString());
                params.put("twitter", editTwitter.getText().toString());
                params.put("facebook", editFacebook.getText().toString());
                params.put("behance", editBehance.getText().toString());
                params.put("youtube", editYoutube.getText().toString());
                params.put("contactmail", editContactMail.getText().toString());
                params.put("soundcloud", editSoundCloud.getText().toString());
                params.put("instagram", editInstagram.getText().toString());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Both "error" and "error_name" must be present, even on success, or a JSONException is
     * thrown. An error of 0 shows a snackbar on the fragment's view; any other value shows the
     * server's error_name as a toast.
     */
    public void parseUpdateAttendee(String response) throws JSONException, IOException  {
        JSONObject jsonObject =new JSONObject(response);
        Integer error = jsonObject.getInt("error");
        String errorName =jsonObject.getString("error_name");
        if(error == 0) {
            Snackbar.make(getView(), "All changes saved", Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(getActivity(), errorName,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the chosen image to the same endpoint with action attendee_update_image. Success, a
     * server error, a JSON parse failure and a network failure each dismiss the progress dialog.
     */
    public void updateImage() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseUpdateImage(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_update_image");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(EVENT_INT));
                // bitmapUser is set by AddPhoto before this request is queued, and is encoded only
                // when Volley builds the body.
                params.put("picture64", BitMapToString(bitmapUser));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    public void parseUpdateImage(String response) throws JSONException, IOException  {
        JSONObject jsonObject =new JSONObject(response);
        Integer error = jsonObject.getInt("error");
        String errorName =jsonObject.getString("error_name");
        if(error == 0) {
            String picture = jsonObject.getString("picture");
            // The server-returned picture URL is stored locally and kept for the next save. The
            // view shows the local bitmap so no refetch is needed.
            attendeeDAOImplem.setImage(eventDatabase, currAttendee.getId(), picture);
            currAttendee.setImg(picture);
            image.setImageBitmap(bitmapUser);

            PD.dismiss();

        } else
        {
            Toast.makeText(getActivity(), errorName,Toast.LENGTH_SHORT).show();
            PD.dismiss();
        }
    }

    /**
     * Decodes off the main thread: doInBackground stores the downscaled image in bitmapUser and
     * returns it, and onPostExecute, on the main thread, starts the upload only for a non-null
     * bitmap.
     */
    public class AddPhoto extends AsyncTask<Intent, String, Bitmap> {

        @Override
        protected Bitmap doInBackground(Intent... params) {
            Uri selectedImage = params[0].getData();
            try {
                // 800 is the requiredSize passed to decodeUri, so both sides stay at least 800
                // whenever the source is that large.
                bitmapUser = decodeUri(getActivity(), selectedImage, 800);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                PD.dismiss();
            }
            return bitmapUser;
        }

        @Override
        protected void onPostExecute(Bitmap result){
            super.onPostExecute(result);

            if(result!=null){
             updateImage();
            }
        }



    }
}
