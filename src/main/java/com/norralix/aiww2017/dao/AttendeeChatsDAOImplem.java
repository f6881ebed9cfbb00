/*
 * Stores attendees with their message state in the SQLite table Attendee_messages and reads them
 * back as Attendee objects through the EventDatabase helper. select and insert use the same
 * twenty-eight columns, so an Attendee written by insert comes back field for field. delete
 * empties the table, and setReaded resets noRead for one attendee. The write methods return false
 * only when getWritableDatabase returns null.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Attendee;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class AttendeeChatsDAOImplem implements GenericDAO<Attendee> {


    @Override
    public ArrayList<Attendee> select(EventDatabase eventDatabase) {
        // Loads every row without a filter or ordering; an empty table gives an empty list rather
        // than null.
        SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();
        String selectAllActivity = "SELECT * FROM Attendee_messages";
        ArrayList<Attendee> attendeeArrayList = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery(selectAllActivity, null);
        if (cursor.moveToFirst()) {
            do {
                Attendee dto = new Attendee();
                // Columns are read by name, so each string must match a column of
                // Attendee_messages; several model fields map to differently named columns, such
                // as vip from is_vip, order from orderTime and SoundCloud from soundcloud.
                dto.setId(cursor.getInt(cursor.getColumnIndex("id")));
                dto.setEvent(cursor.getInt(cursor.getColumnIndex("event")));
                dto.setName(cursor.getString(cursor.getColumnIndex("name")));
                dto.setApellido(cursor.getString(cursor.getColumnIndex("apellido")));
                dto.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                dto.setCompany(cursor.getString(cursor.getColumnIndex("company")));
                dto.setImg(cursor.getString(cursor.getColumnIndex("img")));
                dto.setRole(cursor.getInt(cursor.getColumnIndex("role")));
                dto.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                dto.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                dto.setLinkedin(cursor.getString(cursor.getColumnIndex("linkedin")));
                dto.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                dto.setFacebook(cursor.getString(cursor.getColumnIndex("facebook")));
                dto.setBehance(cursor.getString(cursor.getColumnIndex("behance")));
                dto.setYoutube(cursor.getString(cursor.getColumnIndex("youtube")));
                dto.setContactmail(cursor.getString(cursor.getColumnIndex("contactmail")));
                dto.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                // The is_ flag columns are read as ints and passed to the model unchanged.
                dto.setVip(cursor.getInt(cursor.getColumnIndex("is_vip")));
                dto.setSponsor(cursor.getInt(cursor.getColumnIndex("is_sponsor")));
                dto.setSpeaker(cursor.getInt(cursor.getColumnIndex("is_speaker")));
                dto.setExhibitor(cursor.getInt(cursor.getColumnIndex("is_exhibitor")));
                dto.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")));
                dto.setNote(cursor.getString(cursor.getColumnIndex("note")));
                dto.setScore(cursor.getInt(cursor.getColumnIndex("score")));
                dto.setOrder(cursor.getInt(cursor.getColumnIndex("orderTime")));
                dto.setSubroles(cursor.getString(cursor.getColumnIndex("subroles")));
                // noRead is the per-attendee value that setReaded resets to 0.
                dto.setNoRead(cursor.getInt(cursor.getColumnIndex("noRead")));
                dto.setSoundCloud(cursor.getString(cursor.getColumnIndex("soundcloud")));


                attendeeArrayList.add(dto);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return attendeeArrayList;
    }

    @Override
    public boolean insert(Attendee attendee, EventDatabase eventDatabase) {
        // The returned true reports only that a writable database was obtained; the row id
        // returned by SQLiteDatabase.insert is discarded.
        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
            ContentValues contentValues = new ContentValues();

            contentValues.put("id", attendee.getId());
            contentValues.put("event", attendee.getEvent());
            contentValues.put("name", attendee.getName());
            contentValues.put("apellido", attendee.getApellido());
            contentValues.put("position", attendee.getPosition());
            contentValues.put("company", attendee.getCompany());
            contentValues.put("img", attendee.getImg());
            contentValues.put("role", attendee.getRole());
            contentValues.put("description", attendee.getDescription());
            contentValues.put("web", attendee.getWeb());
            contentValues.put("linkedin", attendee.getLinkedin());
            contentValues.put("twitter", attendee.getTwitter());
            contentValues.put("facebook", attendee.getFacebook());
            contentValues.put("behance", attendee.getBehance());
            contentValues.put("youtube", attendee.getYoutube());
            contentValues.put("contactmail", attendee.getContactmail());
            contentValues.put("instagram", attendee.getInstagram());
            // These keys mirror the names select reads, including the is_ prefixes, orderTime and
            // noRead; renaming one here without changing select would break the round trip.
            contentValues.put("is_vip", attendee.getVip());
            contentValues.put("is_sponsor", attendee.getSponsor());
            contentValues.put("is_speaker", attendee.getSpeaker());
            contentValues.put("is_exhibitor", attendee.getExhibitor());
            contentValues.put("is_favorite", attendee.getFavorite());
            contentValues.put("note", attendee.getNote());
            contentValues.put("soundcloud", attendee.getSoundCloud());

            contentValues.put("orderTime", attendee.getOrder());
            contentValues.put("score", attendee.getScore());
            contentValues.put("noRead", attendee.getNoRead());
            contentValues.put("subroles", attendee.getSubroles());

            sqLiteDatabase.insert("Attendee_messages", null, contentValues);
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        if (eventDatabase.getWritableDatabase() != null) {
            // Deletes every row of Attendee_messages unconditionally, including stored notes and
            // noRead values.
            String DELETE_FROM_ACTIVITY = "DELETE FROM Attendee_messages";
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
            sqLiteDatabase.execSQL(DELETE_FROM_ACTIVITY);
            return true;
        }
        return false;
    }

    /**
     * Sets noRead to 0 for the attendee with the given id; for id 12 it runs "update
     * Attendee_messages set noRead = 0 where id = 12". If no row has that id nothing changes, but
     * true is still returned.
     */
    public boolean setReaded(EventDatabase eventDatabase, int attendeeID) {
        if (eventDatabase.getWritableDatabase() != null) {
            String setNote = "update Attendee_messages set noRead = 0 where id = " + attendeeID;
            SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
            sqLiteDatabase.execSQL(setNote);
            return true;
        }
        return false;
    }


}
