/*
 * Plain holder of one gallery's fields, filled through setters, with no logic of its own.
 */
package com.norralix.aiww2017.model;

/**
 * A photo gallery of the event, as listed by the server. total is its number of photos.
 */
public class Gallery {

    private int id;
    private String name;
    private String image;
    private String date;
    private int total;
    private String thumb;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * image and date have setters but no getters, so this class stores them without giving them
     * back.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTotal() {
        return total;
    }

    /**
     * The number of photos, which stays 0 until it is set.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
