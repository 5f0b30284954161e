package com.vallalor.contentexploration.client;

/**
 * The search terms of a browse, if any.
 */
public final class ContentSearch {

    private static final ContentSearch UNSPECIFIED = new ContentSearch(null);

    private final String m_query;

    private ContentSearch(String query) {
        m_query = query;
    }

    /** No search terms: every content that passes the filter. */
    public static ContentSearch unspecified() {
        return UNSPECIFIED;
    }

    /** The given search terms. */
    public static ContentSearch of(String query) {
        return new ContentSearch(query);
    }

    public boolean isSpecified() {
        return m_query != null && !m_query.trim().isEmpty();
    }

    public String getQuery() {
        return m_query;
    }
}
