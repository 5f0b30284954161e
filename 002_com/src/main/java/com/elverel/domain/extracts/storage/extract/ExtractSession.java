/*
 * Package-private adapter that gives an IExtractSession view of an ExtractSessionEntity by
 * delegating each getter to it.
 */
package com.elverel.domain.extracts.storage.extract;

import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.extract.entity.ExtractSessionEntity;

import java.util.Date;

class ExtractSession implements IExtractSession {
    private final ExtractSessionEntity m_entity;

    public ExtractSession( ExtractSessionEntity entity ) {
        m_entity = entity;
    }

    @Override
    public Integer getId() {
        return m_entity.getId();
    }

    @Override
    public IExtract getExtract() {
        // Wraps the session's extract entity in a new Extract on each call, so two calls return
        // different objects over the same entity.
        return new Extract( m_entity.getExtract() );
    }

    @Override
    public String getSessionGuid() {
        return m_entity.getSessionGuid();
    }

    @Override
    public String getWorkerName() {
        return m_entity.getWorkerName();
    }

    @Override
    public SessionType getSessionType() {
        return m_entity.getSessionType();
    }

    @Override
    public Date getCreatedAt() {
        return m_entity.getCreatedAt();
    }
}
