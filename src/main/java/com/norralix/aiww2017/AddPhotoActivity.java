/*
 * Lets the user pick an image from the device, preview it, add a description and upload both with
 * Volley, then returns the created photo to the caller. The picked bitmap is held in bitmapPhoto:
 * onActivityResult sets it, sendPhoto refuses to start without it, and getParams reads it when the
 * request body is built. While a request is in flight the send button is disabled and a
 * non-cancellable progress dialog is shown. Both Volley listeners undo this before anything else.
 * A successful JSON reply is turned into a Photo, set as the activity result, and the screen
 * finishes; a server error shows its message and keeps the screen open.
 */
package com.norralix.aiww2017;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.model.Photo;
import com.norralix.aiww2017.singleton.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a photo from the device, takes a description and uploads both to the gallery "idGallery"
 * with gallery_add_photo. On success the new Photo goes back to GalleryActivity as the "photo"
 * extra.
 */
public class AddPhotoActivity extends AppCompatActivity {

    private String REGISTER_URL = "https://events-api.example/api/index.php";
    /**
     * idGallery is 0 when the caller passes no "idGallery" extra; INTENT_PICK_PHOTO is the request
     * code that onActivityResult checks to recognise the picker's answer.
     */
    private int idGallery, INTENT_PICK_PHOTO = 2;
    private ImageView imagePhoto;
    private EditText descPhoto;
    private Button sendPhoto;
    private Bitmap bitmapPhoto;
    private ProgressDialog PD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        idGallery = getIntent().getIntExtra("idGallery", 0);
        imagePhoto = (ImageView) findViewById(R.id.addPhotoImage);
        descPhoto = (EditText) findViewById(R.id.addPhotoDesc);
        sendPhoto = (Button) findViewById(R.id.addPhotoSend);

        PD = new ProgressDialog(this);
        PD.setMessage(getResources().getString(R.string.add_photo_uploading));
        // Not cancellable, so the back key cannot hide the dialog mid-upload; only the two Volley
        // listeners dismiss it.
        PD.setCancelable(false);

        imagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent galeria = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galeria, INTENT_PICK_PHOTO);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a code other than RESULT_OK, so the earlier bitmap and preview
        // stay as they were.
        if (resultCode == RESULT_OK && requestCode == INTENT_PICK_PHOTO && data != null) {
            try {
                // decodeUri declares FileNotFoundException when the picked content cannot be
                // opened; in that case bitmapPhoto keeps its previous value, which may still be
                // null.
                bitmapPhoto = MapProfileFragment.decodeUri(this, data.getData(), 800);
                imagePhoto.setImageBitmap(bitmapPhoto);
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void sendPhoto(View view) {
        if (bitmapPhoto == null) {
            Toast.makeText(this, getResources().getString(R.string.add_photo_choose), Toast.LENGTH_SHORT).show();
        } else {
            // Disabling the button stops a second tap from queueing a duplicate upload; both
            // response and error listeners enable it again.
            sendPhoto.setEnabled(false);
            PD.show();
            uploadPhoto();
        }
    }

    private void uploadPhoto() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog and button are restored before parsing, so a JSONException
                        // (only logged) still leaves the screen usable for another try.
                        PD.dismiss();
                        sendPhoto.setEnabled(true);
                        try {
                            parseJSONaddPhoto(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PD.dismiss();
                        sendPhoto.setEnabled(true);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The picture goes as a JPEG in Base64, as the profile picture does.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Volley calls getParams when it builds the body, so the bitmap is compressed at
                // send time, at full JPEG quality 100.
                bitmapPhoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                Map<String, String> params = new HashMap<>();
                params.put("action", "gallery_add_photo");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("gallery", String.valueOf(idGallery));
                // The description is trimmed and may be empty; nothing here requires text.
                params.put("desc", descPhoto.getText().toString().trim());
                // Base64.DEFAULT wraps the output with line breaks; the whole JPEG travels inside
                // one form field.
                params.put("picture64", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONaddPhoto(String response) throws JSONException {
        JSONObject root = new JSONObject(response);
        // getInt and getString throw when a key is absent, so "error_name" must be present even on
        // success; the exception ends in the listener's printStackTrace.
        int error = root.getInt("error");
        String error_name = root.getString("error_name");

        if (error == 0) {
            // Reading "result" as a string and parsing it again works whether the server sends a
            // nested object or a string holding JSON.
            JSONObject result = new JSONObject(root.getString("result"));
            Photo photo = new Photo();
            photo.setId(result.getInt("id"));
            photo.setUser(result.getInt("user"));
            photo.setImage(result.getString("image"));
            photo.setThumb(result.getString("thumb"));
            photo.setDesc(result.getString("description"));

            // putExtra accepts the Photo only because it is Serializable or Parcelable; the caller
            // reads it back under the "photo" key.
            setResult(RESULT_OK, new Intent().putExtra("photo", photo));
            finish();
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Finishing here sets no result, so the caller receives RESULT_CANCELED and no photo.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
