package com.norralix.aiww2017.model;

/**
 * Model for the range table
 */
public class Range {

    public static final String TABLE_NAME = "range";
    public static final String COLUMN_ID = "id";
    /**
     * The column name contains a non-ASCII character. Queries built from it depend on the database
     * and the source file encoding handling that character.
     */
    public static final String COLUMN_SIZE = "tamaño";
    public static final String COLUMN_MAX = "max_attendees";

    /**
     * Every field is set in the only constructor, so there is no no-argument form for code that
     * fills fields through setters.
     */
    private int id;
    private int size;
    private int maxAttendees;

    /**
     * @param id of the range
     * @param size of the range
     * @param maxAttendees of the range
     */
    public Range(int id, int size, int maxAttendees) {
        this.id = id;
        this.size = size;
        this.maxAttendees = maxAttendees;
    }

    /**
     * @return id of the range
     */
    public int getId() {
        return id;
    }

    /**
     * @return size of the range
     */
    public int getSize() {
        return size;
    }

    /**
     * @return maxAttendees of the range
     */
    public int getMaxAttendees() {
        return maxAttendees;
    }

    /**
     * @param id of the range
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @param size of the range
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * @param maxAttendees of the range
     */
    public void setMaxAttendees(int maxAttendees) {
        this.maxAttendees = maxAttendees;
    }
}
