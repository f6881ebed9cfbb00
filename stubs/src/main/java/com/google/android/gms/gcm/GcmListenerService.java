// Stand-in for Google Play services' GCM GcmListenerService (not served here): the GCM host would
// start this service with each downstream message. Here a run starts it itself, with an Intent
// whose extras are the message data plus "from" (the sender), e.g.
// Robolectric.buildService(MyGcmPushReceiver.class, intent).create().startCommand(0, 1).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Hands the message to onMessageReceived on the calling thread, then stops for this start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle data = new Bundle(intent.getExtras());
            String from = data.getString("from");
            data.remove("from");
            // This runs on the caller's thread, unlike the library, which calls onMessageReceived
            // on a background thread.
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
