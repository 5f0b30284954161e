/*
 * Exposes a HistoricalDiskUsage entity through the IHistoricalDiskUsage interface without setters,
 * forwarding each read to the entity, so reads reflect any later change to that entity.
 */
package com.elverel.metrics.recorder.domain;

import com.elverel.metrics.recorder.jpa.HistoricalDiskUsage;

import java.util.Date;

/**
 * A read-only view of a disk usage record.
 */
public class HistoricalDiskUsageImpl implements IHistoricalDiskUsage {
    private final HistoricalDiskUsage m_entity;

    public HistoricalDiskUsageImpl(HistoricalDiskUsage entity) {
        m_entity = entity;
    }

    @Override
    public Integer getId() {
        // Null until the entity has been persisted and given a sequence id.
        return m_entity.getId();
    }

    @Override
    public String getWorkerId() {
        return m_entity.getWorkerId();
    }

    @Override
    public int getResourceType() {
        return m_entity.getResourceType();
    }

    @Override
    public String getPath() {
        return m_entity.getPath();
    }

    @Override
    public long getTotalSpaceBytes() {
        return m_entity.getTotalSpaceBytes();
    }

    @Override
    public long getUsedSpaceBytes() {
        return m_entity.getUsedSpaceBytes();
    }

    @Override
    public int getState() {
        return m_entity.getState();
    }

    @Override
    public Date getRecordTimestamp() {
        // Returns a fresh Date copy, so a caller mutating it cannot change the entity's timestamp;
        // a missing timestamp stays null.
        return m_entity.getRecordTimestamp() == null ? null : new Date(m_entity.getRecordTimestamp().getTime());
    }
}
