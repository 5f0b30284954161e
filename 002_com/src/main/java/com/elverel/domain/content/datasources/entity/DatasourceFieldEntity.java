/*
 * Maps one row of datasource_fields, a named and described field tied by integer id to its
 * datasource and site, with plain accessors and property-access mapping through the getters.
 */
package com.elverel.domain.content.datasources.entity;

import com.elverel.core.entity.BaseEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "datasource_fields")
public class DatasourceFieldEntity extends BaseEntity implements Serializable {
	
	/**
	 * The int fields default to 0 and are never null, so dynamic insert always includes them; a
	 * datasource id left unset is written as 0.
	 */
	private int m_id;
	private int m_datasourceId;
	private String m_name;
	private String m_description;
	private int m_siteId;
	
	/**
	 * The id is generated from datasource_fields_id_seq when the entity is first persisted.
	 */
	@Id
	@SequenceGenerator(name = "ColumnIdGenerator",
			sequenceName = "datasource_fields_id_seq")
	@GeneratedValue(generator = "ColumnIdGenerator")
	public int getId() {
		return m_id;
	}
	
	public void setId(int id) {
		m_id = id;
	}
	
	@Column(name = "name")
	public String getName() {
		return m_name;
	}
	
	public void setName(String name) {
		m_name = name;
	}
	
	@Column(name = "description")
	public String getDescription() {
		return m_description;
	}
	
	public void setDescription(String description) {
		m_description = description;
	}
	
	@Column(name = "datasource_id")
	public int getDatasourceId() {
		return m_datasourceId;
	}
	
	public void setDatasourceId(int datasourceId) {
		this.m_datasourceId = datasourceId;
	}
	
	@Column(name = "site_id")
	public int getSiteId() {
		return m_siteId;
	}
	
	public void setSiteId(int siteId) {
		this.m_siteId = siteId;
	}
	
}
