package com.norralix.aiww2017.api;

import android.content.Context;

import com.norralix.aiww2017.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers for the dates the server sends.
 */
public class ParseLocalTime {
    /**
     * Both the server time and the returned local time use this format.
     */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    // Calendar.DAY_OF_WEEK starts at Sunday (1)
    private static final int[] DAYS = {R.string.domingo, R.string.lunes, R.string.martes,
            R.string.miercoles, R.string.jueves, R.string.viernes, R.string.sabado};

    /**
     * Weekday name of a "yyyy-MM-dd" date, e.g. "2017-09-20" gives the Wednesday string.
     */
    public static String parseDateAgenda(String date, Context context) {
        String[] spliteDate = date.split("-");
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, so "2017-09-20" sets month 8; fewer than three pieces or a
        // non-number throws.
        c.set(Integer.parseInt(spliteDate[0]), Integer.parseInt(spliteDate[1]) - 1, Integer.parseInt(spliteDate[2]));
        // DAY_OF_WEEK runs 1 to 7, so subtracting 1 indexes DAYS at 0 to 6.
        return context.getResources().getString(DAYS[c.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    /**
     * Turns a server "yyyy-MM-dd HH:mm:ss" time, which is in UTC, into the same format in the
     * device's time zone. Text in any other format is returned as it is.
     */
    public static String parseDateTime(String date) {
        // Formats are built per call because SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII.
        SimpleDateFormat serverFormat = new SimpleDateFormat(DATE_TIME, Locale.US);
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat localFormat = new SimpleDateFormat(DATE_TIME, Locale.US);
        try {
            // With the device at UTC+2, "2017-05-03 14:07:59" gives "2017-05-03 16:07:59"; extra
            // text after the seconds is ignored.
            return localFormat.format(serverFormat.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
