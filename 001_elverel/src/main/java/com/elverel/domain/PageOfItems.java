/*
 * Holds one page of a paged listing: the items on it, the total count of the listing, and whether
 * more items follow this page.
 */
package com.elverel.domain;

import java.util.ArrayList;
import java.util.List;

public class PageOfItems<T> {
    public List<T> itemsInPage;
    /**
     * A boxed Integer, so it may be null; empty() sets it to 0.
     */
    public Integer totalCount;
    public boolean moreItems;

    public PageOfItems() {
    }

    public PageOfItems(List<T> itemsInPage, Integer totalCount, boolean moreItems) {
        this.itemsInPage = itemsInPage;
        this.totalCount = totalCount;
        this.moreItems = moreItems;
    }

    /**
     * A page without items, of a listing that has none.
     */
    public static <T> PageOfItems<T> empty() {
        return new PageOfItems<>(new ArrayList<>(), 0, false);
    }
}
