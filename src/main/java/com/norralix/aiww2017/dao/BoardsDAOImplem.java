/*
 * Reads and writes the board table of the SQLite database reached through EventDatabase, turning
 * each row into a Board by looking its columns up by name. select loads every row, selectBoard
 * loads the rows with one id, insert adds a row from a Board's getters, delete empties the table,
 * and setReaded writes 0 into one row's readed column. The class has no fields, and every method
 * opens the database from the EventDatabase it is given, so the calls need no set order.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Board;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class BoardsDAOImplem implements GenericDAO<Board> {


    /**
     * Builds one Board per row, in the order the cursor returns them; an empty table gives an
     * empty list, not null.
     */
    public ArrayList<Board> select(EventDatabase event) {

        SQLiteDatabase db = event.getReadableDatabase();
        String selectQueryById = "SELECT * FROM board";

        ArrayList<Board> boardArrayList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQueryById, null);
        // moveToFirst is false when there are no rows, so the do-while is skipped; otherwise each
        // row is read before moveToNext, so the first row is not lost.
        if (c.moveToFirst()) {
            do {
                Board board = new Board();

                // Columns are found by name on every row, so the table's column order does not
                // matter; the private column feeds setPrivate and disabled feeds setUnableChat.
                int id = c.getInt((c.getColumnIndex("id")));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));
                int is_private = c.getInt(c.getColumnIndex("private"));
                int readed = c.getInt(c.getColumnIndex("readed"));
                String desc = c.getString(c.getColumnIndex("desc"));
                int disable = c.getInt(c.getColumnIndex("disabled"));


                board.setId(id);
                board.setName(name);
                board.setColor(color);
                board.setPrivate(is_private);
                board.setReaded(readed);
                board.setDesc(desc);
                board.setUnableChat(disable);

                boardArrayList.add(board);

            } while (c.moveToNext());
        }
        // The cursor is closed only after every row has been copied into a Board, so the returned
        // list no longer depends on it.
        c.close();
        return boardArrayList;
    }

    /**
     * The id is taken from the Board as given; the result is true once db.insert has been called,
     * whatever row id it returns.
     */
    public boolean insert(Board obj, EventDatabase event) {

        boolean ok = false;
        if (event.getWritableDatabase() != null) {
            SQLiteDatabase db = event.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("id", obj.getId());
            cv.put("name", obj.getName());
            cv.put("color", obj.getColor());
            cv.put("private", obj.getPrivate());
            cv.put("readed", obj.getReaded());
            cv.put("desc", obj.getDesc());
            cv.put("disabled", obj.getUnableChat());



            db.insert("board", null, cv);
            ok = true;
        }
        return ok;
    }

    /**
     * Clears every row of board and returns true once the statement has run on a writable
     * database.
     */
    public boolean delete(EventDatabase event) {

        boolean ok = false;

        if (event.getWritableDatabase() != null) {
            String DELETE_FROM_USER = "DELETE FROM board";
            SQLiteDatabase db = event.getWritableDatabase();
            db.execSQL(DELETE_FROM_USER);
            ok = true;
        }

        return ok;
    }


    /**
     * Returns the freshly built Board with no fields set when no row matches; if more than one row
     * matched, each later row would overwrite the earlier values, so the last one wins.
     */
    public Board selectBoard(EventDatabase event, int idBoard) {

        SQLiteDatabase db = event.getReadableDatabase();
        // For idBoard 7 the query becomes SELECT * FROM board WHERE id = 7.
        String selectQueryById = "SELECT * FROM board WHERE id = " + idBoard;

        Board board = new Board();

        Cursor c = db.rawQuery(selectQueryById, null);
        if (c.moveToFirst()) {
            do {

                int id = c.getInt((c.getColumnIndex("id")));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));
                int is_private = c.getInt(c.getColumnIndex("private"));
                int readed = c.getInt(c.getColumnIndex("readed"));
                String desc = c.getString(c.getColumnIndex("desc"));
                int disable = c.getInt(c.getColumnIndex("disabled"));


                board.setId(id);
                board.setName(name);
                board.setColor(color);
                board.setPrivate(is_private);
                board.setReaded(readed);
                board.setDesc(desc);
                board.setUnableChat(disable);


            } while (c.moveToNext());
        }
        c.close();
        return board;
    }

    public boolean setReaded(EventDatabase event, int id) {

        boolean ok = false;

        if (event.getWritableDatabase() != null) {
            // For id 7 this runs update board set readed = 0 where id = 7, and leaves all other
            // boards unchanged.
            String setNote = "update board set readed = 0 where id = " + id;
            SQLiteDatabase db = event.getWritableDatabase();
            db.execSQL(setNote);
            ok = true;

        }

        return ok;
    }


}
