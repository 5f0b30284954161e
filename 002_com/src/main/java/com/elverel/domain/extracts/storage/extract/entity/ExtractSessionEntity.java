/*
 * JPA entity for one row of "extract_sessions", recording a session on an extract by a named
 * worker. It holds the session guid, the session type and the creation time. It owns the
 * many-to-one link to ExtractEntity through the extract_id column. ExtractSessionDaoJpa queries
 * and bulk-deletes these rows by guid suffix, worker name, type and created_at.
 */
package com.elverel.domain.extracts.storage.extract.entity;

import com.elverel.domain.extracts.storage.IExtractSession;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "extract_sessions")
public class ExtractSessionEntity implements Serializable {

    private Integer m_id;
    private Integer m_siteId;
    private ExtractEntity m_extract;
    private String m_sessionGuid;
    private String m_workerName;
    private IExtractSession.SessionType m_sessionType;
    private Date m_createdAt;


    @Id
    @SequenceGenerator(name = "extractSessionGen", sequenceName = "extract_sessions_id_seq")
    @GeneratedValue(generator = "extractSessionGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    /**
     * Owning side of the link: setting the extract here is what fills extract_id, and
     * ExtractEntity's session list only mirrors it.
     */
    @ManyToOne
    @JoinColumn(name = "extract_id")
    public ExtractEntity getExtract() {
        return m_extract;
    }

    public void setExtract(ExtractEntity extract) {
        m_extract = extract;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    /**
     * The cleanup deletes in ExtractSessionDaoJpa match on the part of this guid from its first
     * hyphen to the end, so that tail works as a grouping key.
     */
    @Column(name = "session_guid")
    public String getSessionGuid() {
        return m_sessionGuid;
    }

    public void setSessionGuid(String sessionGuid) {
        m_sessionGuid = sessionGuid;
    }

    @Column(name = "worker_name")
    public String getWorkerName() {
        return m_workerName;
    }

    public void setWorkerName(String workerName) {
        m_workerName = workerName;
    }

    /**
     * Stored as the enum constant's name; the native queries in ExtractSessionDaoJpa compare this
     * column with sessionType.toString(), so those two strings must stay equal.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "session_type")
    public IExtractSession.SessionType getSessionType() {
        return m_sessionType;
    }

    public void setSessionType(IExtractSession.SessionType sessionType) {
        m_sessionType = sessionType;
    }

    /**
     * All the time-based cleanups compare this column: before the database server's start time,
     * before a cutoff some hours back, or before midnight a given number of days ago.
     */
    @Column(name = "created_at")
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        m_createdAt = createdAt;
    }

}
