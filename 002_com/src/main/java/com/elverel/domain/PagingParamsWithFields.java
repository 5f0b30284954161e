package com.elverel.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging by position in the sort order rather than by page number: the next page holds at most
 * maxItems items that come after the cursors, one cursor per sort field. Written into page tokens
 * as JSON, so it keeps public fields and a no-argument constructor.
 */
public class PagingParamsWithFields {
    public List<LastEntityCursor> lastEntityCursor;
    public Integer maxItems;

    public PagingParamsWithFields() {
        this(new ArrayList<>(), null);
    }

    public PagingParamsWithFields(List<LastEntityCursor> lastEntityCursor, Integer maxItems) {
        this.lastEntityCursor = lastEntityCursor;
        this.maxItems = maxItems;
    }
}
