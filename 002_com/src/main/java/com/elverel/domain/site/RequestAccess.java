package com.elverel.domain.site;

/**
 * Whether users of a site may request access to content. Stored as its id (sites.request_access).
 */
public enum RequestAccess {
    OFF(0),
    ON(1);

    private final int m_id;

    RequestAccess(int id) {
        m_id = id;
    }

    public int getId() {
        return m_id;
    }

    /** The setting of the given id; an unknown id gives OFF. */
    public static RequestAccess getRequestAccessFromId(int id) {
        return id == ON.m_id ? ON : OFF;
    }
}
