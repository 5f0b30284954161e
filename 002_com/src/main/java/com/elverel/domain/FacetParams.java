package com.elverel.domain;

/**
 * Asks a search for the values of one field and how many items have each. Without a sort or
 * direction the search decides; a limit of 0 or less means no limit.
 */
public class FacetParams {

    public enum ValueSort {
        BY_COUNT,
        BY_VALUE
    }

    public enum ValueSortDirection {
        ASC,
        DESC
    }

    private final String m_fieldName;
    private ValueSort m_sort;
    private ValueSortDirection m_direction;
    private int m_limit;

    public FacetParams(String fieldName) {
        m_fieldName = fieldName;
    }

    public String getFieldName() {
        return m_fieldName;
    }

    public ValueSort getSort() {
        return m_sort;
    }

    public void setSort(ValueSort sort) {
        m_sort = sort;
    }

    public ValueSortDirection getDirection() {
        return m_direction;
    }

    public void setDirection(ValueSortDirection direction) {
        m_direction = direction;
    }

    public int getLimit() {
        return m_limit;
    }

    public void setLimit(int limit) {
        m_limit = limit;
    }
}
