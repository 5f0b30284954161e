/*
 * Maps one field name of a remote datasource to its usage count, scoped by site, in the
 * ml_ranked_datasource_fields table.
 */
package com.elverel.recommendations.ml.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * An entity class for a datasource field together with its usage stats.
 */
@Entity
@Table(name="ml_ranked_datasource_fields", schema="recommendations")
public class RankedDatasourceFieldEntity implements Serializable {
	public void setDatasourceRemoteId(int datasourceRemoteId) { this.datasourceRemoteId = datasourceRemoteId; }
	public int getDatasourceRemoteId() { return datasourceRemoteId; }
	public String getFieldName() { return fieldName; }
	public void setFieldName(String fieldName) { this.fieldName = fieldName; }
	public int getUsage() { return usage; }
	public void setUsage(int usage) { this.usage = usage; }
	public Integer getSiteId() { return siteId; }
	public void setSiteId(Integer siteId) { this.siteId = siteId; }

	@Column(name="ID")
	@Id
	private Long id;
	@Column(name="DATASOURCE_REMOTE_ID")
	private int datasourceRemoteId;
	@Column(name="FIELD_NAME")
	private String fieldName;
	@Column(name="USAGE")
	private int usage;
	/**
	 * Boxed so that it can be null.
	 */
	@Column(name="SITE_ID")
	private Integer siteId;
}
