package com.elverel.model.repository;

import java.util.Objects;

/**
 * Identifies a repository data item by its database id together with its tracking id, the name
 * under which storages other than the database keep the item.
 */
public final class RepositoryDataId {

    private final Long m_id;
    private final String m_trackingId;

    public RepositoryDataId(final Long id, final String trackingId) {
        m_id = id;
        m_trackingId = trackingId;
    }

    public Long getId() {
        return m_id;
    }

    public String getTrackingId() {
        return m_trackingId;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RepositoryDataId)) {
            return false;
        }
        final RepositoryDataId that = (RepositoryDataId) other;
        return Objects.equals(m_id, that.m_id) && Objects.equals(m_trackingId, that.m_trackingId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_id, m_trackingId);
    }

    @Override
    public String toString() {
        return "RepositoryDataId{id=" + m_id + ", trackingId=" + m_trackingId + "}";
    }
}
