package com.norralix.aiww2017.model;

import java.util.ArrayList;

/**
 * A group of roles an attendee may pick from, as listed by the server. items holds the roles
 * of the group and num_items their count.
 */
public class Subrole {

    private int id;
    private String name;
    /**
     * num_items is set on its own; nothing here keeps it equal to items.size(), and items stays
     * null until set.
     */
    private int num_items;
    private ArrayList<Roles> items;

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

    public int getNum_items() {
        return num_items;
    }

    public void setNum_items(int num_items) {
        this.num_items = num_items;
    }

    public ArrayList<Roles> getItems() {
        return items;
    }

    public void setItems(ArrayList<Roles> items) {
        this.items = items;
    }
}
