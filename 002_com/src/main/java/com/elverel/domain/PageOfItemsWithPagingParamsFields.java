package com.elverel.domain;

import java.util.List;

/**
 * A page of items paged by sort-field cursors, with the paging parameters that ask for the next
 * page (null when there is none).
 */
public class PageOfItemsWithPagingParamsFields<T> extends PageOfItems<T> {
    public PagingParamsWithFields pagingParamsWithFields;

    public PageOfItemsWithPagingParamsFields() {
    }

    public PageOfItemsWithPagingParamsFields(List<T> itemsInPage, Integer totalCount, boolean moreItems,
                                             PagingParamsWithFields pagingParamsWithFields) {
        super(itemsInPage, totalCount, moreItems);
        this.pagingParamsWithFields = pagingParamsWithFields;
    }
}
