package com.norralix.aiww2017.model.Sort;

import com.norralix.aiww2017.model.Meeting;

import java.util.Comparator;

/**
 * Orders meetings by date, then by start time, earliest first.
 */
public class SortMeetings implements Comparator<Meeting> {
    @Override
    public int compare(Meeting m1, Meeting m2) {
        // A plain string comparison, right only while dates are "yyyy-MM-dd" and times
        // zero-padded; a null date or start time throws NullPointerException.
        int byDate = m1.getDate().compareTo(m2.getDate());
        return byDate != 0 ? byDate : m1.getTime_start().compareTo(m2.getTime_start());
    }
}
