package com.elverel.domain;

/**
 * Where the last page ended on one sort field: the value of that field on the page's last item
 * (its lower bound for the next page) and the direction of the sort. Written into page tokens as
 * JSON, so it keeps public fields and a no-argument constructor.
 */
public class LastEntityCursor {
    public String field;
    public String lowerBound;
    public boolean ascending;

    public LastEntityCursor() {
    }

    public LastEntityCursor(String field, String lowerBound, boolean ascending) {
        this.field = field;
        this.lowerBound = lowerBound;
        this.ascending = ascending;
    }
}
