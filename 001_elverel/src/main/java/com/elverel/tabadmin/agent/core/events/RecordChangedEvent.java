package com.elverel.tabadmin.agent.core.events;

import com.google.common.base.Objects;

/**
 * Event when a record has changed in a collection.
 */
public abstract class RecordChangedEvent<T>
{
    private final T m_data;
    private final boolean m_delete;

    /**
     * Creates a new {@link RecordChangedEvent}.
     */
    public RecordChangedEvent(T data, boolean delete)
    {
        m_data = data;
        m_delete = delete;
    }

    /**
     * Checks to see if this is a delete operation.
     */
    public boolean isDeleteEvent()
    {
        return m_delete;
    }

    /**
     * Gets the data associated with this event.
     */
    public T getData()
    {
        return m_data;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        // Exact class match keeps events of different subclasses with equal data unequal, and
        // keeps equals symmetric.
        if (obj.getClass() != this.getClass())
        {
            return false;
        }

        RecordChangedEvent<?> event = (RecordChangedEvent<?>) obj;

        return Objects.equal(m_data, event.m_data) &&
                m_delete == event.m_delete;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so equal events always hash alike.
        return Objects.hashCode(m_data, m_delete);
    }
}
