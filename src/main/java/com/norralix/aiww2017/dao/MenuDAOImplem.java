/*
 * Stores and loads side-menu entries in the Menu SQLite table; each entry has an id, a name, an
 * int icon and a url. select turns every row into a DynamicMenu, insert adds one row, and delete
 * empties the table. The class holds no state, and each call gets its database from the
 * EventDatabase argument.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.DynamicMenu;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Realize la implementacion de la interfaz GenericDAO, de esta forma, realizamos las operaciones
 * de inserción, delete y select sobre la base de datos para las operaciones de menu lateral.
 */

public class MenuDAOImplem implements GenericDAO<DynamicMenu> {

    /**
     * Returns one DynamicMenu for each row, or an empty list when the table has no rows, because
     * moveToFirst then returns false and the loop is skipped.
     */
    @Override
    public ArrayList<DynamicMenu> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM Menu";
        ArrayList<DynamicMenu> table_list_model = new ArrayList<>();

        DynamicMenu table_select;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // icon is stored as an int column, so whatever number insert stored comes back
                // unchanged.
                int icon = cursor.getInt(cursor.getColumnIndex("icon"));
                String url = cursor.getString(cursor.getColumnIndex("url"));

                table_select = new DynamicMenu();
                table_select.setId(id);
                table_select.setName(name);
                table_select.setIcon(icon);
                table_select.setUrl(url);

                table_list_model.add(table_select);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return table_list_model;
    }

    @Override
    public boolean insert(DynamicMenu menu, EventDatabase eventDatabase) {
        boolean state = false;

        // Returns false only when no writable database is obtained. A true result means only that
        // db.insert was called, because the row id it returns is not checked.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("id", menu.getId());
            values.put("name", menu.getName());
            values.put("icon", menu.getIcon());
            values.put("url", menu.getUrl());

            db.insert("Menu", null, values);

            state = true;
        }
        return state;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        boolean state = false;

        if (eventDatabase.getWritableDatabase() != null) {
            // There is no WHERE clause, so every menu row is removed while the table itself
            // remains.
            String DELETE_FROM_USER = "DELETE FROM Menu";
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL(DELETE_FROM_USER);
            state = true;
        }
        return state;
    }
}
