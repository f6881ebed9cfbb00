/*
 * Plain model of a row in the board table, with constants that give the table and column names.
 * Each accessor reads or writes a single field without checks. Unlike Attendee it does not
 * implement Serializable.
 */
package com.norralix.aiww2017.model;

public class Board {
    /**
     * The int fields default to 0 and the String fields to null until they are set.
     */
    private int id, id_event, is_private, chat_disabled, readed;
    private String name, color, desc;

    public static final String TABLE_NAME = "board";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_EVENT = "id_event";
    /**
     * The column is named private, while the field is is_private and is reached through getPrivate
     * and setPrivate.
     */
    public static final String COLUMN_PRIVATE = "private";
    public static final String COLUMN_NAME = "name";
    /**
     * The disabled column corresponds to the chat_disabled field, which is reached only through
     * getUnableChat and setUnableChat.
     */
    public static final String COLUMN_DISABLE = "disabled";
    public static final String COLUMN_DESC = "desc";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_READED = "readed";

    /**
     * Returns chat_disabled; the accessor name does not follow the field name.
     */
    public int getUnableChat() {
        return chat_disabled;
    }
    public void setUnableChat(int chat) {
        this.chat_disabled = chat;
    }

    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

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

    public int getPrivate() {
        return is_private;
    }
    public void setPrivate(int aPrivate) {
        this.is_private = aPrivate;
    }

    public int getReaded() {
        return readed;
    }
    public void setReaded(int readed) {
        this.readed = readed;
    }
}
