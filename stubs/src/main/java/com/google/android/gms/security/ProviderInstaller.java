// Stand-in for Google Play services' security ProviderInstaller (not served here): there is no
// Play services host app to ship an updated security provider, so the platform's own providers
// (the JVM's under Robolectric, which already speak TLS 1.2) stay in place.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {

    private ProviderInstaller() {
    }

    /**
     * Would install Play services' provider when the platform one is out of date. Here the
     * platform provider is current, so there is nothing to install.
     */
    public static void installIfNeeded(Context context) {
    }
}
