package com.vallalor.collections.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which page of a query to get: from an index (offset), from an item id or from a content id, and
 * at most how many items.
 */
public final class Paging {

    private final Map<String, String> m_parameters;

    private Paging(Map<String, String> parameters) {
        m_parameters = parameters;
    }

    public static Builder specify() {
        return new Builder();
    }

    /** The query parameters of the page, by name. */
    public Map<String, String> toQueryParameters() {
        return m_parameters;
    }

    public static final class Builder {
        private final Map<String, String> m_parameters = new LinkedHashMap<>();

        /** The page starts at the item of the given position (0 is the first). */
        public Builder atIndex(Integer index) {
            return put("offset", index);
        }

        /** The page starts at the item of the given id (items in id order). */
        public Builder atStartId(long id) {
            return put("startId", id);
        }

        /** The page starts at the item whose content has the given id (items in content id order). */
        public Builder atStartContentId(Integer contentId) {
            return put("startContentId", contentId);
        }

        public Builder withLimit(Integer limit) {
            return put("limit", limit);
        }

        public Paging build() {
            return new Paging(new LinkedHashMap<>(m_parameters));
        }

        private Builder put(String name, Object value) {
            if (value != null) {
                m_parameters.put(name, value.toString());
            }
            return this;
        }
    }
}
