package com.elverel.model.repository;

import java.io.Serializable;
import java.sql.Blob;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Object representation of a row of the repository_data table: one stored item, whose content is
 * either held in the row as a large object or, when null, kept by another storage under the
 * tracking id.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "repository_data")
public class RepositoryData implements Serializable {

    protected Long m_id;
    protected String m_name;
    protected Blob m_content;
    protected String m_type;
    protected String m_trackingId;
    protected String m_kind;
    protected Date m_createdAt;

    /** Default Constructor, for the persistence provider. */
    public RepositoryData() {
    }

    /**
     * A new item with the given name and content (null when the content is stored elsewhere). It
     * gets a fresh tracking id, so storages keyed by tracking id can take it at once.
     */
    public RepositoryData(final String name, final Blob content) {
        m_name = name;
        m_content = content;
        m_trackingId = generateTrackingId();
        m_createdAt = new Date();
    }

    /**
     * A new item of the given type, tracking id and kind, with no content yet.
     */
    public RepositoryData(final String type, final String trackingId, final String kind) {
        m_type = type;
        m_trackingId = trackingId;
        m_kind = kind;
        m_createdAt = new Date();
    }

    /**
     * @return a new tracking id, unique for every call.
     */
    public static String generateTrackingId() {
        return UUID.randomUUID().toString();
    }

    @Id
    @SequenceGenerator(name = "repositoryDataGen", sequenceName = "repository_data_id_seq", allocationSize = 1)
    @GeneratedValue(generator = "repositoryDataGen")
    public Long getId() {
        return m_id;
    }

    public void setId(final Long id) {
        m_id = id;
    }

    public String getName() {
        return m_name;
    }

    public void setName(final String name) {
        m_name = name;
    }

    @Lob
    @Column(name = "content")
    public Blob getContent() {
        return m_content;
    }

    public void setContent(final Blob content) {
        m_content = content;
    }

    @Column(name = "type")
    public String getType() {
        return m_type;
    }

    public void setType(final String type) {
        m_type = type;
    }

    @Column(name = "tracking_id")
    public String getTrackingId() {
        return m_trackingId;
    }

    public void setTrackingId(final String trackingId) {
        m_trackingId = trackingId;
    }

    @Column(name = "kind")
    public String getKind() {
        return m_kind;
    }

    public void setKind(final String kind) {
        m_kind = kind;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(final Date createdAt) {
        m_createdAt = createdAt;
    }

    /**
     * @return the database id together with the tracking id.
     */
    @Transient
    public RepositoryDataId getCompositeId() {
        return new RepositoryDataId(m_id, m_trackingId);
    }
}
