/*
 * Maps a row of datasource_versions, one numbered version of a Datasource, linked through a
 * required many-to-one join on datasource_id. The constructor copies the site, owner and update
 * time from the parent and takes the version number, content key and on-disk size from the caller,
 * leaving the sos type for setSosType. A null content key marks the stored content as deleted, and
 * getContentId reads the id back through the parent.
 */
package com.elverel.domain.content.datasources.entity;

import com.elverel.domain.content.IResourceVersion;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * This is a snapshot of a datasource.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "datasource_versions")
public class DatasourceVersion implements Serializable, IResourceVersion {
	/** Constructor for hibernate */
	public DatasourceVersion() {
	}

	/**
	 * The parent's owner becomes the publisher and its update time becomes the publish time, so
	 * both must be set on the datasource before the version is built. The id and sos type stay
	 * null here.
	 */
	public DatasourceVersion(Datasource datasource, int version, String contentKey, long sizeOnDisk) {
		m_siteId = datasource.getSiteId();
		m_datasource = datasource;
		m_publisherId = datasource.getOwnerId();
		m_versionNumber = version;
		m_publishedAt = datasource.getUpdatedAt();
		m_size = sizeOnDisk;
		m_contentKey = contentKey;
	}

	/**
	 * Package-private fields back the property-mapped getters.
	 */
	Integer m_id;
	Integer m_siteId;
	Datasource m_datasource;
	Integer m_publisherId;
	Integer m_versionNumber;
	Date m_publishedAt;
	Long m_size;
	String m_contentKey;
	String m_sosType;

	@Id
	@SequenceGenerator(name = "DatasourceVersionGen", sequenceName = "datasource_versions_id_seq")
	@GeneratedValue(generator = "DatasourceVersionGen")
	public Integer getId() {
		return m_id;
	}

	public void setId(Integer id) {
		this.m_id = id;
	}

	@Override
	@Column(name = "site_id")
	public Integer getSiteId() {
		return m_siteId;
	}
	
	/**
	 * Reads the id through the linked datasource, so it throws NullPointerException if none is
	 * set.
	 */
	@Override
	@Transient
	public Integer getContentId() {
		return getDatasource().getId();
	}
	
	public void setSiteId(int siteId) {
		this.m_siteId = siteId;
	}

	/**
	 * optional = false and a non-nullable join column require every version to reference a
	 * datasource before it is saved.
	 */
	@ManyToOne(optional = false)
	@JoinColumn(name = "datasource_id", nullable = false)
	public Datasource getDatasource() {
		return m_datasource;
	}

	public void setDatasource(Datasource datasource) {
		this.m_datasource = datasource;
	}

	
	@Column(name = "publisher_id")
	public Integer getPublisherId() {
		return m_publisherId;
	}

	
	public void setPublisherId(Integer userId) {
		this.m_publisherId = userId;
	}

	@Override
	@Column(name = "version_number")
	public Integer getVersionNumber() {
		return m_versionNumber;
	}

	
	public void setVersionNumber(Integer versionNumber) {
		this.m_versionNumber = versionNumber;
	}

	
	@Column(name = "published_at")
	public Date getPublishedAt() {
		return m_publishedAt;
	}

	
	public void setPublishedAt(Date publishedAt) {
		this.m_publishedAt = publishedAt;
	}

	
	@Column(name = "size")
	public Long getSize() {
		return m_size;
	}

	
	public void setSize(Long size) {
		this.m_size = size;
	}

	@Override
	@Column(name="content_key")
	public String getContentKey() {
		return m_contentKey;
	}

	@Override
	@Column(name = "sos_type")
	public String getSosType() {
		return m_sosType;
	}

	
	public void setSosType(String sosType) {
		m_sosType = sosType;
	}

	@Transient
	public boolean isContentDeleted() {
		return m_contentKey == null;
	}

	// Not persisted in the db
	
	@Transient
	public boolean isCurrentVersion() {
		// Always false for this entity.
		return false;
	}

	/**
	 * Setting null here makes isContentDeleted report true.
	 */
	public void setContentKey(String contentKey) {
		m_contentKey = contentKey;
	}
}
