/*
 * Presents a persisted async job entity through IAsyncJob using only getters, turning nullable
 * entity values into primitives and deriving the job's status from its progress.
 */
package com.elverel.domain.asyncjobs;

import java.util.Date;

public final class AsyncJob implements IAsyncJob {
	final private com.elverel.domain.asyncjobs.entity.AsyncJob m_entity;

	private AsyncJob(com.elverel.domain.asyncjobs.entity.AsyncJob entity) {
		m_entity = entity;
	}

	/**
	 * Returns null for a null entity, so a lookup that finds nothing can be passed straight
	 * through.
	 */
	public static IAsyncJob getIAsyncJob(com.elverel.domain.asyncjobs.entity.AsyncJob entity) {
		return (entity == null) ? null : new AsyncJob(entity);
	}

	@Override
	public int getId() {
		// Unboxes the entity's Integer id, so an entity that has not yet been given an id throws
		// NullPointerException here.
		return m_entity.getId();
	}

	public int getProgress() {
		return m_entity.getProgress();
	}

	public boolean isSucceeded() {
		// A null success flag counts as not succeeded.
		return m_entity.getSuccess() == null ? false : m_entity.getSuccess();
	}

	public AsyncJob.Status getStatus() {
		// Only a progress of exactly 100 gives COMPLETED. Any other value, including one above
		// 100, gives INPROGRESS.
		return (m_entity.getProgress() == 100) ? AsyncJob.Status.COMPLETED : AsyncJob.Status.INPROGRESS;
	}

	public AsyncJob.Type getType() {
		return AsyncJob.Type.fromString(m_entity.getJobType());
	}

	public int getUserId() {
		return m_entity.getUserId();
	}

	public int getSiteId() {
		return m_entity.getSiteId();
	}

	public String getWorker() {
		return m_entity.getWorker();
	}

	public String getNotes() {
		return m_entity.getNotes();
	}

	public String getDetailedStatus() {
		return m_entity.getDetailedStatus();
	}

	public String getLuid() {
		return m_entity.getLuid();
	}

	public Date getCreatedAt() {
		return m_entity.getCreatedAt();
	}

	public Date getUpdatedAt() {
		return m_entity.getUpdatedAt();
	}

	public Date getCompletedAt() {
		return m_entity.getCompletedAt();
	}
}
