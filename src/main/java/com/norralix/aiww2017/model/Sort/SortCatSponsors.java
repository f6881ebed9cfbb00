/*
 * Orders sponsor categories by their sort number, ascending, so the lowest number comes first.
 */
package com.norralix.aiww2017.model.Sort;

import com.norralix.aiww2017.model.CatSponsor;

import java.util.Comparator;

public class SortCatSponsors implements Comparator<CatSponsor> {
    @Override
    public int compare(CatSponsor o1, CatSponsor o2) {
        return o1.getSort() - o2.getSort();
    }
}
