/*
 * JPA entity for one row of data_role_contents_association. It links a data role id to a content
 * item, named by a content type string and a content id, within a site. Mapping annotations sit on
 * the getters, so Hibernate uses property access and reads and writes through these accessors.
 */
package com.elverel.domain.content.dataroles.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * DynamicInsert and DynamicUpdate make Hibernate write only non-null columns on insert and only
 * changed columns on update, so unset fields fall back to database defaults.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "data_role_contents_association")
public class DataRoleContentsAssociationEntity implements Serializable {

    protected Integer m_id;
    protected Integer m_dataRoleId;
    protected String m_contentType;
    protected Integer m_contentId;
    protected Integer m_siteId;

    @Id
    @SequenceGenerator(name = "DataRoleContentsAssociationIdGenerator",
        sequenceName = "data_role_contents_association_id_seq")
    @GeneratedValue(generator = "DataRoleContentsAssociationIdGenerator")
    public Integer getId() {
        return m_id;
    }

    /**
     * Takes a primitive int, so the id cannot be reset to null here; on persist it is filled from
     * the sequence.
     */
    public void setId(int id) {
        m_id = id;
    }

    @Column(name="data_role_id")
    public Integer getDataRoleId() {
        return m_dataRoleId;
    }

    public void setDataRoleId(Integer dataRoleId) {
        m_dataRoleId = dataRoleId;
    }

    @Column(name="content_type")
    public String getContentType() {
        return m_contentType;
    }

    public void setContentType(String contentType) {
        m_contentType = contentType;
    }

    @Column(name="content_id")
    public Integer getContentId() {
        return m_contentId;
    }

    public void setContentId(Integer contentId) {
        m_contentId = contentId;
    }

    @Column(name="site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

}
