/*
 * Saves and reads chat messages in the messages SQLite table, mapping each row to a Message with
 * its id, chat_to, sender, text, date, readed flag and utc value. select returns all stored
 * messages, and selectMessages returns only those whose chat_to equals a given user id. insert
 * adds one row and delete clears the table. Both read methods build each Message in the same way,
 * so a column change must be made in select, selectMessages and insert alike. No state is kept
 * between calls.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Message;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * Realize la implementacion de la interfaz GenericDAO, de esta forma, realizamos las operaciones
 * de inserción, delete y select sobre la base de datos para las operaciones de mensajes del evento.
 */

public class MessagesDAOImplem implements GenericDAO<Message> {

    /**
     * Returns every stored message from all chats. An empty table gives an empty list, because
     * moveToFirst then returns false and the loop is skipped.
     */
    @Override
    public ArrayList<Message> select(EventDatabase eventDatabase) {
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        String selectQuery = "SELECT * FROM messages";
        ArrayList<Message> table_list_model = new ArrayList<>();

        Message table_select;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int chat_to = cursor.getInt(cursor.getColumnIndex("chat_to"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                // The message column holds the text, which is passed to setMessage.
                String text = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                // date is read as a string and utc as an int. The code does not combine or convert
                // the two values.
                int utc = cursor.getInt(cursor.getColumnIndex("utc"));

                // Each row gets a new Message, so every list entry keeps its own values.
                table_select = new Message();
                table_select.setId(id);
                table_select.setChat_to(chat_to);
                table_select.setSender(sender);
                table_select.setMessage(text);
                table_select.setDate(date);
                table_select.setReaded(readed);
                table_select.setUtc(utc);

                table_list_model.add(table_select);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return table_list_model;
    }

    /**
     * Adds one message, using the id taken from the model. Returns false only when
     * getWritableDatabase yields null. Otherwise it returns true whether or not db.insert stored
     * the row, because the returned row id is not read.
     */
    @Override
    public boolean insert(Message message, EventDatabase eventDatabase) {
        boolean state = false;

        if (eventDatabase.getWritableDatabase() != null) {
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("id", message.getId());
            values.put("chat_to", message.getChat_to());
            values.put("sender", message.getSender());
            values.put("message", message.getMessage());
            values.put("date", message.getDate());
            values.put("readed", message.getReaded());
            values.put("utc", message.getUtc());

            db.insert("messages", null, values);

            state = true;
        }
        return state;
    }

    @Override
    public boolean delete(EventDatabase eventDatabase) {
        boolean state = false;

        if (eventDatabase.getWritableDatabase() != null) {
            // Empties the messages table for all chats at once. This class has no delete for a
            // single user's messages.
            String DELETE_FROM_USER = "DELETE FROM messages";
            SQLiteDatabase db = eventDatabase.getWritableDatabase();
            db.execSQL(DELETE_FROM_USER);
            state = true;
        }
        return state;
    }

    // ------------------------------- Metodos propios -------------------------------------- //

    /**
     * Metodo que nos devuelve los mensajes de un usuario del evento, por su identificador
     * @param eventDatabase la base de datos de la aplicacion
     * @param idUser identificador del usuario del chat
     * @return la lista de mensajes del chat con ese usuario
     */
    public ArrayList<Message> selectMessages(EventDatabase eventDatabase, int idUser) {
        // Reads only the rows whose chat_to equals idUser. A user with no stored messages gets an
        // empty list rather than null.
        SQLiteDatabase db = eventDatabase.getReadableDatabase();
        // For example, idUser 12 builds SELECT * FROM messages WHERE chat_to = 12. There is no
        // ORDER BY, so the list follows the order in which SQLite returns the rows; no sorting by
        // date or utc is done here.
        String selectQuery = "SELECT * FROM messages WHERE chat_to = " + idUser;
        ArrayList<Message> messages_list = new ArrayList<>();

        Message table_select;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int chat_to = cursor.getInt(cursor.getColumnIndex("chat_to"));
                String sender = cursor.getString(cursor.getColumnIndex("sender"));
                String text = cursor.getString(cursor.getColumnIndex("message"));
                String date = cursor.getString(cursor.getColumnIndex("date"));
                int readed = cursor.getInt(cursor.getColumnIndex("readed"));
                int utc = cursor.getInt(cursor.getColumnIndex("utc"));

                // As in select, a new Message is created for each row so that list entries do not
                // share one object.
                table_select = new Message();
                table_select.setId(id);
                table_select.setChat_to(chat_to);
                table_select.setSender(sender);
                table_select.setMessage(text);
                table_select.setDate(date);
                table_select.setReaded(readed);
                table_select.setUtc(utc);

                messages_list.add(table_select);
            } while (cursor.moveToNext());
        }

        // Closing the cursor releases it after all matching rows have been copied into
        // messages_list.
        cursor.close();
        return messages_list;
    }
}
