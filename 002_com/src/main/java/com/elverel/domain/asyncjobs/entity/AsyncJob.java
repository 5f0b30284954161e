/*
 * JPA entity for the async_jobs table. Mapping annotations sit on the getters, so Hibernate reads
 * and writes state through these accessors rather than through the fields. With DynamicInsert and
 * DynamicUpdate, Hibernate builds SQL that lists only non-null columns on insert and only changed
 * columns on update. The luid is assigned at first persist and is also exposed as a string through
 * a transient getter.
 */
package com.elverel.domain.asyncjobs.entity;

import com.elverel.core.entity.BaseEntity;
import com.elverel.domain.asyncjobs.IAsyncJob;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Type;

@Entity
@SuppressWarnings("serial")
@DynamicInsert
@DynamicUpdate
@Table(name = "async_jobs")
public class AsyncJob extends BaseEntity implements Serializable {

	/**
	 * New jobs start unsuccessful at progress 0, with the type stored as its string identifier.
	 * The id and luid are left unset until persisting.
	 */
	public AsyncJob(IAsyncJob.Type jobType, int userId, int siteId, String worker) {
		m_jobType = jobType.getStrIdentifier();
		m_userId = userId;
		m_siteId = siteId;
		m_worker = worker;
		m_success = false;
		m_progress = 0;
	}

	@PrePersist
	public void prePersist() {
		// Runs just before the first persist and replaces any luid set earlier with a fresh random
		// UUID.
		m_luid = UUID.randomUUID();
	}

	/**
	 * No-argument constructor needed by JPA to instantiate loaded rows.
	 */
	protected AsyncJob() {}

	@Id
	@SequenceGenerator(name = "asyncJobsIdGen", sequenceName = "async_jobs_id_seq")
	@GeneratedValue(generator = "asyncJobsIdGen")
	public Integer getId() {
		return m_id;
	}

	public void setId(Integer id) {
		m_id = id;
	}

	@Column(name = "success")
	public Boolean getSuccess() {
        return m_success;
    }

    public void setSuccess(Boolean success) {
        m_success = success;
    }

	@Column(name = "job_type")
	public String getJobType() {
		return m_jobType;
	}

	public void setJobType(String jobType) {
		m_jobType = jobType;
	}

	@Column(name = "progress")
	public Integer getProgress() {
		return m_progress;
	}

	public void setProgress(Integer progress) {
		m_progress = progress;
	}

	@Column(name = "detailed_status")
	public String getDetailedStatus() {
		return m_detailedStatus;
	}

	public void setDetailedStatus(String detailedStatus) {
		m_detailedStatus = detailedStatus;
	}

	@Column(name = "notes")
	public String getNotes() {
		return m_notes;
	}

	public void setNotes(String notes) {
		m_notes = notes;
	}

	/**
	 * Appends the note followed by a newline, starting from an empty string when notes are null.
	 * For example, addNote("a") then addNote("b") on a new job gives "a\nb\n".
	 */
	public void addNote(String note) {
		if (m_notes == null) {
			m_notes = "";
		}

		m_notes = m_notes.concat(note + "\n");
		setNotes(m_notes);
	}

	@Column(name = "worker")
	public String getWorker() {
		return m_worker;
	}

	public void setWorker(String worker) {
		m_worker = worker;
	}

	@Column(name = "site_id")
	public Integer getSiteId() {
		return m_siteId;
	}

	public void setSiteId(Integer siteId) {
		m_siteId = siteId;
	}

	@Column(name = "user_id")
	public Integer getUserId() {
		return m_userId;
	}

	public void setUserId(Integer userId) {
		m_userId = userId;
	}

	/**
	 * Stored with full date and time precision.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "completed_at")
    public Date getCompletedAt() {
		return m_completedAt;
	}

    public void setCompletedAt(Date completedAt) {
		m_completedAt = completedAt;
	}

	@Transient
	public String getLuid() {
		return getLuidUUID() == null ? null : getLuidUUID().toString();
	}

	/**
	 * Hibernate's pg-uuid type maps the value to a native PostgreSQL uuid column.
	 */
	@Type(type = "pg-uuid")
	@Column(name = "luid")
	public UUID getLuidUUID() {
		return m_luid;
	}

	public void setLuidUUID(UUID luid) {
		m_luid = luid;
	}

	/**
	 * These fields carry no mapping annotations of their own. Persistence goes through the
	 * annotated getters above.
	 */
	protected Integer  m_id;
	protected String   m_jobType;
	protected Boolean  m_success;
	protected String   m_worker;
	protected Integer  m_userId;
	protected Integer  m_siteId;
	protected String   m_notes;
	protected Integer  m_progress;
	protected String   m_detailedStatus;
	protected Date     m_completedAt;
	protected UUID     m_luid;
}
