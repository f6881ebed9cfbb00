package com.norralix.aiww2017.model;

/**
 * Where an attendee bubble sits on the meetmap, read from the positions.json asset.
 */
public class Position {

    private int id;
    /**
     * x and y are used exactly as read from positions.json, with no scaling or bounds.
     */
    private int x;
    private int y;

    public Position(int id, int x, int y) {
        this.id = id;
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
