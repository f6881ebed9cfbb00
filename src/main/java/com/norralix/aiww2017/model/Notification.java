/*
 * Plain holder of a notification's id, date, message and user, filled through setters, with no
 * logic of its own.
 */
package com.norralix.aiww2017.model;

/**
 * A notification sent to the event's attendees, from the notifications table.
 */
public class Notification {

    /**
     * Like every int field here, it reads 0 until its setter is called.
     */
    private int id;
    private String date;
    private String message;
    private int user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }
}
