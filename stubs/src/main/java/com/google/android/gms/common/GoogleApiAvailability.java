// Stand-in for Google Play services' common GoogleApiAvailability (not served here): the host app
// cannot run here, and the stand-ins of the services the app uses (GCM, InstanceID) are always
// present, so the services are reported available and the app goes on.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // The context is ignored and SUCCESS is always returned, where the library checks the
        // installed Play services app.
        return ConnectionResult.SUCCESS;
    }

    /**
     * Only a missing or outdated host app could be fixed by the user, and there is none here.
     */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
