/*
 * Maps one row of datasource_events, which records a timestamped event of an integer type for a
 * datasource on a site, with plain accessors over the fields.
 */
package com.elverel.domain.content.datasources.entity;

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

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "datasource_events")
public class DatasourceEvent implements Serializable {
	
	/**
	 * Ids and codes are primitives that default to 0 rather than null, so dynamic insert always
	 * writes them, including an event type that was never set.
	 */
	private long m_id;
	private int m_datasourceId;
	private int m_siteId;
	private Date m_eventTime;
	private int m_eventType;
	
	/**
	 * The id comes from datasource_events_id_seq when the entity is persisted.
	 */
	@Id
	@SequenceGenerator(name = "DatasourceEventIdGenerator", sequenceName = "datasource_events_id_seq")
	@GeneratedValue(generator = "DatasourceEventIdGenerator")
	public long getId() {
		return m_id;
	}
	
	public void setId(long id) {
		m_id = id;
	}
	
	@Column(name = "datasource_id")
	public int getDatasourceId() {
		return m_datasourceId;
	}
	
	public void setDatasourceId(int datasourceId) {
		m_datasourceId = datasourceId;
	}
	
	@Column(name = "site_id")
	public int getSiteId() {
		return m_siteId;
	}
	
	public void setSiteId(int siteId) {
		m_siteId = siteId;
	}
	
	@Column(name = "event_time")
	public Date getEventTime() {
		return m_eventTime;
	}
	
	public void setEventTime(Date eventTime) {
		m_eventTime = eventTime;
	}
	
	@Column(name = "event_type")
	public int getEventType() {
		return m_eventType;
	}
	
	public void setEventType(int eventType) {
		m_eventType = eventType;
	}
}
