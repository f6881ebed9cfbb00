package com.norralix.aiww2017.model;

import java.util.ArrayList;

/**
 * A sponsor category, from the catSponsor table. The sponsors of the category are gathered in
 * memory into getSponsors(), which is never null.
 */
public class CatSponsor {

    private int id;
    /**
     * name and color start empty rather than null, so a category that was only partly filled still
     * hands out non-null strings.
     */
    private String name = "";
    private String color = "";
    private int sort;
    /**
     * There is no setter; sponsors are added to the list getSponsors() returns, so the list itself
     * is never replaced.
     */
    private ArrayList<Attendee> sponsors = new ArrayList<>();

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

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public ArrayList<Attendee> getSponsors() {
        return sponsors;
    }
}
