/*
 * Orders Agenda items ascending by start time, using the start-time value's own compareTo.
 */
package com.norralix.aiww2017.model.Sort;

import com.norralix.aiww2017.model.Agenda;

import java.util.Comparator;

public class SortAgenda implements Comparator<Agenda> {
    @Override
    public int compare(Agenda m1, Agenda m2) {
        return m1.getTime_start().compareTo(m2.getTime_start());
    }
}
