/*
 * Lead scanner screen where the camera feeds a QR-only barcode detector. Each newly seen code is
 * posted to the events API with the stored event id and token. A successful reply is stored as a
 * ScanAttendee in the local scanner table, and the list under the camera is rebuilt. curr_qr holds
 * the last code sent and suppresses repeat requests while the same code stays in view. It is
 * cleared on network or parse failure and three seconds after a result banner appears. Detections
 * are posted through text_scan, so curr_qr and the views are touched on the main thread.
 */
package com.norralix.aiww2017;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.aiww2017.adapter.LeadsAdapter;
import com.norralix.aiww2017.api.PreferencesNorralix;
import com.norralix.aiww2017.dao.DAOFactory;
import com.norralix.aiww2017.dao.LeadsDAOImplem;
import com.norralix.aiww2017.model.ScanAttendee;
import com.norralix.aiww2017.singleton.VolleySingleton;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddScannerActivity extends AppCompatActivity
{
    private SurfaceView cameraView;
    private TextView text_scan;
    private LinearLayout layout_text;
    /**
     * Last QR value sent, or empty when any code may be sent again. It starts empty so the first
     * detection always triggers a request.
     */
    private String curr_qr;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory ;
    private LeadsDAOImplem leadsDAOImplem;
    private RecyclerView listLeads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scanner);

        // Enable back arrow
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Changing actionbar color
        if(getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(AddScannerActivity.this)));
        }

        curr_qr = "";
        eventDatabase = EventDatabase.getInstance(this);
        daoFactory = new DAOFactory();
        leadsDAOImplem = daoFactory.createScannerDAOImplem();

        cameraView = (SurfaceView) findViewById(R.id.camera_view_scanner);
        text_scan = (TextView) findViewById(R.id.detail_scan_text);
        layout_text = (LinearLayout) findViewById(R.id.layout_scan_text);
        listLeads = (RecyclerView) findViewById(R.id.list_leads_scanner);
        listLeads.setLayoutManager(new LinearLayoutManager(this));
        // Runs before the camera is set up, so stored leads show even if no scan happens.
        showLeads();

        final BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();

        final CameraSource cameraSource = new CameraSource.Builder(this,barcodeDetector).setAutoFocusEnabled(true).build();


        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The camera starts only if permission is already granted. This method does
                    // not request it, so without it no frames reach the detector.
                    if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        cameraSource.start(cameraView.getHolder());
                    }
                } catch (IOException e) {
                    Log.e("CAMERA SOURCE", e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping releases the camera when the surface goes away, and surfaceCreated
                // starts it again when the surface returns.
                cameraSource.stop();
            }
        });

         barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                // Detections arrive off the UI thread, so the work is posted to text_scan to run
                // where curr_qr and the views may be touched. Only the first code found in a frame
                // is used.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0){
                    text_scan.post(new Runnable() {
                        @Override
                        public void run() {
                            String qr_scanned = barcodes.valueAt(0).displayValue;
                            // A value equal to the last sent code means the same QR is still in
                            // view. For example, holding one badge in front of the camera sends
                            // one POST until curr_qr is cleared.
                            if(!curr_qr.equals(qr_scanned))
                            {
                                curr_qr = qr_scanned;
                                getScannerAttendee(qr_scanned);
                            }

                        }
                    });
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Lists the leads scanned so far, from the scanner table; a tap does nothing.
    private void showLeads() {
        listLeads.setAdapter(new LeadsAdapter(this, leadsDAOImplem.select(eventDatabase), new LeadsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ScanAttendee scanAttendee) {
            }
        }));
    }

    /**
     * Form-encoded POST added to the shared Volley queue. The scanned QR text goes in the lead
     * parameter, while the token parameter carries the token stored in preferences. Volley calls
     * both listeners on the main thread.
     */
    private void getScannerAttendee(final String token){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://events-api.example/api/index.php",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetScannerAttendee(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    curr_qr = "";
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The code can be scanned again to retry.
                curr_qr = "";
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("action","lead_nm_add");
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("os","android");
                params.put("lead",token);
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects an object with an integer error and a string error_name. Error 0 shows the message
     * on green and stores the lead, while any other value shows it on red and stores nothing. The
     * result field is read as a string holding nested JSON, so it is parsed a second time.
     */
    private void parseJSONgetScannerAttendee(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String errorName = jsonObject.getString("error_name");
        if(error == 0){
            if(layout_text.getVisibility()==View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText(errorName);
            layout_text.setBackgroundColor(getResources().getColor(R.color.green_scanner));

            JSONObject js = new JSONObject(jsonObject.getString("result"));

            String name = js.getString("name");
            String last_name = js.getString("last_name");
            String position = js.getString("position");
            String company = js.getString("company");
            String email = js.getString("email");

            ScanAttendee sc = new ScanAttendee();
            sc.setName(name);
            sc.setLast_name(last_name);
            sc.setPosition(position);
            sc.setCompany(company);
            sc.setEmail(email);
            // The new row is stored first, and then showLeads builds a fresh adapter from the
            // table so the row appears in the list.
            leadsDAOImplem.insert(sc,eventDatabase);
            showLeads();
        }
        else{
            if(layout_text.getVisibility()==View.GONE) {
                layout_text.setVisibility(View.VISIBLE);
            }
            text_scan.setText(errorName);
            layout_text.setBackgroundColor(getResources().getColor(R.color.red_scanner));
        }
        // Both branches above make the banner visible, so this block runs after every reply that
        // parses without throwing.
        if(layout_text.getVisibility()==View.VISIBLE)
        {
            // Hide the result after 3 seconds and allow the same code to be scanned again
            final Runnable r = new Runnable() {
                public void run() {
                    layout_text.setVisibility(View.GONE);
                    curr_qr ="";
                }
            };
            // new Handler() binds to the current thread's looper, which is the main thread here
            // because the response is delivered there.
            final Handler handler = new Handler();
            handler.postDelayed(r, 3000);
        }

    }
}
