/*
 * Maps rows of the SQLite Agenda table to Agenda objects and back, using the EventDatabase helper
 * for readable and writable connections. select and selectAgenda read every column into a model,
 * while insert and updateAgenda write the same nineteen columns from the model's getters, so a
 * saved session reads back field for field. updateRate touches only the three rating columns of
 * one row, and delete empties the whole table. The write methods return false only when
 * getWritableDatabase returns null.
 */
package com.norralix.aiww2017.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norralix.aiww2017.model.Agenda;
import com.norralix.aiww2017.sqlite.EventDatabase;

import java.util.ArrayList;

public class AgendaDAOImplem implements GenericDAO<Agenda> {
	@Override
	public ArrayList<Agenda> select(EventDatabase eventDatabase) {
		// Reads every row with no filter or ordering, so the list follows SQLite's scan order; an
		// empty table gives an empty list rather than null.
		SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();
		String selectQueryById = "SELECT * FROM Agenda";
		ArrayList<Agenda> agendaArrayList = new ArrayList<>();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQueryById, null);
		if (cursor.moveToFirst()) {
			do {
				Agenda agenda = new Agenda();
				// Each column is looked up by name, so these strings must match the Agenda table's
				// column names exactly; insert and updateAgenda use the same names when writing.
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int id_event = cursor.getInt(cursor.getColumnIndex("id_event"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				String location = cursor.getString(cursor.getColumnIndex("location"));
				String speakers = cursor.getString(cursor.getColumnIndex("speakers"));
				String date = cursor.getString(cursor.getColumnIndex("date"));
				String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
				String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
				int my = cursor.getInt(cursor.getColumnIndex("my"));
				String categories = cursor.getString(cursor.getColumnIndex("categories"));
				// rated is read as a float, so a fractional value survives the round trip, while
				// my_rated comes back as an int.
				float rated = cursor.getFloat(cursor.getColumnIndex("rated"));
				int times_rated = cursor.getInt(cursor.getColumnIndex("times_rated"));
				int my_rated = cursor.getInt(cursor.getColumnIndex("my_rated"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String list_speakers = cursor.getString(cursor.getColumnIndex("list_speakers"));
				int limited = cursor.getInt(cursor.getColumnIndex("limited"));
				int capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
				int assistants = cursor.getInt(cursor.getColumnIndex("assistants"));

				agenda.setId(id);
				agenda.setId_event(id_event);
				agenda.setName(name);
				agenda.setDesc(desc);
				agenda.setLocation(location);
				agenda.setSpeakers(speakers);
				agenda.setDate(date);
				agenda.setTime_start(time_start);
				agenda.setTime_end(time_end);
				agenda.setMy(my);
				agenda.setCategories(categories);
				agenda.setRated(rated);
				agenda.setTimes_rated(times_rated);
				agenda.setMy_rate(my_rated);
				agenda.setUrl(url);
				agenda.setList_speakers(list_speakers);
				agenda.setLimited(limited);
				agenda.setCapacity(capacity);
				agenda.setAssistants(assistants);

				agendaArrayList.add(agenda);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return agendaArrayList;
	}

	@Override
	public boolean insert(Agenda agenda, EventDatabase eventDatabase) {
		// The returned true reflects only that a writable database was available; the row id
		// returned by SQLiteDatabase.insert is discarded.
		if (eventDatabase.getWritableDatabase() != null) {
			SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
			ContentValues contentValues = new ContentValues();

			contentValues.put("id", agenda.getId());
			contentValues.put("id_event", agenda.getId_event());
			contentValues.put("name", agenda.getName());
			contentValues.put("desc", agenda.getDesc());
			contentValues.put("location", agenda.getLocation());
			contentValues.put("speakers", agenda.getSpeakers());
			contentValues.put("date", agenda.getDate());
			contentValues.put("time_start", agenda.getTime_start());
			contentValues.put("time_end", agenda.getTime_end());
			contentValues.put("my", agenda.getMy());
			contentValues.put("categories", agenda.getCategories());
			contentValues.put("rated", agenda.getRated());
			contentValues.put("times_rated", agenda.getTimes_rated());
			contentValues.put("my_rated", agenda.getMy_rate());
			contentValues.put("url", agenda.getUrl());
			contentValues.put("list_speakers", agenda.getList_speakers());
			contentValues.put("limited", agenda.getLimited());
			contentValues.put("capacity", agenda.getCapacity());
			contentValues.put("assistants", agenda.getAssistants());

			sqLiteDatabase.insert("Agenda", null, contentValues);
			return true;
		}
		return false;
	}

	@Override
	public boolean delete(EventDatabase eventDatabase) {
		if (eventDatabase.getWritableDatabase() != null) {
			// Removes every row of Agenda with no condition; the table itself stays in place.
			String DELETE_FROM_AGENDA = "DELETE FROM Agenda";
			SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
			sqLiteDatabase.execSQL(DELETE_FROM_AGENDA);
			return true;
		}
		return false;
	}

	/**
	 * Rewrites all nineteen columns of the row whose id equals agenda.getId(), so the model must
	 * be fully filled; a null string field stores NULL in that column.
	 */
	public boolean updateAgenda(Agenda agenda, EventDatabase eventDatabase){
		if (eventDatabase.getWritableDatabase() != null) {
			SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", agenda.getId());
			contentValues.put("id_event", agenda.getId_event());
			contentValues.put("name", agenda.getName());
			contentValues.put("desc", agenda.getDesc());
			contentValues.put("location", agenda.getLocation());
			contentValues.put("speakers", agenda.getSpeakers());
			contentValues.put("date", agenda.getDate());
			contentValues.put("time_start", agenda.getTime_start());
			contentValues.put("time_end", agenda.getTime_end());
			contentValues.put("my", agenda.getMy());
			contentValues.put("categories", agenda.getCategories());
			contentValues.put("rated", agenda.getRated());
			contentValues.put("times_rated", agenda.getTimes_rated());
			contentValues.put("my_rated", agenda.getMy_rate());
			contentValues.put("url", agenda.getUrl());
			contentValues.put("list_speakers", agenda.getList_speakers());
			contentValues.put("limited", agenda.getLimited());
			contentValues.put("capacity", agenda.getCapacity());
			contentValues.put("assistants", agenda.getAssistants());

			// Matches the row through a bound argument on id; the id is also written back
			// unchanged. If no row has that id, update changes nothing and the method still
			// returns true.
			String selection = "id= ?";
			String[] selectionArgs = {String.valueOf(agenda.getId())};

			sqLiteDatabase.update("Agenda", contentValues, selection, selectionArgs);

		} else {
			return false;
		}
		return true;
	}

	public boolean updateRate(EventDatabase eventDatabase, Agenda agenda){
		if (eventDatabase.getWritableDatabase() != null) {

			// Values are joined straight into the statement: for rated 4.5, times_rated 2,
			// my_rated 5 and id 7 it becomes "update Agenda set rated = 4.5, times_rated = 2,
			// my_rated = 5 where id = 7". Only these three columns change; the row's other fields
			// stay as stored.
			String setNote = "update Agenda set rated = " + agenda.getRated() + ", " +
					"times_rated = " + agenda.getTimes_rated() + ", my_rated = " +
					agenda.getMy_rate() + " where id = " + agenda.getId();
			SQLiteDatabase sqLiteDatabase = eventDatabase.getWritableDatabase();
			sqLiteDatabase.execSQL(setNote);
		}else {
			return false;
		}
		return true;
	}

	/**
	 * Returns the row with the given id as an Agenda; when none matches, it returns a freshly
	 * constructed Agenda with no setter applied rather than null.
	 */
	public Agenda selectAgenda (EventDatabase eventDatabase, int idAgenda) {
		SQLiteDatabase sqLiteDatabase = eventDatabase.getReadableDatabase();
		String selectQueryById = "SELECT * FROM Agenda WHERE id = " + idAgenda;
		Agenda agenda = new Agenda();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQueryById, null);
		if (cursor.moveToFirst()) {
			// Every row read writes into the same object, so if several rows shared the id the
			// last one read would win.
			do {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				int id_event = cursor.getInt(cursor.getColumnIndex("id_event"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String desc = cursor.getString(cursor.getColumnIndex("desc"));
				String location = cursor.getString(cursor.getColumnIndex("location"));
				String speakers = cursor.getString(cursor.getColumnIndex("speakers"));
				String date = cursor.getString(cursor.getColumnIndex("date"));
				String time_start = cursor.getString(cursor.getColumnIndex("time_start"));
				String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
				int my = cursor.getInt(cursor.getColumnIndex("my"));
				String categories = cursor.getString(cursor.getColumnIndex("categories"));
				float rated = cursor.getFloat(cursor.getColumnIndex("rated"));
				int times_rated = cursor.getInt(cursor.getColumnIndex("times_rated"));
				int my_rated = cursor.getInt(cursor.getColumnIndex("my_rated"));
				String url = cursor.getString(cursor.getColumnIndex("url"));
				String list_speakers = cursor.getString(cursor.getColumnIndex("list_speakers"));
				int limited = cursor.getInt(cursor.getColumnIndex("limited"));
				int capacity = cursor.getInt(cursor.getColumnIndex("capacity"));
				int assistants = cursor.getInt(cursor.getColumnIndex("assistants"));

				agenda.setId(id);
				agenda.setId_event(id_event);
				agenda.setName(name);
				agenda.setDesc(desc);
				agenda.setLocation(location);
				agenda.setSpeakers(speakers);
				agenda.setDate(date);
				agenda.setTime_start(time_start);
				agenda.setTime_end(time_end);
				agenda.setMy(my);
				agenda.setCategories(categories);
				agenda.setRated(rated);
				agenda.setTimes_rated(times_rated);
				agenda.setMy_rate(my_rated);
				agenda.setUrl(url);
				agenda.setList_speakers(list_speakers);
				agenda.setLimited(limited);
				agenda.setCapacity(capacity);
				agenda.setAssistants(assistants);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return agenda;
	}


}
