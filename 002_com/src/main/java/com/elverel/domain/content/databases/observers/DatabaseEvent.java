/*
 * Value with final fields that describes one database event: the database and site, the event
 * type, an id, and a creation time taken when the object is constructed. getUri builds a relative
 * path from the id.
 */
package com.elverel.domain.content.databases.observers;

import java.util.Date;

/**
 * Information about a database related operation.
 */
public class DatabaseEvent implements IDatabaseEvent
{

    private final int m_databaseId;
    private final int m_siteId;
    private final EventType m_eventType;
    private final Date m_createdAt;
    private final Long m_eventId;

    public DatabaseEvent(int databaseId, int siteId, EventType eventType, Long eventId) {
        m_databaseId = databaseId;
        m_siteId = siteId;
        m_eventType = eventType;
        // The timestamp is the construction time, not a time supplied by the caller.
        m_createdAt = new Date();
        m_eventId = eventId;
    }

    public DatabaseEvent(int databaseId, int siteId, EventType eventType) {
        m_databaseId = databaseId;
        m_siteId = siteId;
        m_eventType = eventType;
        m_createdAt = new Date();
        // Without an id, Long.MIN_VALUE is stored instead of null, so getUri gives
        // "databases/events/-9223372036854775808" rather than "databases/events/null".
        m_eventId = Long.MIN_VALUE;
    }

    @Override
    public int getDatabaseId() {
        return m_databaseId;
    }

    @Override
    public int getSiteId() {
        return m_siteId;
    }

    @Override
    public Long getId() {
        return m_eventId;
    }

    @Override
    public EventType getEventType() {
        return m_eventType;
    }

    @Override
    public Date getEventCreatedAt() {
        return m_createdAt;
    }

    @Override
    public String getUri() {
        return "databases/events/" + getId();
    }
}
