// Stand-in for Google Play services' maps GroundOverlay (the maps renderer is not served here):
// an overlay placed on a GoogleMap, made from its GroundOverlayOptions.
package com.google.android.gms.maps.model;

public final class GroundOverlay {

    private final BitmapDescriptor image;
    private final LatLngBounds bounds;

    public GroundOverlay(GroundOverlayOptions options) {
        this.image = options.getImage();
        this.bounds = options.getBounds();
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
