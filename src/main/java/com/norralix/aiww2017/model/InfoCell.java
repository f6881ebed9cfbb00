package com.norralix.aiww2017.model;

/**
 * One row of the event information list: an icon (drawable resource id), a title, a value and
 * the place it points at on the map.
 */
public class InfoCell {

    private int icon;
    private String title;
    private String value;
    /**
     * lat and lng default to 0.0, which is a real coordinate, so a cell whose place was never set
     * still points somewhere.
     */
    private double lat;
    private double lng;
    private int type;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getType() {
        return type;
    }
}
