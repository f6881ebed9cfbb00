/*
 * Plain holder of an event's id, name and logo, filled through setters, with no logic of its own.
 */
package com.norralix.aiww2017.model;

/**
 * An event, from the Event table.
 */
public class Event {

    /**
     * Reads 0 until setId is called.
     */
    private int id;
    private String name;
    private String logo;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
