// Stand-in for Google Play services' maps CameraUpdate (the maps renderer is not served here): a
// camera move, holding the new target and/or zoom (null / NaN where it keeps the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
