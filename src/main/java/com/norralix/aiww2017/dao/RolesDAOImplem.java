/*
 * Maps the roles table to Roles objects: select loads all rows, insert adds one, delete clears the
 * table, and selectRole fetches a single role by its id. The class holds no state and gets a
 * database handle from the EventDatabase helper on each call.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Roles;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class RolesDAOImplem implements GenericDAO<Roles> {

    @Override
    public ArrayList<Roles> select(EventDatabase dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQueryById = "SELECT * FROM roles";
        ArrayList<Roles> rolesList = new ArrayList<>();

        // Example: a table holding ids 1 and 2 yields a list of two Roles in the order the cursor
        // returns them, while an empty table yields an empty list.
        Cursor c = db.rawQuery(selectQueryById, null);
        if (c.moveToFirst()) {
            do {
                Roles roles = new Roles();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));

                roles.setId(id);
                roles.setName(name);
                roles.setColor(color);
                rolesList.add(roles);
            } while (c.moveToNext());
        }
        c.close();
        return rolesList;
    }

    @Override
    public boolean insert(Roles dataObject, EventDatabase dbHelper) {
        boolean response = false;
        if (dbHelper.getWritableDatabase() != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            /* Se insertan los datos recibidos */
            values.put("id", dataObject.getId());
            values.put("name", dataObject.getName());
            values.put("color", dataObject.getColor());
            db.insert("roles", null, values);
            response = true;
        }
        return response;
    }

    @Override
    public boolean delete(EventDatabase dbHelper) {
        boolean response = false;
        if (dbHelper.getWritableDatabase() != null) {
            String DELETE_FROM_USER = "DELETE FROM roles";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(DELETE_FROM_USER);
            response = true;
        }
        return response;
    }

    /**
     * Always returns a Roles object, even when nothing matches. With no matching row the loop
     * never runs, and the caller gets an instance with id 0 and null name and color, so callers
     * must check the fields rather than test for null.
     */
    public Roles selectRole(EventDatabase dbHelper, int rol) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQueryById = "SELECT * FROM roles where id = "+rol;
        Roles roles = new Roles();

        Cursor c = db.rawQuery(selectQueryById, null);
        // One object is reused on every pass, so if several rows matched, the values from the last
        // row would be the ones left in it.
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));

                roles.setId(id);
                roles.setName(name);
                roles.setColor(color);
            } while (c.moveToNext());
        }
        c.close();
        return roles;
    }
}
