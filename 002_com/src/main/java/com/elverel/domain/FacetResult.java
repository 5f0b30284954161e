package com.elverel.domain;

/**
 * One value of a facet and how many items have it, e.g. an owner and the number of items they own.
 */
public class FacetResult {
    private final int m_id;
    private final String m_name;
    private final int m_count;

    public FacetResult(int id, String name, int count) {
        m_id = id;
        m_name = name;
        m_count = count;
    }

    public int getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public int getCount() {
        return m_count;
    }
}
