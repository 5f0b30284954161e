/*
 * JPA entity for one row of extract_service_results, linking a generated id to a site id and an
 * SOS data id; equals and hashCode use only the site id and id.
 */
package com.elverel.domain.extractdata.storage.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Hibernate's DynamicInsert and DynamicUpdate limit insert and update statements to non-null and
 * changed columns.
 */
@Entity
@Table(name = "extract_service_results")
@DynamicInsert
@DynamicUpdate
public class ResultEntity implements Serializable {

    @Id
    @Column(name = "id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long m_id;

    @Column(name = "site_id", nullable = false)
    private int m_siteId;

    @Column(name = "sos_data_id", nullable = false)
    private String m_sosDataId;

    @SuppressWarnings("unused")
    protected ResultEntity() {
    }

    public ResultEntity(final Long id, final int siteId, final String sosDataId) {
        m_id = id;
        m_siteId = siteId;
        m_sosDataId = sosDataId;
    }

    public Long getId() {
        return m_id;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public String getSosDataId() {
        return m_sosDataId;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal results hash alike; the SOS data id is
        // ignored by both.
        return Objects.hash(m_siteId, m_id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResultEntity)) {
            return false;
        }

        return Objects.equals(m_siteId, ((ResultEntity) obj).m_siteId)
                && Objects.equals(m_id, ((ResultEntity) obj).m_id);
    }

    @Override
    public String toString() {
        return "Result[extract=" + m_id + ",siteId=" + m_siteId + "]";
    }
}
