/*
 * Orders notifications by date in reverse: arguments are swapped in compareTo, so the larger date
 * sorts first.
 */
package com.norralix.aiww2017.model.Sort;

import com.norralix.aiww2017.model.Notification;

import java.util.Comparator;

public class SortNotifications implements Comparator<Notification> {
    @Override
    public int compare(Notification m1, Notification m2) {
        return m2.getDate().compareTo(m1.getDate());
    }
}
