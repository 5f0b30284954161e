/*
 * Holds one datasource's id, extract flag and last extract time as read from catalog query
 * results. Equality and hashing use only the id, so sets of these collapse entries that share an
 * id, whatever their other fields hold.
 */
package com.elverel.recommendations.datamonitoring.datacatalog;

import java.time.Instant;
import java.util.Objects;

public class DatasourceInfo {
    private String m_id;
    private boolean m_hasExtracts;
    private Instant m_extractLastUpdateTime;

    /**
     * The time arrives untyped. Null stays null, a non-String value throws ClassCastException, and
     * text that Instant.parse cannot read as an ISO-8601 instant throws DateTimeParseException.
     */
    public static DatasourceInfo fromQueryResults(
            String id, boolean hasExtracts, Object extractLastUpdateTime) {
        String extractLastUpdateTimeStr = (String )extractLastUpdateTime;
        return new DatasourceInfo(id,
                hasExtracts,
                extractLastUpdateTimeStr == null ? null : Instant.parse(extractLastUpdateTimeStr));
    }

    public DatasourceInfo(String id, boolean hasExtracts, Instant extractLastUpdateTime) {
        this.m_id = id;
        this.m_hasExtracts = hasExtracts;
        this.m_extractLastUpdateTime = extractLastUpdateTime;
    }

    public String getId() {
        return m_id;
    }

    public boolean hasExtracts() {
        return m_hasExtracts;
    }

    public Instant getExtractLastUpdateTime() {
        return m_extractLastUpdateTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DatasourceInfo that = (DatasourceInfo) o;
        return Objects.equals(m_id, that.m_id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id);
    }
}
