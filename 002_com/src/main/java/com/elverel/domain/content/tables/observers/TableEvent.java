/*
 * Holds an immutable record of one event on a table: its table and site ids, the event type, an
 * optional id, and a creation time stamped when the object is built. getUri renders a path from
 * the id.
 */
package com.elverel.domain.content.tables.observers;

import java.util.Date;

public class TableEvent implements ITableEvent
{
    private final int m_tableId;
    private final int m_siteId;
    private final EventType m_eventType;
    private final Date m_createdAt;
    private final Long m_eventId;

    public TableEvent(int tableId, int siteId, EventType eventType, Long eventId)
    {
        m_tableId = tableId;
        m_siteId = siteId;
        m_eventType = eventType;
        m_createdAt = new Date();
        m_eventId = eventId;

    }

    public TableEvent(int tableId, int siteId, EventType eventType)
    {
        m_tableId = tableId;
        m_siteId = siteId;
        m_eventType = eventType;
        m_createdAt = new Date();
        // Long.MIN_VALUE marks an event with no assigned id, so getUri then yields
        // "tables/events/-9223372036854775808".
        m_eventId = Long.MIN_VALUE;
    }

    @Override
    public int getTableId()
    {
        return m_tableId;
    }

    @Override
    public int getSiteId()
    {
        return m_siteId;
    }

    @Override
    public Long getId()
    {
        return m_eventId;
    }

    @Override
    public EventType getEventType()
    {
        return m_eventType;
    }

    @Override
    public Date getEventCreatedAt()
    {
        return m_createdAt;
    }

    @Override
    public String getUri()
    {
        // A null id from the first constructor renders as "tables/events/null".
        return "tables/events/" + getId();
    }
}
