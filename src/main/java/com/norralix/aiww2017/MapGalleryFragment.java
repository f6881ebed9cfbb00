/*
 * Fetches the event's photo galleries from a remote API with a Volley POST, builds Gallery objects
 * from the JSON reply and lists them, opening GalleryActivity for a tapped entry. The request
 * carries the event id from PreferencesNorralix and the token stored in the "HMPrefs" preferences.
 * A spinner covers the load; a network error or malformed reply hides it and shows a retry layout
 * whose button sends the same request again. The adapter is built up front but only attached to
 * the ListView after a reply has been parsed.
 */
package com.norralix.aiww2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.aiww2017.adapter.GalleryAdapter;
import com.norralix.aiww2017.api.AccesPageAPI;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.model.Gallery;
import com.norralix.aiww2017.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGalleryFragment extends Fragment{


    /**
     * Endpoint for every request; the operation is chosen by the "action" POST parameter.
     */
    private String REGISTER_URL = "https://events-host.example/api/index.php";
    private int idGallery;

    private int    EVENT_INT;
    private String tokenShared;
    private ListView listGallery;

    private ArrayList<Gallery>    galleryArrayList;

    public static GalleryAdapter gallerAdapter;

    //Vistas para el estado de la petición volley
    private SpinKitView spinKitView;
    private Button      try_again_gallery;
    private LinearLayout noInternetLayout;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_map_gallery, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SharedPreferences prefs =  getActivity().getSharedPreferences("HMPrefs", Context.MODE_PRIVATE);
        // An empty string is sent as the token when none has been stored.
        tokenShared = prefs.getString("token", "");
        EVENT_INT   = PreferencesNorralix.getIdEvent(getActivity());

        galleryArrayList = new ArrayList<>();
        listGallery = (ListView) getActivity().findViewById(R.id.listMapGallery);
        try_again_gallery = (Button) getActivity().findViewById(R.id.try_again_gallery);

        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_gallery);
        noInternetLayout = (LinearLayout) getActivity().findViewById(R.id.no_internet_gallery);

        noInternetLayout.setVisibility(View.GONE);

        // Bound to galleryArrayList, which parseJSONgetGallery clears and refills in place.
        gallerAdapter = new GalleryAdapter(getActivity(), galleryArrayList, R.layout.item_listview_gallery);

        getGallery();

        try_again_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Puts the spinner back and hides the retry layout before the request goes out
                // again.
                spinKitView.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
                getGallery();

            }
        });
        listGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Gallery gallery = (Gallery) parent.getItemAtPosition(position);

                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 18);
                // Records an access for this gallery's id before opening it.
                accesPageAPI.addInteractionContent(gallery.getId());

                idGallery = gallery.getId();
                String   nameGallery = gallery.getName();
                Intent   intent = new Intent(getActivity(), GalleryActivity.class);
                Bundle   bundle = new Bundle();
                // GalleryActivity receives the gallery id and its name under these keys.
                bundle.putInt("idGallery", idGallery);
                bundle.putString("name", nameGallery);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        });

        AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 17);
        accesPageAPI.addInteraction();
    }


    private void getGallery() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached; returning here
                        // keeps it from touching views or a null Activity.
                        if (getActivity() == null || !isAdded())
                            return;

                        // A malformed reply shows the retry layout; the spinner is hidden below.
                        try {
                            //Aquí se llama al método que parsea el Json y rellena los datos
                            parseJSONgetGallery(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            noInternetLayout.setVisibility(View.VISIBLE);
                        }
                        // Runs on both the success and the JSON-error path, so the spinner always
                        // ends hidden once a reply is handled.
                        spinKitView.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        noInternetLayout.setVisibility(View.VISIBLE);
                        spinKitView.setVisibility(View.GONE);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                //Se introducen los valores en el POST
                Map<String, String> params = new HashMap<String, String>();
                // Sent as form fields in the POST body: the list action, the event id and the
                // token.
                params.put("action", "gallery_get_list");
                params.put("event",String.valueOf(EVENT_INT));
                params.put("token",tokenShared);

                return params;
            }
        };
        //Se crea el objeto Volley y se añade el Request
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetGallery(String response) throws JSONException {

        JSONObject jsonObject= new JSONObject(response);
        // getInt and getString throw JSONException when a key is missing, so the reply must hold
        // all three fields even on success, or the caller shows the retry layout.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        // An error value of 0 means success; any other value shows the server's error_name in a
        // toast and leaves the current entries untouched.
        if(error==0) {

            JSONArray norralix = jsonObject.getJSONArray("results");
            // Cleared before refilling so a retry or repeat call does not duplicate entries.
            galleryArrayList.clear();

            // The loop runs to the length of "results", whatever the server's "total" field says.
            for (int i = 0; i < norralix.length(); i++) {
                JSONObject jsonNorralix = norralix.getJSONObject(i);
                Gallery gallery = new Gallery();

                // Each result needs all six keys; a missing one throws and ends the loop, leaving
                // only the entries added so far.
                int     id = jsonNorralix.getInt("id");
                String  name = jsonNorralix.getString("name");
                String  img = jsonNorralix.getString("image");
                String  thumb = jsonNorralix.getString("thumb");
                String  date = jsonNorralix.getString("date");
                int     fotos = jsonNorralix.getInt("num_photos");

                //Set of values in the object model Gallery
                gallery.setId(id);
                gallery.setName(name);
                gallery.setImage(img);
                gallery.setDate(date);
                gallery.setTotal(fotos);
                gallery.setThumb(thumb);
                //Object is added to the ArrayList
                galleryArrayList.add(gallery);
            }
        }
        else {
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }
        // Attaching the adapter here makes the ListView show the list; it is reached after a
        // success and after a server error code, but not after a JSONException.
        listGallery.setAdapter(gallerAdapter);

    }
}
