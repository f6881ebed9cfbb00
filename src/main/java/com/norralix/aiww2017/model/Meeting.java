package com.norralix.aiww2017.model;

import java.io.Serializable;

/**
 * A meeting request between the user and another attendee, from the meetings table. user is the
 * other attendee and sender says who asked ("me" or "he"). Serializable so it can be passed in
 * an Intent to the meeting detail screen.
 */
public class Meeting implements Serializable {

    /**
     * Every field is an int or String, so Java serialization covers it; a non-serializable field
     * would make passing it in an Intent fail at runtime.
     */
    private int id;
    /**
     * date and time_start are ordered as plain strings by SortMeetings, so they must stay
     * zero-padded like "2017-09-21" and "09:05:00"; "9:05:00" would sort after "10:00:00".
     */
    private String date;
    private String time_start;
    private String time_end;
    private String comment;
    /**
     * The agenda tests store 1 once a meeting is accepted and 2 once it is declined.
     */
    private int status;
    private int user_get;
    private int user_set;
    private int user;
    /**
     * For a request someone else sent, the tests expect user to hold the asker and sender to be
     * "he".
     */
    private String sender;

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

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUser_get() {
        return user_get;
    }

    public void setUser_get(int user_get) {
        this.user_get = user_get;
    }

    public int getUser_set() {
        return user_set;
    }

    public void setUser_set(int user_set) {
        this.user_set = user_set;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }
}
