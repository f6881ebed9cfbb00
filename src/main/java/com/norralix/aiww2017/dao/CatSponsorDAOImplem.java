/*
 * Maps the catSponsor table to CatSponsor objects, each row holding an id, a name, a color and a
 * sort value. Rows can be read all at once or by id, added one at a time from an object's getters,
 * or all cleared together. The class has no fields, and each method opens the database from the
 * EventDatabase it is given.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.CatSponsor;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class CatSponsorDAOImplem implements GenericDAO<CatSponsor> {


    /**
     * Rows come back in the order the cursor gives them; the query has no ORDER BY, so any
     * ordering by the sort column is left to the caller.
     */
    public ArrayList<CatSponsor> select(EventDatabase event) {

        SQLiteDatabase db = event.getReadableDatabase();
        String selectQueryById = "SELECT * FROM catSponsor";

        ArrayList<CatSponsor> catSponsorArrayList = new ArrayList<>();
        Cursor c = db.rawQuery(selectQueryById, null);
        if (c.moveToFirst()) {
            do {
                CatSponsor catSponsor = new CatSponsor();
                int id = c.getInt((c.getColumnIndex("id")));
                String name = c.getString(c.getColumnIndex("name"));
                String color = c.getString(c.getColumnIndex("color"));
                // sort is read as an int and stored with setSort unchanged.
                int sort = c.getInt(c.getColumnIndex("sort"));

                catSponsor.setId(id);
                catSponsor.setName(name);
                catSponsor.setColor(color);
                catSponsor.setSort(sort);

                catSponsorArrayList.add(catSponsor);

            } while (c.moveToNext());
        }
        c.close();
        return catSponsorArrayList;
    }

    /**
     * Writes all four columns, the id included, from the given object; true is returned once
     * db.insert has been called, whatever row id it returns.
     */
    public boolean insert(CatSponsor catSponsor, EventDatabase event) {

        boolean ok = false;
        if (event.getWritableDatabase() != null) {
            SQLiteDatabase db = event.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("id", catSponsor.getId());
            cv.put("name", catSponsor.getName());
            cv.put("color", catSponsor.getColor());
            cv.put("sort", catSponsor.getSort());

            db.insert("catSponsor", null, cv);
            ok = true;
        }
        return ok;
    }

    /**
     * Clears all sponsor categories in a single statement.
     */
    public boolean delete(EventDatabase event) {

        boolean ok = false;

        if (event.getWritableDatabase() != null) {
            String DELETE_FROM_CAT = "DELETE FROM catSponsor";
            SQLiteDatabase db = event.getWritableDatabase();
            db.execSQL(DELETE_FROM_CAT);
            ok = true;
        }

        return ok;
    }


    /**
     * For id 4 the query is SELECT * FROM catSponsor WHERE id = 4; if nothing matches, the method
     * still returns a new CatSponsor with no fields set, never null, and if several rows match,
     * the last one's values remain.
     */
    public CatSponsor selectCategory(EventDatabase event, int id) {

        SQLiteDatabase db = event.getReadableDatabase();
        String selectAllActivity = "SELECT * FROM catSponsor WHERE id = " + id;

        CatSponsor catSponsor = new CatSponsor();

        Cursor c = db.rawQuery(selectAllActivity, null);
        if (c.moveToFirst()) {
            do {
                catSponsor.setId(c.getInt((c.getColumnIndex("id"))));
                catSponsor.setColor(c.getString(c.getColumnIndex("color")));
                catSponsor.setName(c.getString(c.getColumnIndex("name")));
                catSponsor.setSort(c.getInt(c.getColumnIndex("sort")));
            } while (c.moveToNext());
        }
        c.close();
        return catSponsor;
    }


}
