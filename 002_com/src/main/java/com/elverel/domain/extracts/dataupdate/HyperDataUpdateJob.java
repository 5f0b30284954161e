/*
 * Read-only view of a stored data-update job that delegates each getter to the wrapped entity. The
 * stored object type and status strings are converted to ContentType and Status on every call, not
 * cached.
 */
package com.elverel.domain.extracts.dataupdate;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.extracts.dataupdate.entity.HyperDataUpdateJobEntity;

import java.util.Date;

public class HyperDataUpdateJob implements IHyperDataUpdateJob {
    private final HyperDataUpdateJobEntity m_entity;

    public HyperDataUpdateJob(HyperDataUpdateJobEntity entity) {
        m_entity = entity;
    }

    @Override
    public int getId() {
        return m_entity.getId();
    }

    public Integer getJobId() {
        return m_entity.getJobId();
    }

    public ContentType getObjectType() {
        return ContentType.fromString(m_entity.getObjectType());
    }

    @Override
    public int getObjectId() {
        return m_entity.getObjectId();
    }

    @Override
    public int getSiteId() {
        return m_entity.getSiteId();
    }

    @Override
    public String getJobData() {
        return m_entity.getJobData();
    }

    public String getErrorMessage() {
        return m_entity.getErrorMessage();
    }

    @Override
    public Status getStatus() {
        // Status.valueOf needs the stored string to match a constant name exactly, including case.
        // Otherwise it throws IllegalArgumentException, and it throws NullPointerException when
        // the stored status is null.
        return Status.valueOf(m_entity.getStatus());
    }

    public Date getCreatedAt() {
        return m_entity.getCreatedAt();
    }

    @Override
    public Date getUpdatedAt() {
        return m_entity.getUpdatedAt();
    }
}
