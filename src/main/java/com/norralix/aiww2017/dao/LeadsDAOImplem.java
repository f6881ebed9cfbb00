/*
 * Saves and lists scanned attendee contacts in the scanner table, with the columns name,
 * last_name, company, position and email. Unlike the other accessors, no id column is read or
 * written, so rows are identified only by their contents. select builds one ScanAttendee per row,
 * insert writes the five text fields, and delete empties the table.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.ScanAttendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class LeadsDAOImplem implements GenericDAO<ScanAttendee> {

    @Override
    public ArrayList<ScanAttendee> select(EventDatabase db) {

        SQLiteDatabase sqlite = db.getReadableDatabase();

        String selectQueryById = "SELECT * FROM scanner";

        ArrayList<ScanAttendee> scans = new ArrayList<>();
        // Null selection arguments suit the fixed query, and no matching rows means the loop is
        // skipped and an empty list comes back.
        Cursor c = sqlite.rawQuery(selectQueryById, null);

        if (c.moveToFirst()) {
            do {
                ScanAttendee scan = new ScanAttendee();
                // Each value is fetched by column name, so the order of these lookups does not
                // have to follow the table's layout.
                String name = c.getString(c.getColumnIndex("name"));
                String last_name = c.getString(c.getColumnIndex("last_name"));
                String company = c.getString(c.getColumnIndex("company"));
                String position = c.getString(c.getColumnIndex("position"));
                String email = c.getString(c.getColumnIndex("email"));

                scan.setName(name);
                scan.setLast_name(last_name);
                scan.setCompany(company);
                scan.setPosition(position);
                scan.setEmail(email);

                scans.add(scan);
            } while (c.moveToNext());
        }
        c.close();

        return scans;
    }

    @Override
    public boolean insert(ScanAttendee scan, EventDatabase db) {
        boolean ok = false;
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase sqlite = db.getWritableDatabase();

            // No id is put, so any key the table has is left for SQLite to fill in, and inserting
            // the same contact twice stores two rows.
            ContentValues values = new ContentValues();
            values.put("name", scan.getName());
            values.put("last_name", scan.getLast_name());
            values.put("position", scan.getPosition());
            values.put("company", scan.getCompany());
            values.put("email", scan.getEmail());

            // insert's return value, -1 on failure, is not checked, so true means only that a
            // writable database was obtained.
            sqlite.insert("scanner", null, values);
            ok = true;
        }
        return ok;
    }

    @Override
    public boolean delete(EventDatabase db) {
        boolean ok = false;
        if (db.getWritableDatabase() != null) {
            // Deletes every scanned contact at once.
            String DELETE_FROM_CAT = "DELETE FROM scanner";
            SQLiteDatabase sqlite = db.getWritableDatabase();
            sqlite.execSQL(DELETE_FROM_CAT);
            ok = true;
        }
        return ok;
    }
}
