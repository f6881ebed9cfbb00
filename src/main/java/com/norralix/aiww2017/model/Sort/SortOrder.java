/*
 * Orders attendees by order value, largest first: o1=5, o2=2 gives -3, so o1 leads.
 */
package com.norralix.aiww2017.model.Sort;

import com.norralix.aiww2017.model.Attendee;

import java.util.Comparator;

public class SortOrder implements Comparator<Attendee> {
    @Override
    public int compare(Attendee o1, Attendee o2) {
        return o2.getOrder() - o1.getOrder();
    }
}
