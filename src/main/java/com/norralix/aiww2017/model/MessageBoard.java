/*
 * Represents one post on a message board, with column-name constants for the "messageBoard" table
 * and plain accessors for its values. A post can point to another post through reply_of, and
 * boardsReply holds reply objects attached to this one, so a caller can assemble a thread in
 * memory. Nothing in this class fills that list or checks that its entries actually reply to this
 * post.
 */
package com.norralix.aiww2017.model;

import java.util.ArrayList;

public class MessageBoard {

    public static final String TABLE_NAME = "messageBoard";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_BOARD = "id_board";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_READED = "readed";
    public static final String COLUMN_LIKED = "liked";

    public static final String COLUMN_TIMES_LIKED = "times_liked";
    /**
     * reply_of is an int that reads 0 on a new object. This class gives 0 no special meaning and
     * stores whatever id a caller sets.
     */
    public static final String COLUMN_REPLY_OF = "reply_of";

    private int id;
    private int id_board;
    private int user;
    private String message;
    private String date;
    private int readed;
    /**
     * liked and times_liked are separate ints, stored as given; neither is ever derived from the
     * other here.
     */
    private int liked;
    private int times_liked;
    private int reply_of;

    /**
     * The list is created with the object, so getBoardsReply returns an empty list rather than
     * null for a new post. The getter hands out this same list, so changes made through it alter
     * the post. setBoardsReply swaps the reference without copying and accepts null.
     */
    private ArrayList<MessageBoard> boardsReply = new ArrayList<>();

    public ArrayList<MessageBoard> getBoardsReply() {
        return boardsReply;
    }

    public void setBoardsReply(ArrayList<MessageBoard> boardsReply) {
        this.boardsReply = boardsReply;
    }

    public int getReply_of() {
        return reply_of;
    }

    public void setReply_of(int reply_of) {
        this.reply_of = reply_of;
    }

    public int getTimes_liked() {
        return times_liked;
    }

    public void setTimes_liked(int times_liked) {
        this.times_liked = times_liked;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public MessageBoard() {
    }

    public int getId_board() {
        return id_board;
    }

    public void setId_board(int id_board) {
        this.id_board = id_board;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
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
