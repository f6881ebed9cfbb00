/*
 * Reads and writes document rows in the documents table, mapping the seven columns id, name, desc,
 * file, format, session and folder onto a Document. Each read method runs a SELECT * query, walks
 * the cursor from first to last row building one Document per row, then closes the cursor and
 * returns the list. The filtered reads differ only in their WHERE clause on folder or session.
 * insert and delete go through the writable handle, and no state is kept between calls because
 * every method receives the EventDatabase as a parameter.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Document;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Declares no fields, so each call gets its own database handle from the EventDatabase argument
 * and one instance can serve any number of calls.
 */
public class DocumentsDAOImplem implements GenericDAO<Document> {

    @Override
    public ArrayList<Document> select(EventDatabase db) {

        SQLiteDatabase sqlite = db.getReadableDatabase();

        String selectQueryById = "SELECT * FROM documents";

        ArrayList<Document> documents = new ArrayList<>();
        // The query text has no placeholders, so null is passed as the selection arguments.
        Cursor c = sqlite.rawQuery(selectQueryById, null);

        // moveToFirst returns false when no row matches, which skips the loop; the caller then
        // gets an empty list, never null.
        if (c.moveToFirst()) {
            do {
                Document document = new Document();
                // Columns are looked up by name, so these strings must match the documents table's
                // column names, while the column order produced by SELECT * does not matter.
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String file = c.getString(c.getColumnIndex("file"));
                String format = c.getString(c.getColumnIndex("format"));
                int session = c.getInt(c.getColumnIndex("session"));
                int folder = c.getInt(c.getColumnIndex("folder"));


                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                // A new Document is created for every row, so the list holds separate objects in
                // the order the cursor returned them.
                documents.add(document);
            } while (c.moveToNext());
        }
        // The list is complete before this point, so nothing reads from the cursor after it is
        // closed.
        c.close();

        return documents;
    }

    @Override
    public boolean insert(Document document, EventDatabase db) {
        boolean ok = false;
        // ok stays false only when no writable database comes back; the handle is then fetched a
        // second time for the actual insert.
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase sqlite = db.getWritableDatabase();

            ContentValues values = new ContentValues();
            // The id is written explicitly, so the key comes from the caller's Document rather
            // than being assigned by the table.
            values.put("id", document.getId());
            values.put("name", document.getName());
            values.put("desc", document.getDesc());
            values.put("file", document.getFile());
            values.put("format", document.getFormat());
            values.put("session", document.getSession());
            values.put("folder", document.getFolder());

            // insert reports failure by returning -1, and that value is not examined here, so a
            // true result only means a writable database was obtained.
            sqlite.insert("documents", null, values);
            ok = true;
        }
        return ok;
    }

    @Override
    public boolean delete(EventDatabase db) {
        boolean ok = false;
        if (db.getWritableDatabase() != null) {
            String DELETE_FROM_USER = "DELETE FROM documents";
            SQLiteDatabase sqlite = db.getWritableDatabase();
            sqlite.execSQL(DELETE_FROM_USER);
            ok = true;
        }
        return ok;
    }

    /**
     * Uses the same row mapping as select, limited to rows whose folder column equals 0.
     */
    public ArrayList<Document> selectDocumentsNoFolders(EventDatabase db) {

        SQLiteDatabase sqlite = db.getReadableDatabase();

        String selectQueryById = "SELECT * FROM documents WHERE folder = 0";

        ArrayList<Document> documents = new ArrayList<>();
        Cursor c = sqlite.rawQuery(selectQueryById, null);

        if (c.moveToFirst()) {
            do {
                Document document = new Document();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String file = c.getString(c.getColumnIndex("file"));
                String format = c.getString(c.getColumnIndex("format"));
                int session = c.getInt(c.getColumnIndex("session"));
                int folder = c.getInt(c.getColumnIndex("folder"));

                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                documents.add(document);
            } while (c.moveToNext());
        }
        c.close();

        return documents;
    }

    public ArrayList<Document> selectDocumentsWithFolders(EventDatabase db, int id_folder) {

        SQLiteDatabase sqlite = db.getReadableDatabase();

        // id_folder is an int, so concatenation always yields a numeric literal: an id_folder of 3
        // produces "SELECT * FROM documents WHERE folder = 3". Passing 0 returns the same rows as
        // selectDocumentsNoFolders.
        String selectQueryById = "SELECT * FROM documents WHERE folder = " + id_folder;

        ArrayList<Document> documents = new ArrayList<>();
        Cursor c = sqlite.rawQuery(selectQueryById, null);

        if (c.moveToFirst()) {
            do {
                Document document = new Document();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String file = c.getString(c.getColumnIndex("file"));
                String format = c.getString(c.getColumnIndex("format"));
                int session = c.getInt(c.getColumnIndex("session"));
                int folder = c.getInt(c.getColumnIndex("folder"));


                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                documents.add(document);
            } while (c.moveToNext());
        }
        c.close();

        return documents;
    }

    public ArrayList<Document> selectMapDocuments(EventDatabase db) {

        SQLiteDatabase sqlite = db.getReadableDatabase();

        // Keeps only rows whose session column equals 0, the same set that selectAgendaDocuments
        // returns when called with 0.
        String selectQueryById = "SELECT * FROM documents WHERE session = 0";

        ArrayList<Document> documents = new ArrayList<>();
        Cursor c = sqlite.rawQuery(selectQueryById, null);

        if (c.moveToFirst()) {
            do {
                Document document = new Document();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String file = c.getString(c.getColumnIndex("file"));
                String format = c.getString(c.getColumnIndex("format"));
                int session = c.getInt(c.getColumnIndex("session"));
                int folder = c.getInt(c.getColumnIndex("folder"));


                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                documents.add(document);
            } while (c.moveToNext());
        }
        c.close();

        return documents;
    }

    public ArrayList<Document> selectAgendaDocuments(EventDatabase db, int agenda) {

        SQLiteDatabase sqlite = db.getReadableDatabase();

        // The agenda argument is matched against the session column: an agenda of 12 produces
        // "SELECT * FROM documents WHERE session = 12".
        String selectQueryById = "SELECT * FROM documents WHERE session = " + agenda;

        ArrayList<Document> documents = new ArrayList<>();
        Cursor c = sqlite.rawQuery(selectQueryById, null);

        if (c.moveToFirst()) {
            do {
                Document document = new Document();
                int id = c.getInt(c.getColumnIndex("id"));
                String name = c.getString(c.getColumnIndex("name"));
                String desc = c.getString(c.getColumnIndex("desc"));
                String file = c.getString(c.getColumnIndex("file"));
                String format = c.getString(c.getColumnIndex("format"));
                int session = c.getInt(c.getColumnIndex("session"));
                int folder = c.getInt(c.getColumnIndex("folder"));


                document.setId(id);
                document.setName(name);
                document.setDesc(desc);
                document.setFile(file);
                document.setFormat(format);
                document.setSession(session);
                document.setFolder(folder);
                documents.add(document);
            } while (c.moveToNext());
        }
        c.close();

        return documents;
    }
}
