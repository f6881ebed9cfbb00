/*
 * Orders attendees by their getNoRead count, largest first, since o1's count is subtracted from
 * o2's.
 */
package com.norralix.aiww2017.model.Sort;

import com.norralix.aiww2017.model.Attendee;

import java.util.Comparator;

public class SortReadedChats implements Comparator<Attendee> {
    @Override
    public int compare(Attendee o1, Attendee o2) {
        return o2.getNoRead() - o1.getNoRead();
    }
}
