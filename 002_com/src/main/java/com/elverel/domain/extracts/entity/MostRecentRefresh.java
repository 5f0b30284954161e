/*
 * Maps one row of most_recent_refreshes, which records a refresh event's outcome: its timing,
 * failure and retry flags, and the task, site, connection, workbook or datasource it concerns.
 * created_at is stamped by a callback just before the first insert, and the id comes from a
 * sequence. equals and hashCode compare the same set of columns, leaving out id and created_at, so
 * saved and unsaved copies that describe the same event compare equal.
 */
package com.elverel.domain.extracts.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "most_recent_refreshes")
public class MostRecentRefresh implements Serializable {
    /**
     * The fields are protected, so subclasses can touch them directly and bypass the setters.
     */
    protected Integer m_id;
    protected Integer m_historicalEventTypeId;
    protected String m_worker;
    protected Integer m_durationInMs;
    protected String m_details;
    protected Integer m_taskId;
    protected Integer m_siteId;
    protected Integer m_dataConnectionId;
    /**
     * Boxed, so null stays distinct from false, unlike m_hasRetryJob, which is primitive and
     * starts as false.
     */
    protected Boolean m_isFailure;
    protected Date m_createdAt;
    protected Integer m_workbookId;
    protected Integer m_datasourceId;
    protected boolean m_hasRetryJob;

    /**
     * Callback method that is called before the entity is inserted into the DB.
     *
     */
    @PrePersist
    protected void onCreate() {
        // Runs only when the entity is first persisted and replaces any value given earlier
        // through setCreatedAt; later updates leave it alone.
        m_createdAt = new Date();
    }

    /**
     * The id is drawn from most_recent_refreshes_id_seq, so it is null until the entity is
     * persisted.
     */
    @Id
    @SequenceGenerator(name = "MostRecentRefreshGen", sequenceName = "most_recent_refreshes_id_seq")
    @GeneratedValue(generator = "MostRecentRefreshGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        m_id = id;
    }

    @Column(name = "historical_event_type_id")
    public Integer getHistoricalEventTypeId() {
        return m_historicalEventTypeId;
    }

    public void setHistoricalEventTypeId(Integer historicalEventTypeId) {
        m_historicalEventTypeId = historicalEventTypeId;
    }

    @Column(name = "worker")
    public String getWorker() {
        return m_worker;
    }

    public void setWorker(String worker) {
        m_worker = worker;
    }

    @Column(name = "duration_in_ms")
    public Integer getDurationInMs() {
        return m_durationInMs;
    }

    public void setDurationInMs(Integer durationInMs) {
        m_durationInMs = durationInMs;
    }

    @Column(name = "details")
    public String getDetails() {
        return m_details;
    }

    public void setDetails(String details) {
        m_details = details;
    }

    @Column(name = "task_id")
    public Integer getTaskId() {
        return m_taskId;
    }

    public void setTaskId(Integer taskId) {
        m_taskId = taskId;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }

    @Column(name = "data_connection_id")
    public Integer getDataConnectionId() {
        return m_dataConnectionId;
    }

    public void setDataConnectionId(Integer dataConnectionId) {
        m_dataConnectionId = dataConnectionId;
    }

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at")
    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        m_createdAt = createdAt;
    }

    @Column(name = "is_failure")
    public Boolean getIsFailure() {
        return m_isFailure;
    }

    public void setIsFailure(Boolean isFailure) {
        m_isFailure = isFailure;
    }

    @Column(name = "workbook_id")
    public Integer getWorkbookId() {
        return m_workbookId;
    }

    public void setWorkbookId(Integer workbookId) {
        m_workbookId = workbookId;
    }

    @Column(name = "datasource_id")
    public Integer getDatasourceId() {
        return m_datasourceId;
    }

    public void setDatasourceId(Integer datasourceId) {
        m_datasourceId = datasourceId;
    }

    /**
     * A primitive can never be null, so with DynamicInsert this column is written on every insert,
     * as false when never set.
     */
    @Column(name = "has_retry_job")
    public boolean getHasRetryJob() {
        return m_hasRetryJob;
    }

    public void setHasRetryJob(boolean hasRetryJob) {
        m_hasRetryJob = hasRetryJob;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass instead of using instanceof means an instance of any subclass, such
        // as a Hibernate proxy, is never equal to a plain instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MostRecentRefresh mostRecentRefresh = (MostRecentRefresh) o;
        // Compares every mapped column except id and createdAt, reading the other object through
        // its getters. Two records with identical values but different createdAt, or one saved and
        // one not, are equal. m_hasRetryJob is boxed here for Objects.equals.
        return  Objects.equals(m_historicalEventTypeId, mostRecentRefresh.getHistoricalEventTypeId()) &&
                Objects.equals(m_worker, mostRecentRefresh.getWorker()) &&
                Objects.equals(m_durationInMs, mostRecentRefresh.getDurationInMs()) &&
                Objects.equals(m_details, mostRecentRefresh.getDetails()) &&
                Objects.equals(m_taskId, mostRecentRefresh.getTaskId()) &&
                Objects.equals(m_siteId, mostRecentRefresh.getSiteId()) &&
                Objects.equals(m_dataConnectionId, mostRecentRefresh.getDataConnectionId()) &&
                Objects.equals(m_isFailure, mostRecentRefresh.getIsFailure()) &&
                Objects.equals(m_workbookId, mostRecentRefresh.getWorkbookId()) &&
                Objects.equals(m_datasourceId, mostRecentRefresh.getDatasourceId()) &&
                Objects.equals(m_hasRetryJob, mostRecentRefresh.getHasRetryJob());
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal objects hash alike. Saving
        // does not change the hash, since id and createdAt are left out, but setting any of these
        // fields does, so don't change one while the object sits in a hash-based collection.
        return Objects.hash(m_historicalEventTypeId, m_worker, m_durationInMs, m_details, m_taskId, m_siteId,
                m_dataConnectionId, m_isFailure, m_workbookId, m_datasourceId, m_hasRetryJob);
    }
}
