/*
 * Represents a table source defined by a custom SQL query, holding only the query text. Equality
 * and hash code depend solely on that text and the exact class. BasePGJsonbType relies on this for
 * dirty checking. The no-argument constructor and setter let Jackson rebuild it from JSONB.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import java.util.Objects;

/**
 * A table whose rows come from a custom SQL query.
 */
public class TableCustomSql extends JsonDocument implements ITablePhysicalSource {
    private String m_query;

    public TableCustomSql() {
    }

    public TableCustomSql(String query) {
        m_query = query;
    }

    public String getQuery() {
        return m_query;
    }

    public void setQuery(String query) {
        m_query = query;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class test means a subclass instance never equals a TableCustomSql, even with
        // the same query.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two null queries compare equal, matching hashCode's 0 for null.
        return Objects.equals(m_query, ((TableCustomSql) o).m_query);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(m_query);
    }

    @Override
    public String toString() {
        return "TableCustomSql{query='" + m_query + "'}";
    }
}
