// Stand-in for Google Play services' common ConnectionResult (not served here): the result codes
// that GoogleApiAvailability reports.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
