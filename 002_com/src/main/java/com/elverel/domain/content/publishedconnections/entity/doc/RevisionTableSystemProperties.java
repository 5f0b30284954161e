/*
 * Holds two extract values for a revision table as a JSON document: a validity flag and the time
 * of the last refresh. A new instance starts with the flag false and the time null, and
 * clearExtractProperties puts both back to that state. Equality and hashing use both fields, and
 * the nested PGJsonbType links this class to its column type by reporting it as the returned
 * class.
 */
package com.elverel.domain.content.publishedconnections.entity.doc;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.Instant;
import java.util.Objects;

/**
 * Revision table system properties that map one to one to what we persist into the table. Persisted in a json column in
 * PostgreSQL.
 */
public class RevisionTableSystemProperties extends JsonDocument {
    private boolean m_extractValid = false;
    private Instant m_extractRefreshedAt;

    public boolean isExtractValid() {
        return m_extractValid;
    }

    public void setExtractValid(boolean extractValid) {
        m_extractValid = extractValid;
    }

    public Instant getExtractRefreshedAt() {
        return m_extractRefreshedAt;
    }

    public void setExtractRefreshedAt(Instant extractRefreshedAt) {
        m_extractRefreshedAt = extractRefreshedAt;
    }

    /**
     * Resets both fields to a new instance's defaults, so a cleared object equals a freshly
     * constructed one.
     */
    @JsonIgnore
    public void clearExtractProperties() {
        m_extractValid = false;
        m_extractRefreshedAt = null;
    }

    @Override
    public String toString() {
        return "RevisionTableSystemProperties{" +
                "extractValid=" + m_extractValid +
                ", extractRefreshedAt=" + m_extractRefreshedAt +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The classes must match exactly, so a subclass instance is never equal to an instance of
        // this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RevisionTableSystemProperties that = (RevisionTableSystemProperties) o;
        return m_extractValid == that.m_extractValid &&
                Objects.equals(m_extractRefreshedAt, that.m_extractRefreshedAt);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_extractValid, m_extractRefreshedAt);
    }

    @Override
    public RevisionTableSystemProperties deepCopy() {
        return (RevisionTableSystemProperties)super.deepCopy();
    }

    /**
     * Column type for this document; returnedClass names the class that values of the column are
     * read as.
     */
    public static class PGJsonbType extends BasePGJsonbType {
        @Override
        public Class<RevisionTableSystemProperties> returnedClass() {
            return RevisionTableSystemProperties.class;
        }
    }
}
