/*
 * Exposes a stored WorkbookEvent entity through IWorkbookEvent by reading each value from the
 * entity when the getter is called, so nothing is copied at construction.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.domain.content.workbooks.entity.WorkbookEvent;

import java.util.Date;

/**
 * The implementation of an IWorkbookEvent, backed by a WorkbookEvent entity.
 */
public class WorkbookEventImpl implements IWorkbookEvent {
    private final WorkbookEvent m_entity;

    public WorkbookEventImpl(WorkbookEvent entity) {
        this.m_entity = entity;
    }

    @Override
    public long getId() {
        return m_entity.getId();
    }

    @Override
    public int getWorkbookId() {
        return m_entity.getWorkbookId();
    }

    @Override
    public int getSiteId() {
        return m_entity.getSiteId();
    }

    @Override
    public Date getEventTime() {
        return m_entity.getEventTime();
    }

    @Override
    public EventType getEventType() {
        // The entity's stored event type is converted with EventType.valueOf on every call and is
        // not cached.
        return EventType.valueOf(m_entity.getEventType());
    }
}
