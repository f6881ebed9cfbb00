/*
 * Persists event records, made of an id, a name and a logo, in the Event table. select maps each
 * row into an Event in cursor order, insert adds one Event with the id it already carries, and
 * delete removes all rows. Every call opens its handle from the EventDatabase it is given.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Event;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class EventsDAOImplem implements GenericDAO<Event> {

    @Override
    public ArrayList<Event> select(EventDatabase db) {

        SQLiteDatabase sqlite = db.getReadableDatabase();

        String selectQueryById = "SELECT * FROM Event";

        ArrayList<Event> events = new ArrayList<>();
        // The plain query needs no selection arguments, and an empty table yields an empty list
        // because moveToFirst returns false.
        Cursor c = sqlite.rawQuery(selectQueryById, null);

        if (c.moveToFirst()) {
            do {
                Event event = new Event();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String logo = c.getString(c.getColumnIndex("logo"));

                event.setId(id);
                event.setName(name);
                event.setLogo(logo);
                events.add(event);
            } while (c.moveToNext());
        }
        c.close();

        return events;
    }

    @Override
    public boolean insert(Event event, EventDatabase db) {
        boolean ok = false;
        if ( db.getWritableDatabase() != null ) {
            SQLiteDatabase sqlite = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            // The caller provides the id, so two inserts of the same Event write the same key
            // value.
            values.put("id", event.getId());
            values.put("name", event.getName());
            values.put("logo", event.getLogo());

            // The result of insert, which is -1 on failure, is ignored; ok reflects only that a
            // writable database was available.
            sqlite.insert("Event", null, values);
            ok = true;
        }
        return ok;
    }

    @Override
    public boolean delete(EventDatabase db) {
        boolean ok = false;
        if ( db.getWritableDatabase() != null ) {
            // Clears the whole Event table; it never deletes one event.
            String DELETE_FROM_USER = "DELETE FROM Event";
            SQLiteDatabase sqlite = db.getWritableDatabase();
            sqlite.execSQL(DELETE_FROM_USER);
            ok = true;
        }
        return ok;
    }
}
