package com.elverel.core.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Base of the repository's entities: the created_at and updated_at columns every table carries.
 * A new row gets both set to now unless they were set; a changed row gets updated_at set to now.
 * Mapped through the getters, as the entities are.
 */
@MappedSuperclass
public abstract class BaseEntity {
	protected Date m_createdAt;
	protected Date m_updatedAt;

	@Column(name = "created_at")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getCreatedAt() {
		return m_createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		m_createdAt = createdAt;
	}

	@Column(name = "updated_at")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getUpdatedAt() {
		return m_updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		m_updatedAt = updatedAt;
	}

	@PrePersist
	protected void onBaseEntityPersist() {
		Date now = new Date();
		if (m_createdAt == null) {
			m_createdAt = now;
		}
		if (m_updatedAt == null) {
			m_updatedAt = now;
		}
	}

	@PreUpdate
	protected void onBaseEntityUpdate() {
		m_updatedAt = new Date();
	}
}
