/*
 * Stores and loads document folders in the docFolders table, where each row carries only an id and
 * a name. select turns every row into a DocumentFolder, insert writes one folder with its
 * caller-supplied id, and delete clears the whole table.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.DocumentFolder;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class DocumentsFolderDAOImplem implements GenericDAO<DocumentFolder> {

    @Override
    public ArrayList<DocumentFolder> select(EventDatabase db) {

        SQLiteDatabase sqlite = db.getReadableDatabase();

        String selectQueryById = "SELECT * FROM docFolders";

        ArrayList<DocumentFolder> documents = new ArrayList<>();
        // With no placeholders in the query, null selection arguments are passed; an empty table
        // skips the loop and returns an empty list.
        Cursor c = sqlite.rawQuery(selectQueryById, null);

        if (c.moveToFirst()) {
            do {
                DocumentFolder document = new DocumentFolder();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));

                document.setId(id);
                document.setName(name);
                documents.add(document);
            } while (c.moveToNext());
        }
        c.close();

        return documents;
    }

    @Override
    public boolean insert(DocumentFolder document, EventDatabase db) {
        boolean ok = false;
        // Returns false only when no writable database is returned, and the handle is fetched
        // again for the insert itself.
        if ( db.getWritableDatabase() != null ) {
            SQLiteDatabase sqlite = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", document.getId());
            values.put("name", document.getName());

            // The row id or -1 returned by insert is not checked, so true does not confirm that
            // the row was stored.
            sqlite.insert("docFolders", null, values);
            ok = true;
        }
        return ok;
    }

    @Override
    public boolean delete(EventDatabase db) {
        // Removes every folder row; no filter is applied.
        boolean ok = false;
        if ( db.getWritableDatabase() != null ) {
            String DELETE_FROM_USER = "DELETE FROM docFolders";
            SQLiteDatabase sqlite = db.getWritableDatabase();
            sqlite.execSQL(DELETE_FROM_USER);
            ok = true;
        }
        return ok;
    }



}
