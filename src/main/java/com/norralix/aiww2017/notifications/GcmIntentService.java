package com.norralix.aiww2017.notifications;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.norralix.aiww2017.R;

import java.io.IOException;

/**
 * Background GCM work, chosen by the extra "key". "register" gets this device's registration
 * token and tells the app through the local broadcast Config.REGISTRATION_COMPLETE.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();
    public static final String KEY = "key";
    public static final String REGISTER = "register";

    /**
     * IntentService needs a no-argument constructor so the system can create it; TAG also names
     * its worker thread.
     */
    public GcmIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other key, or none, is ignored; the intent may be null when the system restarts the
        // service after its process died.
        if (intent != null && REGISTER.equals(intent.getStringExtra(KEY))) {
            registerGCM();
        }
    }

    /**
     * Getting the token registers the device with GCM. No request of the app sends the token to
     * the web API, so it is not kept. No broadcast is sent when the token cannot be had.
     */
    private void registerGCM() {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Runs on the IntentService worker thread, as getToken blocks on the network and must
            // not run on the main thread.
            instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // Sent only once getToken has returned, so receivers can treat the broadcast as
            // success.
            Intent registrationComplete = new Intent(Config.REGISTRATION_COMPLETE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        } catch (IOException e) {
            Log.e(TAG, "Failed to get the GCM registration token: " + e.getMessage());
        }
    }
}
