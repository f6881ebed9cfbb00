/*
 * Shows the photos of one gallery in a three-column grid, loaded by a POST to the events API with
 * the gallery id and the stored token. The gallery id and title come from the intent extras. The
 * reply fills the static photoArrayList, which the adapter displays. A tapped photo opens
 * DetailPhotoActivity with the whole list and its index. The floating button starts
 * AddPhotoActivity for a result, and a returned photo is put at the front of the grid. Separate
 * views show loading, no photos and no connection.
 */
package com.norralix.aiww2017;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.aiww2017.adapter.PhotosGalleryAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.model.Photo;
import com.norralix.aiww2017.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of one gallery's photos, three per row; photoArrayList is static and so is shared beyond
 * this activity.
 */
public class GalleryActivity extends AppCompatActivity {

    private String REGISTER_URL = "https://events-api.example/api/index.php";
    private String tokenShared;
    /**
     * INTENT_ID_ADD_PHOTO is the request code that onActivityResult checks to accept a photo from
     * AddPhotoActivity.
     */
    private int idGallery, indexPhoto, INTENT_ID_ADD_PHOTO = 10;
    public static ArrayList<Photo> photoArrayList;
    private PhotosGalleryAdapter photosAdapter;
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerPhoto;
    private FloatingActionButton addPhoto;
    private LinearLayout noPhotoGallery;
    private LinearLayout noInternetLayout;
    private SpinKitView spinKitView;
    private String name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // A new list on each onCreate, so the shared static list always points at this gallery's
        // photos.
        photoArrayList = new ArrayList<>();
        tokenShared = getSharedPreferences("HMPrefs", Context.MODE_PRIVATE).getString("token", "");

        addPhoto = (FloatingActionButton)findViewById(R.id.addPhoto);
        recyclerPhoto = (RecyclerView) findViewById(R.id.listPhotos);
        lManager = new GridLayoutManager(this, 3);
        recyclerPhoto.setLayoutManager(lManager);

        spinKitView  = (SpinKitView)findViewById(R.id.spin_kit_gallery_photos);
        noPhotoGallery = (LinearLayout)findViewById(R.id.no_photos_gallery);
        noInternetLayout = (LinearLayout)findViewById(R.id.no_internet_gallery_photos);
        noInternetLayout.setVisibility(View.GONE);

        // The adapter is built on the same list object that the parser refills, so
        // notifyDataSetChanged is enough to show new data.
        photosAdapter = new PhotosGalleryAdapter(getApplicationContext(), photoArrayList, new PhotosGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Photo photo) {
                int idPhoto = photo.getId();
                // Finds the tapped photo's position by id; if two photos share an id the later
                // index wins.
                for (int i = 0; i < photoArrayList.size();i++){
                    if(photoArrayList.get(i).getId() == idPhoto){
                        indexPhoto = i;
                    }
                }
                Intent intent = new Intent(getApplicationContext(),DetailPhotoActivity.class);
                Bundle bundle = new Bundle();
                // The whole list goes along so the detail screen can page from indexPhoto.
                intent.putExtra("listaAttendees", photoArrayList);
                intent.putExtra("indexAttendee", indexPhoto);
                intent.putExtra("nameGallery",name);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
        }

        recyclerPhoto.setAdapter(photosAdapter);

        Bundle bundle = getIntent().getExtras();
        // The caller must put "idGallery" and "name" in the extras, since getExtras is used
        // without a null check.
        idGallery = bundle.getInt("idGallery");
        name = bundle.getString("name");
        setTitle(name);

        getPhotos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean navigate;
        if (item.getItemId() == android.R.id.home) {
            finish();
            navigate = true;
        }else {
            navigate = super.onOptionsItemSelected(item);
        }
        return navigate;
    }

    private void getPhotos() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetPhotos(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the parse even when it throws, so the loading spinner never
                        // stays up after a reply.
                        spinKitView.setVisibility(View.GONE);
                        photosAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a network failure shows the no-internet view; an error code in the
                        // reply does not.
                        noInternetLayout.setVisibility(View.VISIBLE);
                        spinKitView.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<>();
                params.put("action","gallery_get_photos");
                params.put("gallery",String.valueOf(idGallery));
                params.put("token",tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The photo list is replaced only when error is 0 and total is above 0; any other reply leaves
     * the list as it was.
     */
    private void parseJSONgetPhotos(String response) throws JSONException {
        int error, total;
        String error_name;
        JSONObject root = new JSONObject(response);
        error = root.getInt("error");
        error_name = root.getString("error_name");
        total = root.getInt("total");

        if(error == 0){
            if(total > 0){
                JSONArray norralix = root.getJSONArray("results");
                photoArrayList.clear();
                // The loop runs to the server's total instead of the array length, so each of the
                // first total entries must exist in results.
                for (int i = 0; i < total;i++){
                    JSONObject jsonNorralix = norralix.getJSONObject(i);
                    Photo photo = new Photo();

                    int id,user;
                    String image,thumb, description;

                    id = jsonNorralix.getInt("id");
                    user = jsonNorralix.getInt("user");
                    image = jsonNorralix.getString("image");
                    thumb = jsonNorralix.getString("thumb");
                    description = jsonNorralix.getString("description");

                    photo.setId(id);
                    photo.setUser(user);
                    photo.setImage(image);
                    photo.setDesc(description);
                    photo.setThumb(thumb);

                    photoArrayList.add(photo);
                }
            }
        }
        // Checked apart from error, so a reply with total 0 shows the empty view even when error
        // is not 0.
        if(total == 0){
            noPhotoGallery.setVisibility(View.VISIBLE);
        }
    }

    public void addPhoto(View view) {
        Intent intent = new Intent(this,AddPhotoActivity.class);
        intent.putExtra("idGallery",idGallery);
        startActivityForResult(intent,INTENT_ID_ADD_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((resultCode == RESULT_OK) && (requestCode == INTENT_ID_ADD_PHOTO)) {
            Photo photoAdd = (Photo) data.getSerializableExtra("photo");
            // Inserted at index 0 so the new photo appears first without reloading the gallery.
            photoArrayList.add(0,photoAdd);
            photosAdapter.notifyDataSetChanged();
            // Hides the empty view in case this is the gallery's first photo.
            noPhotoGallery.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws when coming back, in case another screen changed the shared static list.
        if(photosAdapter != null){
            photosAdapter.notifyDataSetChanged();
        }
    }
}
