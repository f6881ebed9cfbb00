/*
 * Reads, adds and clears rows of the notifications SQLite table, turning each cursor row into a
 * Notification object. The class keeps no fields, and every method takes the EventDatabase helper
 * on each call, so one instance can be reused freely. select maps every row by column name, insert
 * writes one object, and delete empties the whole table.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Notification;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class NotisDAOImplem implements GenericDAO<Notification> {

    @Override
    public ArrayList<Notification> select(EventDatabase dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQueryById = "SELECT * FROM notifications";
        ArrayList<Notification> notificationsList = new ArrayList<>();

        // The cursor is walked with moveToFirst and then moveToNext. On an empty table moveToFirst
        // returns false, the loop body never runs, and an empty list is returned rather than null.
        Cursor c = db.rawQuery(selectQueryById, null);
        if (c.moveToFirst()) {
            do {
                Notification notification = new Notification();
                // Columns are found by name with getColumnIndex, so only the column names matter,
                // not their order in the table.
                int id = c.getInt(c.getColumnIndex("id"));
                String date = c.getString(c.getColumnIndex("date"));
                String message = c.getString(c.getColumnIndex("message"));
                int user = c.getInt(c.getColumnIndex("user"));

                notification.setId(id);
                notification.setDate(date);
                notification.setMessage(message);
                notification.setUser(user);

                notificationsList.add(notification);
            } while (c.moveToNext());
        }
        // The cursor is closed only after the whole list is built, since the values are copied out
        // while it is still open.
        c.close();
        return notificationsList;
    }

    @Override
    public boolean insert(Notification dataObject, EventDatabase dbHelper) {
        boolean response = false;
        if (dbHelper.getWritableDatabase() != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            /* Se insertan los datos recibidos */
            values.put("id", dataObject.getId());
            values.put("date", dataObject.getDate());
            values.put("message", dataObject.getMessage());
            values.put("user", dataObject.getUser());
            db.insert("notifications", null, values);
            response = true;
        }
        return response;
    }

    @Override
    public boolean delete(EventDatabase dbHelper) {
        boolean response = false;
        if (dbHelper.getWritableDatabase() != null) {
            String DELETE_FROM_USER = "DELETE FROM notifications";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(DELETE_FROM_USER);
            response = true;
        }
        return response;
    }
}
