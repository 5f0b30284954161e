/*
 * Maps one row of database_asset_events: an event of a given type recorded against a database
 * asset id and site at a creation time. The mapping sits on the getters, ids come from a sequence,
 * and the transient getUri builds a path from the id.
 */
package com.elverel.domain.content.databases.entity;

import com.elverel.domain.content.databases.observers.IDatabaseEvent;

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
@Table(name = "database_asset_events")
public class DatabaseEventEntity implements Serializable, IDatabaseEvent {
    /**
     * Boxed, so it stays null until Hibernate assigns a value from database_asset_events_id_seq.
     */
    private Long m_id;
    private int m_databaseId;
    private int m_siteId;
    private Date m_eventCreatedAt;
    private EventType m_eventType;

    @SequenceGenerator(name = "DatabaseEventIdGenerator",
            sequenceName = "database_asset_events_id_seq")
    @Id
    @GeneratedValue(generator = "DatabaseEventIdGenerator")
    @Column(name = "id")
    public Long getId() {
        return m_id;
    }

    public void setId(Long id) {
        this.m_id = id;
    }

    /**
     * A plain int stored in database_asset_id; it is a number, not a mapped relation to
     * DatabaseAsset.
     */
    @Column(name = "database_asset_id")
    public int getDatabaseId() {
        return m_databaseId;
    }

    public void setDatabaseId(int databaseId) {
        m_databaseId = databaseId;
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
        m_eventType = eventType;
    }

    /**
     * Concatenates the id, so before the entity is persisted it yields "databases/events/null".
     */
    @Transient
    public String getUri() {
        return "databases/events/" + getId();
    }
}
