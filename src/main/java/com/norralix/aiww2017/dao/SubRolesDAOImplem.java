/*
 * Moves records between the subroles table and Subrole objects: select loads the whole table,
 * insert adds one record, and delete empties it. Only id, name and num_items are carried between
 * rows and objects. Each call gets its database from the EventDatabase helper passed in.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Subrole;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class SubRolesDAOImplem implements GenericDAO<Subrole> {


    @Override
    public ArrayList<Subrole> select(EventDatabase dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQueryById = "SELECT * FROM subroles";
        ArrayList<Subrole> subrolesList = new ArrayList<>();

        // An empty table makes moveToFirst return false, so the result is an empty list, not null.
        Cursor c = db.rawQuery(selectQueryById, null);
        if (c.moveToFirst()) {
            do {
                Subrole subrole = new Subrole();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                // num_items is read as an int, so a NULL stored in that column comes back as 0.
                int num_items = c.getInt(c.getColumnIndex("num_items"));
                c.getString(c.getColumnIndex("items"));

                subrole.setId(id);
                subrole.setName(name);
                subrole.setNum_items(num_items);
                subrolesList.add(subrole);
            } while (c.moveToNext());
        }
        c.close();
        return subrolesList;
    }

    @Override
    public boolean insert(Subrole dataObject, EventDatabase dbHelper) {
        boolean response = false;
        if (dbHelper.getWritableDatabase() != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            /* Se insertan los datos recibidos */
            values.put("id", dataObject.getId());
            values.put("name", dataObject.getName());
            values.put("num_items", dataObject.getNum_items());
            db.insert("subroles", null, values);
            response = true;
        }
        return response;
    }

    @Override
    public boolean delete(EventDatabase dbHelper) {
        boolean response = false;
        if (dbHelper.getWritableDatabase() != null) {
            String DELETE_FROM_USER = "DELETE FROM subroles";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(DELETE_FROM_USER);
            response = true;
        }
        return response;
    }
}
