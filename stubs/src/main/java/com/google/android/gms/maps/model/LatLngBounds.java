// Stand-in for Google Play services' maps LatLngBounds (the maps renderer is not served here): a
// latitude/longitude rectangle; when southwest.longitude > northeast.longitude it crosses the
// 180th meridian.
package com.google.android.gms.maps.model;

/**
 * There is no equals or hashCode here, so two bounds with the same corners are unequal, unlike the
 * library's LatLngBounds, which compares them by their corners.
 */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (southwest.latitude > northeast.latitude) {
            throw new IllegalArgumentException("southern latitude " + southwest.latitude
                    + " exceeds northern latitude " + northeast.latitude);
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean inLatitude = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
        boolean inLongitude;
        if (southwest.longitude <= northeast.longitude) {
            inLongitude = southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
        } else {
            inLongitude = southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
        }
        return inLatitude && inLongitude;
    }

    public LatLng getCenter() {
        double latitude = (southwest.latitude + northeast.latitude) / 2;
        double east = northeast.longitude;
        if (southwest.longitude > east) {
            east += 360;
        }
        return new LatLng(latitude, (southwest.longitude + east) / 2);
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
