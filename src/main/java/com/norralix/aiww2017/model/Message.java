/*
 * Holds one chat message from the "messages" table: the constants name its columns, and the fields
 * carry the values through plain getters and setters with no conversion. The recipient (chat_to),
 * the read flag and utc are ints, while sender, text and date are Strings.
 */
package com.norralix.aiww2017.model;

public class Message {

    public static final String TABLE_NAME = "messages";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CHAT_TO = "chat_to";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";
    /**
     * readed is kept as an int rather than a boolean, and whatever value a caller stores is
     * returned unchanged.
     */
    public static final String COLUMN_READED = "readed";
    public static final String COLUMN_ID_EVENT = "id_event";
    public static final String COLUMN_UTC = "utc";

    private int id;
    private int chat_to;
    private String sender;
    private String message;
    private String date;
    private int readed;
    private int id_event;
    private int utc;

    /**
     * utc is an int kept apart from the date String; this class never combines the two into a
     * single timestamp.
     */
    public int getUtc() {
        return utc;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public Message() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChat_to() {
        return chat_to;
    }

    public void setChat_to(int chat_to) {
        this.chat_to = chat_to;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }
}
