/*
 * Maps rows of the workbook_events table, each recording an event of an integer type for a
 * workbook and site at a given time. The workbook and site are plain int columns rather than JPA
 * relations, and ids are long values from the workbook_events_id_seq sequence.
 */
package com.elverel.domain.content.workbooks.entity;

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
@Table(name="workbook_events")
public class WorkbookEvent implements Serializable {
  private long m_id;
  private int m_workbookId;
  private int m_siteId;
  private Date m_eventTime;
  private int m_eventType;

  @SequenceGenerator(name="WorkbookEventIdGenerator", sequenceName="workbook_events_id_seq")
  @Id
  @GeneratedValue(generator="WorkbookEventIdGenerator")
  public long getId() {
    return m_id;
  }

  public void setId(final long id) {
    m_id = id;
  }
  
  @Column(name="workbook_id")
  public int getWorkbookId() {
    return m_workbookId;
  }

  public void setWorkbookId(final int workbookId) {
    m_workbookId = workbookId;
  }

  @Column(name="site_id")
  public int getSiteId() {
    return m_siteId;
  }

  public void setSiteId(final int siteId) {
    m_siteId = siteId;
  }

  @Column(name="event_time")
  public Date getEventTime() {
    return m_eventTime;
  }

  public void setEventTime(final Date eventTime) {
    m_eventTime = eventTime;
  }

  @Column(name="event_type")
  public int getEventType() {
    return m_eventType;
  }

  public void setEventType(final int eventType) {
    m_eventType = eventType;
  }
}
