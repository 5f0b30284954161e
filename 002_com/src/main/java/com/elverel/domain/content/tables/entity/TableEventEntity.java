/*
 * Records one event on a table asset as a table_asset_events row: which table and site, when it
 * happened and its EventType. Its Long id comes from its own sequence. Unlike the asset entities
 * it does not extend BaseEntity, and getUri derives a path from the id without storing it.
 */
package com.elverel.domain.content.tables.entity;

import com.elverel.domain.content.tables.observers.ITableEvent;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "table_asset_events")
public class TableEventEntity implements Serializable, ITableEvent {

  private Long m_id;
  private int m_tableId;
  private int m_siteId;
  private Date m_eventCreatedAt;
  private EventType m_eventType;

  @SequenceGenerator(name = "TableEventIdGenerator", sequenceName = "table_asset_events_id_seq")
  @Id
  @GeneratedValue(generator = "TableEventIdGenerator")
  @Column(name = "id")
  public Long getId() {
    return m_id;
  }

  public void setId(Long id) {
    m_id = id;
  }

  @Column(name = "table_asset_id")
  public int getTableId() {
    return m_tableId;
  }

  public void setTableId(int tableId) {
    m_tableId = tableId;
  }

  @Column(name = "site_id")
  public int getSiteId() {
    return m_siteId;
  }

  public void setSiteId(int siteId) {
    m_siteId = siteId;
  }

  @Column(name = "event_created_at")
  public Date getEventCreatedAt() {
    return m_eventCreatedAt;
  }

  public void setEventCreatedAt(Date eventTime) {
    m_eventCreatedAt = eventTime;
  }

  @Enumerated
  @Column(name = "event_type")
  public EventType getEventType() {
    return m_eventType;
  }

  public void setEventType(EventType eventType) {
    this.m_eventType = eventType;
  }

  @Transient
  public String getUri() {
    // Before an id is assigned this yields tables/events/null, since string concatenation prints a
    // null Long as null.
    return "tables/events/" + getId();
  }
}
