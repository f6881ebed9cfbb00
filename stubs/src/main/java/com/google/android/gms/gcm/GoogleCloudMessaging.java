// Stand-in for Google Play services' GCM GoogleCloudMessaging (not served here): only the scope
// under which InstanceID hands out GCM registration tokens.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
