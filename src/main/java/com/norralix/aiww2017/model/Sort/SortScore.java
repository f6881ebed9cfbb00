/*
 * Orders attendees by score, highest first, because o1's score is subtracted from o2's score.
 */
package com.norralix.aiww2017.model.Sort;

import com.norralix.aiww2017.model.Attendee;

import java.util.Comparator;

public class SortScore implements Comparator<Attendee> {
    @Override
    public int compare(Attendee o1, Attendee o2) {
        return o2.getScore() - o1.getScore();
    }
}
