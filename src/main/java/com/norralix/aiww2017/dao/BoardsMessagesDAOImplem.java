/*
 * Reads and writes the messageBoard table, in which each row is a message that belongs to a board
 * through its id_board column. Rows are turned into MessageBoard objects by looking their columns
 * up by name, and are written back from the getters of a MessageBoard. The table can be read whole
 * or for one board, and cleared whole or for one board. Three update methods change the liked
 * flag, the times_liked count, or both at once for the single row with a given id. The class has
 * no fields, and every method opens the database from the EventDatabase passed in.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.MessageBoard;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class BoardsMessagesDAOImplem implements GenericDAO<MessageBoard> {


    /**
     * Returns every message of every board, one MessageBoard per row; an empty table gives an
     * empty list.
     */
    public ArrayList<MessageBoard> select(EventDatabase event) {

        SQLiteDatabase db = event.getReadableDatabase();
        String selectQueryById = "SELECT * FROM messageBoard";

        ArrayList<MessageBoard> messageArrayList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQueryById, null);
        if (c.moveToFirst()) {
            do {
                MessageBoard msg = new MessageBoard();
                int id = c.getInt((c.getColumnIndex("id")));
                int id_board = c.getInt(c.getColumnIndex("id_board"));
                // The user column is read into the sender local and stored with setUser.
                int sender = c.getInt(c.getColumnIndex("user"));
                String message = c.getString(c.getColumnIndex("message"));
                String date = c.getString(c.getColumnIndex("date"));
                int readed = c.getInt(c.getColumnIndex("readed"));
                int reply_of = c.getInt(c.getColumnIndex("reply_of"));
                int times_liked = c.getInt(c.getColumnIndex("times_liked"));
                int liked = c.getInt(c.getColumnIndex("liked"));


                msg.setId(id);
                msg.setId_board(id_board);
                msg.setUser(sender);
                msg.setMessage(message);
                msg.setDate(date);
                msg.setReaded(readed);
                msg.setReply_of(reply_of);
                msg.setTimes_liked(times_liked);
                msg.setLiked(liked);

                messageArrayList.add(msg);

            } while (c.moveToNext());
        }
        c.close();
        return messageArrayList;
    }

    /**
     * All nine columns, the id included, come from the given message; the result is true once
     * db.insert has been called, whatever row id it returns.
     */
    public boolean insert(MessageBoard message, EventDatabase event) {

        boolean ok = false;
        if (event.getWritableDatabase() != null) {
            SQLiteDatabase db = event.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("id", message.getId());
            cv.put("id_board", message.getId_board());
            cv.put("user", message.getUser());
            cv.put("message", message.getMessage());
            cv.put("date", message.getDate());
            cv.put("readed", message.getReaded());
            cv.put("reply_of", message.getReply_of());
            cv.put("times_liked", message.getTimes_liked());
            cv.put("liked", message.getLiked());


            db.insert("messageBoard", null, cv);
            ok = true;
        }
        return ok;
    }

    /**
     * Removes the messages of all boards; deleteMessagesBoard removes those of one board only.
     */
    public boolean delete(EventDatabase event) {

        boolean ok = false;

        if (event.getWritableDatabase() != null) {
            String DELETE_FROM_USER = "DELETE FROM messageBoard";
            SQLiteDatabase db = event.getWritableDatabase();
            db.execSQL(DELETE_FROM_USER);
            ok = true;
        }

        return ok;
    }

    /**
     * Reads the columns in the same way as select, but only for one board: for idBoard 3 the query
     * is SELECT * FROM messageBoard WHERE id_board = 3, and a board with no messages gives an
     * empty list.
     */
    public ArrayList<MessageBoard> selectMessagesBoard(EventDatabase event, int idBoard) {

        SQLiteDatabase db = event.getReadableDatabase();
        String selectQueryById = "SELECT * FROM messageBoard WHERE id_board = " + idBoard;

        ArrayList<MessageBoard> messageArrayList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQueryById, null);
        if (c.moveToFirst()) {
            do {
                MessageBoard msg = new MessageBoard();
                int id = c.getInt((c.getColumnIndex("id")));
                int id_board = c.getInt(c.getColumnIndex("id_board"));
                int sender = c.getInt(c.getColumnIndex("user"));
                String message = c.getString(c.getColumnIndex("message"));
                String date = c.getString(c.getColumnIndex("date"));
                int readed = c.getInt(c.getColumnIndex("readed"));
                int reply_of = c.getInt(c.getColumnIndex("reply_of"));
                int times_liked = c.getInt(c.getColumnIndex("times_liked"));
                int liked = c.getInt(c.getColumnIndex("liked"));


                msg.setId(id);
                msg.setId_board(id_board);
                msg.setUser(sender);
                msg.setMessage(message);
                msg.setDate(date);
                msg.setReaded(readed);
                msg.setReply_of(reply_of);
                msg.setTimes_liked(times_liked);
                msg.setLiked(liked);

                messageArrayList.add(msg);

            } while (c.moveToNext());
        }
        c.close();

        return messageArrayList;
    }

    /**
     * Rows whose id_board is a different value are kept; for idBoard 3 only the rows with id_board
     * = 3 are removed.
     */
    public boolean deleteMessagesBoard(EventDatabase event, int idBoard) {

        boolean ok = false;

        if (event.getWritableDatabase() != null) {
            String DELETE_FROM_USER = "DELETE FROM messageBoard WHERE id_board = " + idBoard;
            SQLiteDatabase db = event.getWritableDatabase();
            db.execSQL(DELETE_FROM_USER);
            ok = true;
        }
        return ok;
    }

    /**
     * Sets liked on the one message whose id is given.
     */
    public boolean likeMessage(EventDatabase event, int id, int liked) {

        boolean ok = false;

        if (event.getWritableDatabase() != null) {
            // For liked 1 and id 42 this runs update messageBoard set liked = 1 where id = 42.
            String setNote = "update messageBoard set liked = " + liked + " where id = " + id;
            SQLiteDatabase db = event.getWritableDatabase();
            db.execSQL(setNote);
            ok = true;
        }

        return ok;
    }

    /**
     * Stores msg's times_liked as given, so the caller must have worked out the new count first;
     * only the row whose id equals msg.getId() changes.
     */
    public boolean totalMessagesLiked(EventDatabase event, MessageBoard msg) {
        boolean ok = false;

        if (event.getWritableDatabase() != null) {
            String setNote = "update messageBoard set times_liked = " + msg.getTimes_liked() + " where id = " + msg.getId();
            SQLiteDatabase db = event.getWritableDatabase();
            db.execSQL(setNote);
            ok = true;
        }

        return ok;

    }

    public boolean updateBoard(EventDatabase event, MessageBoard board) {
        boolean ok = false;

        if (event.getWritableDatabase() != null) {
            // In spite of the method's name, this changes a single message row and not a board:
            // for times_liked 5, liked 1 and id 42 it runs update messageBoard set times_liked =
            // 5, liked = 1 where id = 42.
            String setNote = "update messageBoard set times_liked = " + board.getTimes_liked() + ", liked = " + board.getLiked() + " where id = " + board.getId();
            SQLiteDatabase db = event.getWritableDatabase();
            db.execSQL(setNote);
            ok = true;
        }

        return ok;
    }


}
