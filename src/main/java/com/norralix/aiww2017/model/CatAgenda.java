package com.norralix.aiww2017.model;

import java.io.Serializable;

/**
 * A category of agenda sessions, from the catAgenda table. selected (0 or 1) is only kept in
 * memory by the agenda filter. Serializable so the chosen category can be returned in an Intent.
 */
public class CatAgenda implements Serializable {

    /**
     * All fields are primitives or Strings, so the whole object serializes into an Intent.
     */
    private int id;
    private int id_event;
    private String name;
    private String color;
    /**
     * A new object starts at 0, unselected, until the filter sets it.
     */
    private int selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId_event() {
        return id_event;
    }

    public void setId_event(int id_event) {
        this.id_event = id_event;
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

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
