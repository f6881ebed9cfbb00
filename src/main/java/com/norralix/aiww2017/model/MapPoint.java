/*
 * Holds one place whose four values are set once in the constructor and then only read, since the
 * class has no setters.
 */
package com.norralix.aiww2017.model;

/**
 * A named place of the event, read from Meetmap's map_points.
 */
public class MapPoint {

    private String name;
    private String address;
    /**
     * Coordinates are kept as doubles, in the same order the constructor takes them.
     */
    private double lat;
    private double lng;

    public MapPoint(String name, String address, double lat, double lng) {
        this.name = name;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
