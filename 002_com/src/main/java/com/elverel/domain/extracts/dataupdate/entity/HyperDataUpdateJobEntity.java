/*
 * Maps one row of hyper_data_update_jobs, recording which object (type and id) on which site a
 * data-update job belongs to, along with its status code, JSON job data, error text, timestamps
 * and request id. Because the mapping annotations sit on the getters, JPA reads and writes the
 * state through these accessors, so each getter/setter pair must stay in step with its field. The
 * DAO filters rows on object id, object type, site id, status and request id.
 */
package com.elverel.domain.extracts.dataupdate.entity;

import com.elverel.domain.extracts.util.StringJsonUserType;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;
import org.hibernate.annotations.TypeDefs;

/**
 * DynamicInsert leaves null properties out of INSERT statements, and DynamicUpdate writes only
 * changed columns on UPDATE.
 */
@Entity
@Table(name = "hyper_data_update_jobs")
@DynamicInsert
@DynamicUpdate
@TypeDefs(@TypeDef(name = "json", typeClass = StringJsonUserType.class))
public class HyperDataUpdateJobEntity implements Serializable {
    private Integer m_id;
    private Integer m_jobId;
    /**
     * Stored as text; the DAO writes the name of a ContentType enum constant here when it queries.
     */
    private String m_objectType;
    private Integer m_objectId;
    private Integer m_siteId;
    /**
     * Numeric status code; queries compare it against IHyperDataUpdateJob.Status values, including
     * with <=, so the numeric order of the codes matters.
     */
    private Integer m_status;

    private String m_sosDataId;

    private String m_jobData;

    private String m_errorMessage;

    private Date m_createdAt;
    private Date m_updatedAt;

    private String m_requestId;

    /**
     * The id comes from the hyper_data_update_jobs_id_seq sequence when the entity is persisted,
     * so new entities leave it unset.
     */
    @Id
    @SequenceGenerator(name = "HyperDataUpdateJobGen", sequenceName = "hyper_data_update_jobs_id_seq")
    @GeneratedValue(generator = "HyperDataUpdateJobGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "job_id")
    public Integer getJobId() {
        return m_jobId;
    }

    public void setJobId(Integer jobId) {
        this.m_jobId = jobId;
    }

    @Column(name = "object_type")
    public String getObjectType() {
        return m_objectType;
    }

    public void setObjectType(String objectType) {
        this.m_objectType = objectType;
    }

    @Column(name = "object_id")
    public Integer getObjectId() {
        return m_objectId;
    }

    public void setObjectId(Integer objectId) {
        this.m_objectId = objectId;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }

    @Type(type = "json")
    @Column(name = "job_data")
    public String getJobData() {
        return m_jobData;
    }

    public void setJobData(String jobData) {
        this.m_jobData = jobData;
    }

    /**
     * Still mapped to sos_data_id, so it is read and written with the rest of the row.
     */
    @Deprecated
    @Column(name = "sos_data_id")
    public String getSosDataId() {
        return m_sosDataId;
    }

    @Deprecated
    public void setSosDataId(String sosDataId) {
        this.m_sosDataId = sosDataId;
    }

    @Column(name = "error_message")
    public String getErrorMessage() {
        return m_errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.m_errorMessage = errorMessage;
    }

    @Column(name = "status")
    public Integer getStatus() {
        return m_status;
    }

    public void setStatus(Integer status) {
        this.m_status = status;
    }

    @Column(name = "created_at")
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.m_createdAt = createdAt;
    }

    @Column(name = "updated_at")
    public Date getUpdatedAt() {
        return m_updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.m_updatedAt = updatedAt;
    }

    @Column(name = "request_id")
    public String getRequestId() {
        return m_requestId;
    }

    public void setRequestId(String requestId) {
        this.m_requestId = requestId;
    }
}
