/*
 * Copies event records between the Meetmap SQLite table and Meetmap model objects, one column at a
 * time. select reads every row into a new list, selectMeetmapById reads the rows whose id matches
 * into one object, insert writes one object as a row, and delete empties the table. Each method
 * opens its database through the EventDatabase passed in, so the class holds no state of its own
 * and its methods can be called in any order. The same column names appear in all three mapping
 * blocks, so a column added to or renamed in the table must be changed in select, insert and
 * selectMeetmapById together.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Meetmap;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Realize la implementacion de la interfaz GenericDAO, de esta forma, realizamos las operaciones
 * de inserción, delete y select sobre la base de datos.
 */

public class MeetmapDAOImplem implements GenericDAO<Meetmap> {

    /**
     * Builds one Meetmap for each row of the table and returns them in a list. An empty table
     * gives an empty list, not null. Rows come back in whatever order SQLite returns them, since
     * the query has no ORDER BY.
     */
    @Override
    public ArrayList<Meetmap> select(EventDatabase eventDatabase) {

        // A readable handle is enough because this method only runs a query.
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM Meetmap";
        ArrayList<Meetmap> table_list_model = new ArrayList<>();

        Meetmap table_select;
        // Passing null as the selection arguments works because the query has no placeholders.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false on an empty result, which skips the loop. The do/while reads
        // the first row before moveToNext is first called, so no row is missed.
        if (cursor.moveToFirst()) {
            do {
                // A fresh object is needed for each row. Reusing one instance would leave every
                // list entry pointing at the same object, holding the values of the last row read.
                table_select = new Meetmap();
                // Each column is looked up by name, so the order of these lines has no effect.
                // getColumnIndex gives -1 for a name the cursor does not have. Integer columns
                // such as joined, closed and every perms_ flag go through getInt, and text columns
                // go through getString.
                table_select.setId(cursor.getInt(cursor.getColumnIndex("id")));
                table_select.setJoined(cursor.getInt(cursor.getColumnIndex("joined")));
                table_select.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                table_select.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                table_select.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                table_select.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
                table_select.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                table_select.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                table_select.setCity(cursor.getString(cursor.getColumnIndex("city")));
                table_select.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                table_select.setColor(cursor.getString(cursor.getColumnIndex("color")));
                // The column data_disable fills the DateDisabled field, while data_start and
                // data_end fill the start and end dates. The column names differ from the field
                // names and must be kept as written.
                table_select.setDateDisabled(cursor.getInt(cursor.getColumnIndex("data_disable")));
                table_select.setDateStart(cursor.getString(cursor.getColumnIndex("data_start")));
                table_select.setDataEnd(cursor.getString(cursor.getColumnIndex("data_end")));
                table_select.setClosed(cursor.getInt(cursor.getColumnIndex("closed")));
                table_select.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                table_select.setLogo_ball(cursor.getString(cursor.getColumnIndex("logo_ball")));
                table_select.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                table_select.setContact_text(cursor.getString(cursor.getColumnIndex("contact_text")));
                table_select.setMap_points(cursor.getString(cursor.getColumnIndex("map_points")));
                table_select.setPermsMeeting(cursor.getInt(cursor.getColumnIndex("perms_meeting")));
                table_select.setPermsPolls(cursor.getInt(cursor.getColumnIndex("perms_polls")));
                table_select.setPermsQA(cursor.getInt(cursor.getColumnIndex("perms_qa")));
                table_select.setPermsAgenda(cursor.getInt(cursor.getColumnIndex("perms_agenda")));
                table_select.setPermsBoards(cursor.getInt(cursor.getColumnIndex("perms_boards")));
                table_select.setPermsMessages(cursor.getInt(cursor.getColumnIndex("perms_messages")));
                table_select.setPermsSponsors(cursor.getInt(cursor.getColumnIndex("perms_sponsors")));
                table_select.setPermsSpeakers(cursor.getInt(cursor.getColumnIndex("perms_speakers")));
                table_select.setPermsMapExhibitor(cursor.getInt(cursor.getColumnIndex("perms_map_exhibitor")));
                table_select.setPermsListExhibitor(cursor.getInt(cursor.getColumnIndex("perms_list_exhibitor")));
                table_select.setPermsGallery(cursor.getInt(cursor.getColumnIndex("perms_gallery")));
                table_select.setPermsDocuments(cursor.getInt(cursor.getColumnIndex("perms_documents")));
                table_select.setPermsSurveys(cursor.getInt(cursor.getColumnIndex("perms_surveys")));
                table_select.setPermsContact(cursor.getInt(cursor.getColumnIndex("perms_contact")));
                table_select.setPermsNetwork(cursor.getInt(cursor.getColumnIndex("perms_network")));
                table_select.setPermsAgendaRating(cursor.getInt(cursor.getColumnIndex("perms_agenda_rating")));
                table_select.setPermsNotis(cursor.getInt(cursor.getColumnIndex("perms_notis")));
                table_select.setPermsCompanies(cursor.getInt(cursor.getColumnIndex("perms_companies")));
                table_select.setPermsDelegates(cursor.getInt(cursor.getColumnIndex("perms_delegates")));
                table_select.setPermsHome(cursor.getInt(cursor.getColumnIndex("perms_home")));
                table_select.setJoin_mode(cursor.getInt(cursor.getColumnIndex("join_mode")));
                table_select.setUrlLinkedin(cursor.getString(cursor.getColumnIndex("url_linkedin")));
                table_select.setAccessCode(cursor.getString(cursor.getColumnIndex("access_code")));
                table_select.setPermsAccessCode(cursor.getInt(cursor.getColumnIndex("perms_access_code")));

                table_select.setUrlTwitter(cursor.getString(cursor.getColumnIndex("url_twitter")));
                // The column is named url_intagram here and in insert. This name has to match the
                // table for the Instagram URL to load.
                table_select.setUrlInstagram(cursor.getString(cursor.getColumnIndex("url_intagram")));
                table_select.setUrlFacebook(cursor.getString(cursor.getColumnIndex("url_facebook")));
                table_select.setUrlPeriscope(cursor.getString(cursor.getColumnIndex("url_periscope")));
                table_select.setUrlYoutube(cursor.getString(cursor.getColumnIndex("url_youtube")));

                table_select.setPermsTwitter(cursor.getInt(cursor.getColumnIndex("perms_twitter")));
                table_select.setPermsInstagram(cursor.getInt(cursor.getColumnIndex("perms_instagram")));
                table_select.setPermsFacebook(cursor.getInt(cursor.getColumnIndex("perms_facebook")));
                table_select.setPermsPeriscope(cursor.getInt(cursor.getColumnIndex("perms_periscope")));
                // In the same way, perms_yotube is the column that feeds the YouTube flag,
                // matching the name used in insert.
                table_select.setPermsYoutube(cursor.getInt(cursor.getColumnIndex("perms_yotube")));

                table_list_model.add(table_select);
            } while (cursor.moveToNext());
        }

        // Closing after the loop releases the cursor. The list already holds the values read from
        // it, so the list stays usable afterwards.
        cursor.close();
        return table_list_model;
    }


    /**
     * Writes one Meetmap as a new row, storing the object's own id in the id column. Returns false
     * only when getWritableDatabase yields null, and in that case nothing is written.
     */
    @Override
    public boolean insert(Meetmap meetmap, EventDatabase eventDatabase) {

        boolean state = false;

        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();

            // ContentValues is keyed by column name, so the put order below does not need to
            // follow the order used in select. A column left out here would get its table default,
            // or NULL if it has none.
            ContentValues values = new ContentValues();

            // Storing the model's id keeps the row under the same id that selectMeetmapById
            // queries for. For example, an event with id 7 is found again by selectMeetmapById(db,
            // 7).
            values.put("id", meetmap.getId());
            values.put("joined", meetmap.getJoined());
            values.put("title", meetmap.getTitle());
            values.put("subtitle", meetmap.getSubtitle());
            values.put("description", meetmap.getDescription());
            values.put("event_code", meetmap.getEventCode());
            values.put("web", meetmap.getWeb());
            values.put("location", meetmap.getLocation());
            values.put("city", meetmap.getCity());
            values.put("address", meetmap.getAddress());
            values.put("color", meetmap.getColor());
            values.put("data_disable", meetmap.getDateDisabled());
            values.put("data_start", meetmap.getDateStart());
            values.put("data_end", meetmap.getDataEnd());
            values.put("closed", meetmap.getClosed());
            values.put("logo", meetmap.getLogo());
            values.put("background", meetmap.getBackground());
            values.put("logo_ball", meetmap.getLogo_ball());
            values.put("contact_text", meetmap.getContact_text());

            values.put("perms_access_code", meetmap.getPermsAccessCode());
            values.put("access_code", meetmap.getAccessCode());

            values.put("perms_meeting", meetmap.getPermsMeeting());
            values.put("perms_polls", meetmap.getPermsPolls());
            values.put("perms_qa", meetmap.getPermsQA());
            values.put("perms_agenda", meetmap.getPermsAgenda());
            values.put("perms_boards", meetmap.getPermsBoards());
            values.put("perms_messages", meetmap.getPermsMessages());
            values.put("perms_sponsors", meetmap.getPermsSponsors());
            values.put("perms_speakers", meetmap.getPermsSpeakers());
            values.put("perms_gallery", meetmap.getPermsGallery());
            values.put("perms_list_exhibitor", meetmap.getPermsListExhibitor());
            values.put("perms_map_exhibitor", meetmap.getPermsMapExhibitor());
            values.put("perms_surveys", meetmap.getPermsSurveys());
            values.put("perms_documents", meetmap.getPermsDocuments());

            values.put("perms_contact", meetmap.getPermsContact());
            values.put("perms_network", meetmap.getPermsNetwork());
            values.put("perms_agenda_rating", meetmap.getPermsAgendaRating());
            values.put("perms_notis", meetmap.getPermsNotis());
            values.put("perms_companies", meetmap.getPermsCompanies());
            values.put("perms_delegates", meetmap.getPermsDelegates());
            values.put("perms_home", meetmap.getPermsHome());

            values.put("join_mode", meetmap.getJoin_mode());
            values.put("map_points", meetmap.getMap_points());

            values.put("url_linkedin", meetmap.getUrlLinkedin());
            values.put("url_twitter", meetmap.getUrlTwitter());
            // url_intagram here and perms_yotube below use the same column names as the read
            // methods. Changing the name on one side alone would break the round trip for those
            // fields.
            values.put("url_intagram", meetmap.getUrlInstagram());
            values.put("url_facebook", meetmap.getUrlFacebook());
            values.put("url_periscope", meetmap.getUrlPeriscope());
            values.put("url_youtube", meetmap.getUrlYoutube());

            values.put("perms_twitter", meetmap.getPermsTwitter());
            values.put("perms_instagram", meetmap.getPermsInstagram());
            values.put("perms_facebook", meetmap.getPermsFacebook());
            values.put("perms_periscope", meetmap.getPermsPeriscope());
            values.put("perms_yotube", meetmap.getPermsYoutube());

            // Passing null as nullColumnHack is allowed because values is never empty here. The
            // row id that db.insert returns is not read, and it is -1 when the insert fails. So
            // the true set on the next line means only that the insert was attempted.
            db.insert("Meetmap", null, values);

            state = true;
        }
        return state;
    }

    /**
     * Removes every row of the table, since the statement has no WHERE clause; the table itself
     * stays. Returns true once the statement has run, and false only when getWritableDatabase
     * yields null.
     */
    @Override
    public boolean delete(EventDatabase eventDatabase) {

        boolean state = false;

        if (eventDatabase.getWritableDatabase() != null) {
            String DELETE_FROM_USER = "DELETE FROM Meetmap";
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            // execSQL is used because the statement returns no rows. A failure shows up as an
            // SQLException thrown from execSQL, not as a false return.
            db.execSQL(DELETE_FROM_USER);
            state = true;
        }
        return state;
    }


    // ------------------------------- Metodos propios -------------------------------------- //

    /**
     * Metodo que nos devuelve la informacion sobre el evento escogido, a traves del identificador
     * del mismo
     * @param eventDatabase, la base de datos de la aplicacion
     * @param idEvent, identificador del evento escogido
     * @return el evento encontrado, o un Meetmap vacio si no existe
     */
    public Meetmap selectMeetmapById(EventDatabase eventDatabase, int idEvent) {
        // Unlike select, this method creates one Meetmap before the query and fills it from each
        // matching row. With no match the caller gets that blank object, and with several matches
        // the last row read wins.
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // The id is joined into the SQL text as a plain number. For example, idEvent 7 gives
        // SELECT * FROM Meetmap WHERE id = 7.
        String selectQuery = "SELECT * FROM Meetmap WHERE id = " + idEvent;
        Meetmap table_select = new Meetmap();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // Uses the same column-to-field mapping as select, including url_intagram and
                // perms_yotube. The two blocks must be kept in step whenever the table changes.
                table_select.setId(cursor.getInt(cursor.getColumnIndex("id")));
                table_select.setJoined(cursor.getInt(cursor.getColumnIndex("joined")));
                table_select.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                table_select.setSubtitle(cursor.getString(cursor.getColumnIndex("subtitle")));
                table_select.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                table_select.setEventCode(cursor.getString(cursor.getColumnIndex("event_code")));
                table_select.setWeb(cursor.getString(cursor.getColumnIndex("web")));
                table_select.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                table_select.setCity(cursor.getString(cursor.getColumnIndex("city")));
                table_select.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                table_select.setColor(cursor.getString(cursor.getColumnIndex("color")));
                table_select.setDateDisabled(cursor.getInt(cursor.getColumnIndex("data_disable")));
                table_select.setDateStart(cursor.getString(cursor.getColumnIndex("data_start")));
                table_select.setDataEnd(cursor.getString(cursor.getColumnIndex("data_end")));
                table_select.setClosed(cursor.getInt(cursor.getColumnIndex("closed")));
                table_select.setLogo(cursor.getString(cursor.getColumnIndex("logo")));
                table_select.setLogo_ball(cursor.getString(cursor.getColumnIndex("logo_ball")));
                table_select.setBackground(cursor.getString(cursor.getColumnIndex("background")));
                table_select.setContact_text(cursor.getString(cursor.getColumnIndex("contact_text")));
                table_select.setMap_points(cursor.getString(cursor.getColumnIndex("map_points")));
                table_select.setPermsMeeting(cursor.getInt(cursor.getColumnIndex("perms_meeting")));
                table_select.setPermsPolls(cursor.getInt(cursor.getColumnIndex("perms_polls")));
                table_select.setPermsQA(cursor.getInt(cursor.getColumnIndex("perms_qa")));
                table_select.setPermsAgenda(cursor.getInt(cursor.getColumnIndex("perms_agenda")));
                table_select.setPermsBoards(cursor.getInt(cursor.getColumnIndex("perms_boards")));
                table_select.setPermsMessages(cursor.getInt(cursor.getColumnIndex("perms_messages")));
                table_select.setPermsSponsors(cursor.getInt(cursor.getColumnIndex("perms_sponsors")));
                table_select.setPermsSpeakers(cursor.getInt(cursor.getColumnIndex("perms_speakers")));
                table_select.setPermsMapExhibitor(cursor.getInt(cursor.getColumnIndex("perms_map_exhibitor")));
                table_select.setPermsListExhibitor(cursor.getInt(cursor.getColumnIndex("perms_list_exhibitor")));
                table_select.setPermsGallery(cursor.getInt(cursor.getColumnIndex("perms_gallery")));
                table_select.setPermsDocuments(cursor.getInt(cursor.getColumnIndex("perms_documents")));
                table_select.setPermsSurveys(cursor.getInt(cursor.getColumnIndex("perms_surveys")));
                table_select.setPermsContact(cursor.getInt(cursor.getColumnIndex("perms_contact")));
                table_select.setPermsNetwork(cursor.getInt(cursor.getColumnIndex("perms_network")));
                table_select.setPermsAgendaRating(cursor.getInt(cursor.getColumnIndex("perms_agenda_rating")));
                table_select.setPermsNotis(cursor.getInt(cursor.getColumnIndex("perms_notis")));
                table_select.setPermsCompanies(cursor.getInt(cursor.getColumnIndex("perms_companies")));
                table_select.setPermsDelegates(cursor.getInt(cursor.getColumnIndex("perms_delegates")));
                // url_linkedin is read before perms_home here, unlike in select. Since each column
                // is looked up by name, the order has no effect.
                table_select.setUrlLinkedin(cursor.getString(cursor.getColumnIndex("url_linkedin")));
                table_select.setPermsHome(cursor.getInt(cursor.getColumnIndex("perms_home")));
                table_select.setJoin_mode(cursor.getInt(cursor.getColumnIndex("join_mode")));
                table_select.setAccessCode(cursor.getString(cursor.getColumnIndex("access_code")));
                table_select.setPermsAccessCode(cursor.getInt(cursor.getColumnIndex("perms_access_code")));

                table_select.setUrlTwitter(cursor.getString(cursor.getColumnIndex("url_twitter")));
                table_select.setUrlInstagram(cursor.getString(cursor.getColumnIndex("url_intagram")));
                table_select.setUrlFacebook(cursor.getString(cursor.getColumnIndex("url_facebook")));
                table_select.setUrlPeriscope(cursor.getString(cursor.getColumnIndex("url_periscope")));
                table_select.setUrlYoutube(cursor.getString(cursor.getColumnIndex("url_youtube")));

                table_select.setPermsTwitter(cursor.getInt(cursor.getColumnIndex("perms_twitter")));
                table_select.setPermsInstagram(cursor.getInt(cursor.getColumnIndex("perms_instagram")));
                table_select.setPermsFacebook(cursor.getInt(cursor.getColumnIndex("perms_facebook")));
                table_select.setPermsPeriscope(cursor.getInt(cursor.getColumnIndex("perms_periscope")));
                table_select.setPermsYoutube(cursor.getInt(cursor.getColumnIndex("perms_yotube")));
            } while (cursor.moveToNext());
        }
        // Both the found and the not-found paths reach this line, so the cursor is closed in
        // either case.
        cursor.close();
        return table_select;
    }
}
