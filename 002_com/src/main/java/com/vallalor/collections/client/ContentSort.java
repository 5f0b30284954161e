package com.vallalor.collections.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The order of the items of a collections query: fields, each ascending or descending, written
 * as {@code field:asc,field:desc}.
 */
public final class ContentSort {

    private static final ContentSort UNSPECIFIED = new ContentSort(Collections.emptyList());

    private final List<String> m_fields;

    private ContentSort(List<String> fields) {
        m_fields = fields;
    }

    /** The service's own order. */
    public static ContentSort unspecified() {
        return UNSPECIFIED;
    }

    public boolean isSpecified() {
        return !m_fields.isEmpty();
    }

    /** The order as the query parameter writes it; empty for the service's own order. */
    public String toExpression() {
        return String.join(",", m_fields);
    }

    public static final class Builder {
        private final List<String> m_fields = new ArrayList<>();

        public Builder withField(String field, boolean ascending) {
            m_fields.add(field + (ascending ? ":asc" : ":desc"));
            return this;
        }

        public ContentSort build() {
            return new ContentSort(new ArrayList<>(m_fields));
        }
    }
}
