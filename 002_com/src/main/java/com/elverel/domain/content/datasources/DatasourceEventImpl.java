package com.elverel.domain.content.datasources;

import com.elverel.domain.content.datasources.entity.DatasourceEvent;

import java.util.Date;

/**
 * Read-only view that delegates to a DatasourceEvent entity. A null entity is accepted by the
 * constructor and fails on the first getter call.
 */
public class DatasourceEventImpl implements IDatasourceEvent {

    private final DatasourceEvent m_entity;

    /**
     * Constructor
     *
     * @param entity the entity reference 
     */
    public DatasourceEventImpl(DatasourceEvent entity) {
        m_entity = entity;
    }

    /**
     * Gets the datasource event id.
     *
     * @return the datasource event id.
     */
    public long getId() {
        return m_entity.getId();
    }

    /**
     * Gets the datasource id.
     *
     * @return the datasource id.
     */
    public int getDatasourceId() {
        return m_entity.getDatasourceId();
    }

    /**
     * Gets the datasource site id.
     *
     * @return the datasource site id.
     */
    public int getSiteId() {
        return m_entity.getSiteId();
    }

    /**
     * Gets the datasource event time.
     *
     * @return the datasource event time.
     */
    public Date getEventTime() {
        return m_entity.getEventTime();
    }

    /**
     * Gets the datasource event type.
     *
     * @return the datasource event type.
     */
    public EventType getEventType() {
        // The stored string is converted with EventType.valueOf on every call, so it must name an
        // existing event type.
        return EventType.valueOf(m_entity.getEventType());
    }

}
