/*
 * Orders strings alphabetically ignoring case, so "apple" sorts before "Banana" and "APPLE" ties
 * "apple".
 */
package com.norralix.aiww2017.model.Sort;

import java.util.Comparator;

public class SortStrings implements Comparator<String> {
    @Override
    public int compare(String m1, String m2) {
        return m1.compareToIgnoreCase(m2);
    }
}
