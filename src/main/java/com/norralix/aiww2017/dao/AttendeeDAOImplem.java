/*
 * Maps rows of the SQLite Attendee table to and from Attendee objects, using an EventDatabase that
 * every method receives as an argument instead of holding it as state. Reading methods open a
 * readable handle, run a raw SELECT, copy each column into an Attendee by column name, and close
 * the cursor before returning. Writing methods get a writable handle and either fill a
 * ContentValues from the getters or run a fixed UPDATE or DELETE statement. The three list readers
 * differ only in their WHERE clause, while selectAttendee returns a single object. The boolean
 * results report only that a writable handle was non-null, not how many rows changed.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class AttendeeDAOImplem implements GenericDAO<Attendee> {
    /**
     * Reads every row of Attendee with no filter and no ORDER BY, so the list follows SQLite's
     * return order. An empty table gives an empty list, not null.
     */
    @Override
    public ArrayList<Attendee> select(EventDatabase db) {
        SQLiteDatabase sqLite = db.getReadableDatabase();
        String selectAllActivity = "SELECT * FROM Attendee";
        ArrayList<Attendee> attendeesList = new ArrayList<>();
        // selectionArgs is null because the statement has no ? placeholders to bind.
        Cursor cursor = sqLite.rawQuery(selectAllActivity, null);
        // moveToFirst returns false on an empty result, which skips the loop. Otherwise the
        // do-while reads the row it is already on before moveToNext advances, so the first row is
        // not skipped.
        if (cursor.moveToFirst()) {
            do {
                // A new Attendee is created for each row because the list stores references.
                // Reusing one object would make every entry show the last row's values.
                Attendee attendees = new Attendee();
                // Every value is looked up by column name, so each string here must match the
                // Attendee table's column name exactly. Numeric and flag columns use getInt and
                // text columns use getString, and the same getter must be used for a column in
                // every reader below.
                attendees.setId(cursor.getInt(cursor.getColumnIndex("id")));
                attendees.setEvent(cursor.getInt(cursor.getColumnIndex("event")));
                attendees.setName(cursor.getString(cursor.getColumnIndex("name")));
                attendees.setApellido(cursor.getString(cursor.getColumnIndex("apellido")));
                attendees.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                attendees.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                attendees.setImg(cursor.getString(cursor.getColumnIndex("img")));
                attendees.setRole(cursor.getInt(cursor.getColumnIndex("role")));
                attendees.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                attendees.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                attendees.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
                attendees.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                attendees.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
                attendees.setBehance(cursor.getString(cursor.getColumnIndex("behance")));
                attendees.setYoutube(cursor.getString(cursor.getColumnIndex("youtube")));
                attendees.setContactmail(cursor.getString(cursor.getColumnIndex("contactmail")));
                attendees.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                attendees.setVip(cursor.getInt(cursor.getColumnIndex("is_vip")));
                attendees.setSponsor(cursor.getInt(cursor.getColumnIndex("is_sponsor")));
                attendees.setSpeaker(cursor.getInt(cursor.getColumnIndex("is_speaker")));
                attendees.setExhibitor(cursor.getInt(cursor.getColumnIndex("is_exhibitor")));
                attendees.setQr_public(cursor.getString(cursor.getColumnIndex("qr_public")));
                attendees.setIsOrganizer(cursor.getInt(cursor.getColumnIndex("is_organizer")));
                attendees.setPerms_leads(cursor.getInt(cursor.getColumnIndex("perms_leads")));
                attendees.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")));
                attendees.setNote(cursor.getString(cursor.getColumnIndex("note")));
                attendees.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                attendees.setOrder(cursor.getInt(cursor.getColumnIndex("orderTime")));
                attendees.setSubroles(cursor.getString(cursor.getColumnIndex("subroles")));
                attendees.setSoundCloud(cursor.getString(cursor.getColumnIndex("soundcloud")));
                attendees.setSponsor_category(cursor.getInt(cursor.getColumnIndex("sponsor_category")));
                // The object is added only after all its columns are copied, so each list entry is
                // fully populated.
                attendeesList.add(attendees);
            } while (cursor.moveToNext());
        }
        // All needed values are already copied into the list, so closing the cursor here loses
        // nothing the caller uses.
        cursor.close();
        return attendeesList;
    }

    /**
     * Copies all 32 getters into a ContentValues keyed by column name. Because id is included, the
     * stored row keeps the id set on the object. The result becomes true as soon as a writable
     * handle exists; the row id that SQLiteDatabase.insert returns, which is -1 on error, is not
     * checked.
     */
    @Override
    public boolean insert(Attendee attendees, EventDatabase db) {
        boolean inserted = false;
        // The writable handle is requested once for this null test and again below for the actual
        // write.
        if (db.getWritableDatabase() != null){
            SQLiteDatabase sqLite = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", attendees.getId());
            cv.put("event", attendees.getEvent());
            cv.put("name",attendees.getName());
            cv.put("deactivated",attendees.getDeactivated());
            cv.put("apellido",attendees.getApellido());
            cv.put("position",attendees.getPosition());
            cv.put("company",attendees.getCompany());
            cv.put("img",attendees.getImg());
            cv.put("role",attendees.getRole());
            cv.put("description",attendees.getDescription());
            cv.put("web",attendees.getWeb());
            cv.put("linkedin", attendees.getLinkedin());
            cv.put("twitter",attendees.getTwitter());
            cv.put("facebook",attendees.getFacebook());
            cv.put("behance",attendees.getBehance());
            cv.put("youtube",attendees.getYoutube());
            cv.put("contactmail",attendees.getContactmail());
            cv.put("instagram",attendees.getInstagram());
            cv.put("is_vip",attendees.getVip());
            cv.put("is_sponsor",attendees.getSponsor());
            cv.put("is_speaker",attendees.getSpeaker());
            cv.put("is_exhibitor",attendees.getExhibitor());
            cv.put("is_favorite",attendees.getFavorite());
            cv.put("note",attendees.getNote());
            cv.put("soundcloud",attendees.getSoundCloud());
            cv.put("orderTime",attendees.getOrder());
            cv.put("score",attendees.getScore());
            cv.put("subroles",attendees.getSubroles());
            cv.put("sponsor_category",attendees.getSponsor_category());
            cv.put("is_organizer",attendees.getIsOrganizer());
            cv.put("perms_leads",attendees.getPerms_leads());
            cv.put("qr_public",attendees.getQr_public());
            // cv always holds the 32 columns put above. The null nullColumnHack argument only
            // matters for an empty ContentValues, so it never comes into play here.
            sqLite.insert("Attendee", null, cv);
            inserted = true;
        }
        return inserted;
    }

    /**
     * Runs DELETE with no WHERE clause, which removes every Attendee row but keeps the table and
     * its columns. Returns true whenever a writable handle was obtained.
     */
    @Override
    public boolean delete(EventDatabase db) {
        boolean delete = false;
        if (db.getWritableDatabase() != null) {
            String DELETE_FROM_ACTIVITY = "DELETE FROM Attendee";
            SQLiteDatabase sqLite = db.getWritableDatabase();
            sqLite.execSQL(DELETE_FROM_ACTIVITY);
            delete = true;
        }
        return delete;
    }

    /**
     * Looks up one attendee by id. The int is concatenated into the SQL, so the text is always a
     * plain number: attendee 7 gives "SELECT * FROM Attendee WHERE id = 7".
     */
    public Attendee selectAttendee(EventDatabase db, int attendee) {
        SQLiteDatabase sqLite = db.getReadableDatabase();
        String selectAllActivity = "SELECT * FROM Attendee WHERE id = " + attendee;

        // The object is created before the query, so the method never returns null. When no row
        // matches, the caller gets an Attendee whose setters were never called.
        Attendee attendees = new Attendee();
        Cursor cursor = sqLite.rawQuery(selectAllActivity, null);
        if (cursor.moveToFirst()) {
            // Every pass writes into the same object. If several rows matched, the returned fields
            // would be those of the last row the cursor visited.
            do {
                attendees.setId(cursor.getInt(cursor.getColumnIndex("id")));
                attendees.setEvent(cursor.getInt(cursor.getColumnIndex("event")));
                attendees.setName(cursor.getString(cursor.getColumnIndex("name")));
                attendees.setDeactivated(cursor.getInt(cursor.getColumnIndex("deactivated")));
                attendees.setApellido(cursor.getString(cursor.getColumnIndex("apellido")));
                attendees.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                attendees.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                attendees.setImg(cursor.getString(cursor.getColumnIndex("img")));
                attendees.setRole(cursor.getInt(cursor.getColumnIndex("role")));
                attendees.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                attendees.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                attendees.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
                attendees.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                attendees.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
                attendees.setBehance(cursor.getString(cursor.getColumnIndex("behance")));
                attendees.setYoutube(cursor.getString(cursor.getColumnIndex("youtube")));
                attendees.setContactmail(cursor.getString(cursor.getColumnIndex("contactmail")));
                attendees.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                attendees.setVip(cursor.getInt(cursor.getColumnIndex("is_vip")));
                attendees.setSponsor(cursor.getInt(cursor.getColumnIndex("is_sponsor")));
                attendees.setSpeaker(cursor.getInt(cursor.getColumnIndex("is_speaker")));
                attendees.setExhibitor(cursor.getInt(cursor.getColumnIndex("is_exhibitor")));
                attendees.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")));
                attendees.setNote(cursor.getString(cursor.getColumnIndex("note")));
                attendees.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                attendees.setOrder(cursor.getInt(cursor.getColumnIndex("orderTime")));
                attendees.setSoundCloud(cursor.getString(cursor.getColumnIndex("soundcloud")));
                attendees.setSubroles(cursor.getString(cursor.getColumnIndex("subroles")));
                attendees.setSponsor_category(cursor.getInt(cursor.getColumnIndex("sponsor_category")));
                attendees.setIsOrganizer(cursor.getInt(cursor.getColumnIndex("is_organizer")));
                attendees.setPerms_leads(cursor.getInt(cursor.getColumnIndex("perms_leads")));
                attendees.setQr_public(cursor.getString(cursor.getColumnIndex("qr_public")));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendees;
    }

    /**
     * Writes val straight into is_favorite for one row. Both arguments are ints, so the statement
     * is always well formed: setFavorite(db, 12, 1) runs "update Attendee set is_favorite = 1
     * where id = 12". If no row has that id, nothing changes and the result is still true.
     */
    public boolean setFavorite(EventDatabase db, int id, int val) {
        boolean update = false;
        if (db.getWritableDatabase() != null) {
            String UPDATE_SPEAKER_FAVORITE_NO = "update Attendee set is_favorite = "+val+" where id = " + id;
            SQLiteDatabase sqLite = db.getWritableDatabase();
            sqLite.execSQL(UPDATE_SPEAKER_FAVORITE_NO);
            update = true;
        }

        return update;
    }

    /**
     * Stores free text in note for one row. The text goes through execSQL's bind arguments for the
     * ? placeholder, so quotes or semicolons are stored literally; setNote(db, 5, "it's ok") saves
     * it's ok unchanged. Only the int id is concatenated.
     */
    public boolean setNote(EventDatabase db, int id, String val) {
        boolean update = false;
        if (db.getWritableDatabase() != null) {
            String UPDATE_SPEAKER_NOTE = "update Attendee set note = ? where id = " + id;
            SQLiteDatabase sqLite = db.getWritableDatabase();
            sqLite.execSQL(UPDATE_SPEAKER_NOTE, new Object[]{val});
            update = true;
        }

        return update;
    }


    /**
     * Overwrites all 32 columns of the row whose id equals attendees.getId(), using the same
     * column set as insert. id is also written, with the same value as in the WHERE clause, so the
     * key stays the same. If no row has that id, nothing is written and no row is created, but the
     * result is still true.
     */
    public boolean updateAttendee(Attendee attendees, EventDatabase db) {
        boolean updated = false;
        if (db.getWritableDatabase() != null) {
            SQLiteDatabase sqLite = db.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("id", attendees.getId());
            cv.put("event", attendees.getEvent());
            cv.put("name",attendees.getName());
            cv.put("deactivated",attendees.getDeactivated());
            cv.put("apellido",attendees.getApellido());
            cv.put("position",attendees.getPosition());
            cv.put("company",attendees.getCompany());
            cv.put("img",attendees.getImg());
            cv.put("role",attendees.getRole());
            cv.put("description",attendees.getDescription());
            cv.put("web",attendees.getWeb());
            cv.put("linkedin", attendees.getLinkedin());
            cv.put("twitter",attendees.getTwitter());
            cv.put("facebook",attendees.getFacebook());
            cv.put("behance",attendees.getBehance());
            cv.put("youtube",attendees.getYoutube());
            cv.put("contactmail",attendees.getContactmail());
            cv.put("instagram",attendees.getInstagram());
            cv.put("is_vip",attendees.getVip());
            cv.put("is_sponsor",attendees.getSponsor());
            cv.put("is_speaker",attendees.getSpeaker());
            cv.put("is_exhibitor",attendees.getExhibitor());
            cv.put("is_favorite",attendees.getFavorite());
            cv.put("note",attendees.getNote());
            cv.put("soundcloud",attendees.getSoundCloud());
            cv.put("orderTime",attendees.getOrder());
            cv.put("score",attendees.getScore());
            cv.put("subroles",attendees.getSubroles());
            cv.put("sponsor_category",attendees.getSponsor_category());
            cv.put("is_organizer",attendees.getIsOrganizer());
            cv.put("perms_leads",attendees.getPerms_leads());
            cv.put("qr_public",attendees.getQr_public());

            // whereArgs must be a String[], so the id is converted with String.valueOf. For id 42
            // this binds "42" to the ? in "id= ?".
            sqLite.update("Attendee",cv,"id= ?",new String[]{String.valueOf(attendees.getId())});
            updated = true;
        }
        return updated;
    }

    /**
     * Works like setNote, but for the img column: the value is bound through ? and the int id is
     * concatenated, and the result is true whenever a writable handle exists.
     */
    public boolean setImage(EventDatabase db, int id, String val) {
        boolean update = false;
        if (db.getWritableDatabase() != null) {
            String UPDATE_SPEAKER_NOTE = "update Attendee set img = ? where id = " + id;
            SQLiteDatabase sqLite = db.getWritableDatabase();
            sqLite.execSQL(UPDATE_SPEAKER_NOTE, new Object[]{val});
            update = true;
        }

        return update;
    }


    /**
     * Returns rows whose is_exhibitor, is_speaker and is_sponsor are all 0. A row with is_speaker
     * = 1 is left out, and so is a row where any of these flags is NULL, because NULL = 0 is not
     * true in SQL. Unlike onlyAttendees, this query does not test deactivated.
     */
    public ArrayList<Attendee> delegates(EventDatabase db) {
        SQLiteDatabase sqLite = db.getReadableDatabase();
        // Each string fragment starts with a space so the joined clause reads "... = 0  and ...".
        // Without that space, "0and" would be invalid SQL.
        String selectAllActivity = "SELECT * FROM Attendee WHERE is_exhibitor = 0 " +
                " and is_speaker = 0 " +
                " and is_sponsor = 0";
        ArrayList<Attendee> attendeesList = new ArrayList<>();
        Cursor cursor = sqLite.rawQuery(selectAllActivity, null);
        if (cursor.moveToFirst()) {
            do {
                Attendee attendees = new Attendee();
                attendees.setId(cursor.getInt(cursor.getColumnIndex("id")));
                attendees.setEvent(cursor.getInt(cursor.getColumnIndex("event")));
                attendees.setName(cursor.getString(cursor.getColumnIndex("name")));
                attendees.setApellido(cursor.getString(cursor.getColumnIndex("apellido")));
                attendees.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                attendees.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                attendees.setImg(cursor.getString(cursor.getColumnIndex("img")));
                attendees.setRole(cursor.getInt(cursor.getColumnIndex("role")));
                attendees.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                attendees.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                attendees.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
                attendees.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                attendees.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
                attendees.setBehance(cursor.getString(cursor.getColumnIndex("behance")));
                attendees.setYoutube(cursor.getString(cursor.getColumnIndex("youtube")));
                attendees.setContactmail(cursor.getString(cursor.getColumnIndex("contactmail")));
                attendees.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                attendees.setVip(cursor.getInt(cursor.getColumnIndex("is_vip")));
                attendees.setSponsor(cursor.getInt(cursor.getColumnIndex("is_sponsor")));
                attendees.setSpeaker(cursor.getInt(cursor.getColumnIndex("is_speaker")));
                attendees.setExhibitor(cursor.getInt(cursor.getColumnIndex("is_exhibitor")));
                attendees.setQr_public(cursor.getString(cursor.getColumnIndex("qr_public")));
                attendees.setIsOrganizer(cursor.getInt(cursor.getColumnIndex("is_organizer")));
                attendees.setPerms_leads(cursor.getInt(cursor.getColumnIndex("perms_leads")));
                attendees.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")));
                attendees.setNote(cursor.getString(cursor.getColumnIndex("note")));
                attendees.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                attendees.setOrder(cursor.getInt(cursor.getColumnIndex("orderTime")));
                attendees.setSubroles(cursor.getString(cursor.getColumnIndex("subroles")));
                attendees.setSoundCloud(cursor.getString(cursor.getColumnIndex("soundcloud")));
                attendees.setSponsor_category(cursor.getInt(cursor.getColumnIndex("sponsor_category")));
                attendeesList.add(attendees);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after the loop, because closing it earlier would make the
        // getColumnIndex and get calls fail.
        cursor.close();
        return attendeesList;
    }


    /**
     * Returns rows with is_sponsor = 0, is_exhibitor = 0 and deactivated = 0. is_speaker is not
     * tested, so a speaker who is neither sponsor nor exhibitor and has deactivated = 0 is
     * included, while delegates would leave that row out.
     */
    public ArrayList<Attendee> onlyAttendees(EventDatabase db) {
        SQLiteDatabase sqLite = db.getReadableDatabase();
        // As in delegates, the leading spaces keep "0" and "and" apart when the three pieces are
        // joined into one WHERE clause.
        String selectAllActivity = "SELECT * FROM Attendee WHERE is_sponsor = 0 " +
                " and is_exhibitor = 0" +
                " and deactivated = 0";
        ArrayList<Attendee> attendeesList = new ArrayList<>();
        Cursor cursor = sqLite.rawQuery(selectAllActivity, null);
        if (cursor.moveToFirst()) {
            do {
                Attendee attendees = new Attendee();
                attendees.setId(cursor.getInt(cursor.getColumnIndex("id")));
                attendees.setEvent(cursor.getInt(cursor.getColumnIndex("event")));
                attendees.setName(cursor.getString(cursor.getColumnIndex("name")));
                attendees.setApellido(cursor.getString(cursor.getColumnIndex("apellido")));
                attendees.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                attendees.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                attendees.setImg(cursor.getString(cursor.getColumnIndex("img")));
                attendees.setRole(cursor.getInt(cursor.getColumnIndex("role")));
                attendees.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                attendees.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                attendees.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
                attendees.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                attendees.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
                attendees.setBehance(cursor.getString(cursor.getColumnIndex("behance")));
                attendees.setYoutube(cursor.getString(cursor.getColumnIndex("youtube")));
                attendees.setContactmail(cursor.getString(cursor.getColumnIndex("contactmail")));
                attendees.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                attendees.setVip(cursor.getInt(cursor.getColumnIndex("is_vip")));
                attendees.setSponsor(cursor.getInt(cursor.getColumnIndex("is_sponsor")));
                attendees.setSpeaker(cursor.getInt(cursor.getColumnIndex("is_speaker")));
                attendees.setExhibitor(cursor.getInt(cursor.getColumnIndex("is_exhibitor")));
                attendees.setIsOrganizer(cursor.getInt(cursor.getColumnIndex("is_organizer")));
                attendees.setPerms_leads(cursor.getInt(cursor.getColumnIndex("perms_leads")));
                attendees.setQr_public(cursor.getString(cursor.getColumnIndex("qr_public")));
                attendees.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")));
                attendees.setNote(cursor.getString(cursor.getColumnIndex("note")));
                attendees.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                attendees.setOrder(cursor.getInt(cursor.getColumnIndex("orderTime")));
                attendees.setSubroles(cursor.getString(cursor.getColumnIndex("subroles")));
                attendees.setSoundCloud(cursor.getString(cursor.getColumnIndex("soundcloud")));
                attendees.setSponsor_category(cursor.getInt(cursor.getColumnIndex("sponsor_category")));
                attendeesList.add(attendees);
            } while (cursor.moveToNext());
        }
        // As in the other readers, the list is fully built before the cursor is released.
        cursor.close();
        return attendeesList;
    }


    /**
     * Sets is_favorite to 0 on every row at once because the UPDATE has no WHERE clause.
     * setFavorite is the per-row version of this change.
     */
    public boolean removeFavorites(EventDatabase db) {
        boolean update = false;
        if (db.getWritableDatabase() != null) {
            String UPDATE_SPEAKER_NOTE = "update Attendee set is_favorite = 0";
            SQLiteDatabase sqLite = db.getWritableDatabase();
            sqLite.execSQL(UPDATE_SPEAKER_NOTE);
            update = true;
        }

        return update;
    }

    /**
     * Clears the note column on every row in one UPDATE with no WHERE clause. Afterwards, all
     * readers return the same note value for every attendee until setNote, updateAttendee or
     * insert writes a new one.
     */
    public boolean removeNotes(EventDatabase db) {
        boolean update = false;
        if (db.getWritableDatabase() != null) {
            String UPDATE_SPEAKER_NOTE = "update Attendee set note = ''";
            SQLiteDatabase sqLite = db.getWritableDatabase();
            sqLite.execSQL(UPDATE_SPEAKER_NOTE);
            update = true;
        }

        return update;
    }
}
