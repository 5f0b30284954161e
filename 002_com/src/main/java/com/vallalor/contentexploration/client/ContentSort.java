package com.vallalor.contentexploration.client;

import java.util.ArrayList;
import java.util.List;

/**
 * The order of the results of a browse: fields, each ascending or descending, written as
 * {@code field asc,other desc}.
 */
public final class ContentSort {

    private static final ContentSort UNSPECIFIED = new ContentSort(new ArrayList<>());

    private final List<String> m_clauses;

    private ContentSort(List<String> clauses) {
        m_clauses = clauses;
    }

    /** No order: the service's relevance order. */
    public static ContentSort unspecified() {
        return UNSPECIFIED;
    }

    /** The order as the service takes it; empty for no order. */
    public String toQueryString() {
        return String.join(",", m_clauses);
    }

    public static class Builder {
        private final List<String> m_clauses = new ArrayList<>();

        public Builder withField(String field, boolean ascending) {
            m_clauses.add(field + (ascending ? " asc" : " desc"));
            return this;
        }

        public ContentSort build() {
            return new ContentSort(new ArrayList<>(m_clauses));
        }
    }
}
