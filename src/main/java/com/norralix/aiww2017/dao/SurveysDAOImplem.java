/*
 * Converts between rows of the surveys table and Survey objects: select reads every row into a
 * list, insert writes one survey, and delete removes them all. No state is kept between calls.
 * Each method gets its database from the EventDatabase helper passed in.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Survey;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class SurveysDAOImplem implements GenericDAO<Survey> {

    @Override
    public ArrayList<Survey> select(EventDatabase dbHelper) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQueryById = "SELECT * FROM surveys";
        ArrayList<Survey> surveysList = new ArrayList<>();

        // The cursor is advanced row by row. Each row becomes a new Survey, so no two list entries
        // share an object.
        Cursor c = db.rawQuery(selectQueryById, null);
        if (c.moveToFirst()) {
            do {
                Survey survey = new Survey();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String uri = c.getString(c.getColumnIndex("uri"));
                // sort is read as text with getString and stored as a String on the Survey, so any
                // ordering by it is by string value, not by number.
                String sort = c.getString(c.getColumnIndex("sort"));

                survey.setId(id);
                survey.setName(name);
                survey.setDesc(desc);
                survey.setUri(uri);
                survey.setSort(sort);
                surveysList.add(survey);
            } while (c.moveToNext());
        }
        c.close();
        return surveysList;
    }

    @Override
    public boolean insert(Survey dataObject, EventDatabase dbHelper) {

        boolean response = false;
        if (dbHelper.getWritableDatabase() != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();

            /* Se insertan los datos recibidos */
            values.put("id", dataObject.getId());
            values.put("name", dataObject.getName());
            values.put("desc", dataObject.getDesc());
            values.put("uri", dataObject.getUri());
            values.put("sort", dataObject.getSort());
            db.insert("surveys", null, values);
            response = true;
        }
        return response;
    }

    @Override
    public boolean delete(EventDatabase dbHelper) {
        boolean response = false;
        if (dbHelper.getWritableDatabase() != null) {
            String DELETE_FROM_USER = "DELETE FROM surveys";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(DELETE_FROM_USER);
            response = true;
        }
        return response;
    }
}
