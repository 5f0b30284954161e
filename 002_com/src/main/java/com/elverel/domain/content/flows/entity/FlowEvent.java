/*
 * Hibernate entity for one row of flow_events, recording a flow id, an integer event type, its
 * creation time and the site id. It does not extend BaseEntity. It holds the flow as a plain id
 * column rather than an association, so loading an event never loads the flow. Ids come from the
 * flow_events_id_seq sequence on first persist.
 */
package com.elverel.domain.content.flows.entity;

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
@Table(name="flow_events")
public class FlowEvent implements Serializable
{
    private int m_id;
    private int m_flowId;
    private int m_eventType;
    private Date m_eventCreatedAt;
    private int m_siteId;

    @SequenceGenerator(name="FlowEventIdGenerator", sequenceName="flow_events_id_seq")
    @Id
    @GeneratedValue(generator="FlowEventIdGenerator")
    public int getId()
    {
        return m_id;
    }

    public void setId(int id)
    {
        m_id = id;
    }

    @Column(name = "flow_id")
    public int getFlowId()
    {
        return m_flowId;
    }

    public void setFlowId(int flowId)
    {
        m_flowId = flowId;
    }

    @Column(name = "event_type")
    public int getEventType()
    {
        return m_eventType;
    }

    public void setEventType(int eventType)
    {
        m_eventType = eventType;
    }

    @Column(name = "event_created_at")
    public Date getEventCreatedAt()
    {
        return m_eventCreatedAt;
    }

    public void setEventCreatedAt(Date eventCreatedAt)
    {
        m_eventCreatedAt = eventCreatedAt;
    }

    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }
}
