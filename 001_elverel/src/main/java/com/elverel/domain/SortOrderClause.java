/*
 * One sort key of a listing: a field short name and its direction.
 */
package com.elverel.domain;

public class SortOrderClause {
    public String fieldShortName;
    public boolean ascending;

    public SortOrderClause(String field, boolean ascending) {
        this.fieldShortName = field;
        this.ascending = ascending;
    }
}
