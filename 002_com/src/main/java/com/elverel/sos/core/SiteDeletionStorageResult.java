/*
 * Holds the outcome of removing a site's stored items as a value that a nested builder fills in.
 * Callers chain withCount, withErrors and withNotDeletedItems in any order, then call build, which
 * reads the builder's three fields into the result. Items left behind are named by TypeAndId,
 * whose equality and hash use both type and id, so they can be compared or kept in sets. Counts
 * that are never set stay 0, and a list that is never set is empty.
 */
package com.elverel.sos.core;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** What deleting the stored items of a site did: how many went, how many failed, and which stayed. */
public class SiteDeletionStorageResult {

    /** A stored item by type and id. */
    public static class TypeAndId {
        private final String m_type;
        private final String m_id;

        public TypeAndId(String type, String id) {
            m_type = type;
            m_id = id;
        }

        public String getType() {
            return m_type;
        }

        public String getId() {
            return m_id;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TypeAndId)) {
                return false;
            }
            TypeAndId other = (TypeAndId) o;
            // Both parts go through Objects.equals, so a null part matches only null; for example
            // ("doc", null) equals ("doc", null) but not ("doc", "42").
            return Objects.equals(m_type, other.m_type) && Objects.equals(m_id, other.m_id);
        }

        @Override
        public int hashCode() {
            // Hashes the same two parts that equals compares, which keeps the pair usable as a
            // hash key.
            return Objects.hash(m_type, m_id);
        }

        @Override
        public String toString() {
            // Renders as type/id, for example "doc/42"; a null part prints as "null".
            return m_type + "/" + m_id;
        }
    }

    private final int m_count;
    private final int m_errors;
    private final List<TypeAndId> m_notDeletedItems;

    private SiteDeletionStorageResult(Builder builder) {
        m_count = builder.m_count;
        m_errors = builder.m_errors;
        // A read-only view, so holders of the result cannot add or remove entries through
        // getNotDeletedItems.
        m_notDeletedItems = Collections.unmodifiableList(builder.m_notDeletedItems);
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getCount() {
        return m_count;
    }

    public int getErrors() {
        return m_errors;
    }

    public List<TypeAndId> getNotDeletedItems() {
        return m_notDeletedItems;
    }

    public static class Builder {
        private int m_count;
        private int m_errors;
        /**
         * Starting empty means build without withNotDeletedItems gives an empty list, never null.
         */
        private List<TypeAndId> m_notDeletedItems = Collections.emptyList();

        public Builder withCount(int count) {
            m_count = count;
            return this;
        }

        public Builder withErrors(int errors) {
            m_errors = errors;
            return this;
        }

        public Builder withNotDeletedItems(List<TypeAndId> notDeletedItems) {
            // A null list is turned into the empty list, so the result never holds null here.
            m_notDeletedItems = notDeletedItems != null ? notDeletedItems : Collections.emptyList();
            return this;
        }

        public SiteDeletionStorageResult build() {
            return new SiteDeletionStorageResult(this);
        }
    }
}
