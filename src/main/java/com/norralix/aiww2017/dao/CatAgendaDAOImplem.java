/*
 * Keeps the catAgenda table of the SQLite database in step with CatAgenda objects, each row
 * holding an id, an id_event, a name and a color. select reads every row into a list, insert adds
 * one row from an object's getters, and delete clears the whole table. The class has no fields.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.CatAgenda;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatAgendaDAOImplem implements GenericDAO<CatAgenda>{


    /**
     * Returns every category, one per row; an empty table gives an empty list, and the cursor is
     * closed before the list is returned.
     */
    public ArrayList<CatAgenda> select(EventDatabase event) {

        SQLiteDatabase db = event.getReadableDatabase();
        String selectQueryById = "SELECT * FROM catAgenda";

        ArrayList<CatAgenda> catArrayList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQueryById, null);
        if (c.moveToFirst()) {
            do {
                CatAgenda catAgenda = new CatAgenda();
                int id = c.getInt((c.getColumnIndex("id")));
                // id_event is read by column name, like every other column, so the column order in
                // the table has no effect.
                int id_event = c.getInt((c.getColumnIndex("id_event")));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));



                catAgenda.setId(id);
                catAgenda.setId_event(id_event);
                catAgenda.setName(name);
                catAgenda.setColor(color);

                catArrayList.add(catAgenda);

            } while (c.moveToNext());
        }
        c.close();
        return catArrayList;
    }

    /**
     * The id is taken from the given object; the result turns true once db.insert has been called,
     * whatever row id it returns.
     */
    public boolean insert(CatAgenda obj, EventDatabase event) {

        boolean ok = false;
        if (event.getWritableDatabase() != null) {
            SQLiteDatabase db = event.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("id", obj.getId());
            cv.put("id_event", obj.getId_event());
            cv.put("name", obj.getName());
            cv.put("color", obj.getColor());



            db.insert("catAgenda", null, cv);
            ok = true;
        }
        return ok;
    }


    /**
     * Clears every category row; true means only that a writable database was obtained and the
     * statement ran.
     */
    public boolean delete(EventDatabase event) {

        boolean ok = false;

        if (event.getWritableDatabase() != null) {
            String DELETE_FROM_CAT = "DELETE FROM catAgenda";
            SQLiteDatabase db = event.getWritableDatabase();
            db.execSQL(DELETE_FROM_CAT);
            ok = true;
        }

        return ok;
    }
}
