/*
 * Keeps meeting records in the meetings table: id, date, time_start, time_end, comment, the
 * status, user_get, user_set and user integers, and sender. select maps every row into a Meeting,
 * insert writes all ten columns with the caller's id, and delete clears the table. updateStatus is
 * the one method that changes a single existing row, matching it on the Meeting's id.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Meeting;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class MeetingsDAOImplem implements GenericDAO<Meeting> {

    @Override
    public ArrayList<Meeting> select(EventDatabase db) {

        SQLiteDatabase sqlite = db.getReadableDatabase();

        String selectQueryById = "SELECT * FROM meetings";

        ArrayList<Meeting> meetings = new ArrayList<>();
        // The fixed query takes null selection arguments, and an empty table gives an empty list
        // because moveToFirst returns false.
        Cursor c = sqlite.rawQuery(selectQueryById, null);

        if (c.moveToFirst()) {
            do {
                Meeting m = new Meeting();
                // date, time_start and time_end are read as strings, so their format is whatever
                // was stored and is not parsed here.
                int id = c.getInt(c.getColumnIndex("id"));
                String date = c.getString(c.getColumnIndex("date"));
                String time_start = c.getString(c.getColumnIndex("time_start"));
                String time_end = c.getString(c.getColumnIndex("time_end"));
                String comment = c.getString(c.getColumnIndex("comment"));
                int status = c.getInt(c.getColumnIndex("status"));
                int user_get = c.getInt(c.getColumnIndex("user_get"));
                int user_set = c.getInt(c.getColumnIndex("user_set"));
                int user = c.getInt(c.getColumnIndex("user"));
                String sender = c.getString(c.getColumnIndex("sender"));

                m.setId(id);
                m.setDate(date);
                // The setters are independent of each other, so calling time_end before time_start
                // has no effect on the result.
                m.setTime_end(time_end);
                m.setTime_start(time_start);
                m.setComment(comment);
                m.setStatus(status);
                m.setUser_get(user_get);
                m.setUser_set(user_set);
                m.setUser(user);
                m.setSender(sender);

                meetings.add(m);
            } while (c.moveToNext());
        }
        c.close();

        return meetings;
    }

    @Override
    public boolean insert(Meeting m, EventDatabase db) {
        boolean ok = false;
        if ( db.getWritableDatabase() != null ) {
            SQLiteDatabase sqlite = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            // The id comes from the Meeting itself, which is the value updateStatus later matches
            // on.
            values.put("id", m.getId());
            values.put("date", m.getDate());
            values.put("time_start", m.getTime_start());
            values.put("time_end", m.getTime_end());
            values.put("comment", m.getComment());
            values.put("status", m.getStatus());
            values.put("user_get", m.getUser_get());
            values.put("user_set", m.getUser_set());
            values.put("user", m.getUser());
            values.put("sender", m.getSender());

            // The -1 that insert returns on failure is not inspected, so ok only records that a
            // writable database existed.
            sqlite.insert("meetings", null, values);
            ok = true;
        }
        return ok;
    }

    @Override
    public boolean delete(EventDatabase db) {
        boolean ok = false;
        if ( db.getWritableDatabase() != null ) {
            // Removes all meetings; there is no per-meeting delete.
            String DELETE_FROM_CAT = "DELETE FROM meetings";
            SQLiteDatabase sqlite = db.getWritableDatabase();
            sqlite.execSQL(DELETE_FROM_CAT);
            ok = true;
        }
        return ok;
    }

    /**
     * Only meeting.getId() is used from the Meeting argument, and its other fields are neither
     * read nor changed. The object in memory keeps its old status unless the caller updates it
     * too.
     */
    public boolean updateStatus(EventDatabase db, Meeting meeting, int status) {
        boolean ok = false;
        if ( db.getWritableDatabase() != null ) {

            // Both values are concatenated as numbers, so a status of 2 and an id of 15 produce
            // "update meetings set status = 2 where id = 15".
            String setNote = "update meetings set status = " + status + " where id = " + meeting.getId();
            SQLiteDatabase sqlite = db.getWritableDatabase();
            // execSQL gives no count of affected rows, so an id with no matching row leaves the
            // table unchanged and still returns true.
            sqlite.execSQL(setNote);
            ok = true;
        }
        return ok;
    }
}
