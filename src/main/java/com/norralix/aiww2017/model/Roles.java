package com.norralix.aiww2017.model;

import java.io.Serializable;

/**
 * An attendee role, from the roles table. color is a colour string such as "#FF0000".
 * Serializable so a list of roles can be passed in an Intent.
 */
public class Roles implements Serializable {

    /**
     * Only int and String fields, so serialization covers it; a non-serializable field would break
     * passing a list of roles in an Intent.
     */
    private int id;
    private String name;
    /**
     * Kept as text; nothing here checks that it parses as a colour.
     */
    private String color;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
