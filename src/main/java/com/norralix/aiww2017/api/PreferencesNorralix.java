/*
 * Keeps the app's small persistent settings in one private SharedPreferences file: a token, event
 * and user ids, a theme color, state flags, a message and three unread counters. Every getter and
 * setter opens that file through getSettings, so a value written by any setter is seen by any
 * later getter anywhere in the app. Setters use apply, which updates the in-memory copy at once
 * and writes to disk in the background. Getters return a default (0, an empty string or null) when
 * the key was never written.
 */
package com.norralix.aiww2017.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;

public class PreferencesNorralix {

	private static String KEY_TOKEN = "token";
	private static String KEY_ID_EVENT = "id_event";
	private static String KEY_ID = "id";
	private static String KEY_JOINED = "joined";

	private static String KEY_FIRST_TIME = "first_time";
	private static String KEY_STATE = "state";
	private static String KEY_APP_COLOR = "app_color";
	private static String KEY_MESSAGE = "message";

	private static String KEY_TOTAL_NO_READ = "total_no_read";
	private static String NOTIS_NO_READ = "notis_no_read";
	private static String BOARD_NO_READ = "board_no_read";
	private static String MEETS_PENDING = "meetings";


	/**
	 * All accessors go through here, so changing the file name would leave every value already
	 * saved under the old name unreachable.
	 */
	private static SharedPreferences getSettings(Context ctx) {

		String SHARED_PREFS_FILE = "HMPrefs";
		return ctx.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
	}

	public static String getToken(Context ctx) {
		return getSettings(ctx).getString(KEY_TOKEN, "");
	}

	public static void setToken(Context ctx, String token) {
		Editor editor = getSettings(ctx).edit();
		editor.putString(KEY_TOKEN, token);
		editor.apply();
	}

	public static int getIdEvent(Context ctx) {
		return getSettings(ctx).getInt(KEY_ID_EVENT, 0);
	}

	public static void setIdEvent(int id, Context ctx) {
		Editor editor = getSettings(ctx).edit();
		editor.putInt(KEY_ID_EVENT, id);
		editor.apply();
	}

	public static String getColorString(Context ctx) {
		return getSettings(ctx).getString(KEY_APP_COLOR, null);
	}

	/**
	 * Reads the stored hex digits, prefixes "#" and parses them; a stored "ff0000" gives opaque
	 * red. When nothing is stored the text becomes "#null", parseColor throws, and the fixed
	 * fallback color is returned instead, so callers always get a usable color int.
	 */
	public static int getColor(Context ctx) {
		int color;
		try {
			color = Color.parseColor("#"+getSettings(ctx).getString(KEY_APP_COLOR, null));
		} catch (Exception e) {
			color = Color.parseColor("#3b8bec");
		}
		return color;
	}

	public static void setAppColor(String color, Context ctx) {
		Editor editor = getSettings(ctx).edit();
		editor.putString(KEY_APP_COLOR, color);
		editor.apply();
	}

	/**
	 * The id is saved as text, so this returns the decimal string written by setId (42 becomes
	 * "42"), or null if it was never set.
	 */
	public static String getId(Context ctx) {
		return getSettings(ctx).getString(KEY_ID, null);
	}

	public static void setId(int id, Context ctx) {
		Editor editor = getSettings(ctx).edit();
		editor.putString(KEY_ID, String.valueOf(id));
		editor.apply();
	}


	public static int getFirstTime(Context ctx) {
		return getSettings(ctx).getInt(KEY_FIRST_TIME, 0);
	}

	public static void setFirstTime(int first, Context ctx) {
		Editor editor = getSettings(ctx).edit();
		editor.putInt(KEY_FIRST_TIME, first);
		editor.apply();
	}

	public static int getState(Context ctx) {
		return getSettings(ctx).getInt(KEY_STATE, 0);
	}

	public static void setState(int state, Context ctx) {
		Editor editor = getSettings(ctx).edit();
		editor.putInt(KEY_STATE, state);
		editor.apply();
	}

	public static void setMessage(String message, Context ctx) {
		Editor editor = getSettings(ctx).edit();
		editor.putString(KEY_MESSAGE, message);
		editor.apply();
	}


	/**
	 * Sums the three unread counters, each defaulting to 0; with 3 notices, 0 board items and 2
	 * pending meetings it returns 5.
	 */
	public static int getTotalNoRead(Context ctx) {
		return getNotisNoRead(ctx) + getBoardsNoRead(ctx) + getMeetsPending(ctx);
	}

	public static int getNotisNoRead(Context ctx) {
		return getSettings(ctx).getInt(NOTIS_NO_READ, 0);
	}

	public static void setNotisNoRead(Context ctx, int cant) {
		Editor editor = getSettings(ctx).edit();
		editor.putInt(NOTIS_NO_READ, cant);
		editor.apply();
	}

	public static int getBoardsNoRead(Context ctx) {
		return getSettings(ctx).getInt(BOARD_NO_READ, 0);
	}

	public static void setBoardsNoRead(Context ctx, int cant) {
		Editor editor = getSettings(ctx).edit();
		editor.putInt(BOARD_NO_READ, cant);
		editor.apply();
	}

	public static int getMeetsPending(Context ctx) {
		return getSettings(ctx).getInt(MEETS_PENDING, 0);
	}

	public static void setMeetsPending(Context ctx, int cant) {
		Editor editor = getSettings(ctx).edit();
		editor.putInt(MEETS_PENDING, cant);
		editor.apply();
	}

}
