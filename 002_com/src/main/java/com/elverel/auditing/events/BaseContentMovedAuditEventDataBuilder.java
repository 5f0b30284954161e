/*
 * Collects content-move details through chained setters and turns them into a single
 * BaseContentMovedAuditEventData in a one-item list. Container ids given as Integer or UUID are
 * turned into strings, so both kinds share the same payload field.
 */
package com.elverel.auditing.events;

import com.elverel.auditing.IUserAuditHistoryEventData;
import com.elverel.auditing.IUserAuditHistoryEventDataBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Builder for a content moved audit item
 */
public class BaseContentMovedAuditEventDataBuilder implements IUserAuditHistoryEventDataBuilder
{
    /**
     * All fields start null; any left unset is simply omitted from the built event's payload.
     */
    String m_contentType;
    Collection<Integer> m_contentIds;
    String m_oldContainerType;
    String m_oldContainerId;
    String m_newContainerType;
    String m_newContainerId;

    public BaseContentMovedAuditEventDataBuilder withContentType(String contentType)
    {
        m_contentType = contentType;
        return this;
    }

    public BaseContentMovedAuditEventDataBuilder withContentIds(Collection<Integer> contentIds)
    {
        m_contentIds = contentIds;
        return this;
    }

    public BaseContentMovedAuditEventDataBuilder withOldContainerType(String oldContainerType)
    {
        m_oldContainerType = oldContainerType;
        return this;
    }

    /**
     * A null id clears the field; otherwise its string form is kept, so 42 becomes "42".
     */
    public BaseContentMovedAuditEventDataBuilder withOldContainerId(Integer oldContainerId)
    {
        m_oldContainerId = (oldContainerId != null) ? oldContainerId.toString() : null;
        return this;
    }


    /**
     * Overwrites any id set by the Integer overload; the last call wins.
     */
    public BaseContentMovedAuditEventDataBuilder withOldContainerId(UUID oldContainerId)
    {
        m_oldContainerId = (oldContainerId != null) ? oldContainerId.toString() : null;
        return this;
    }

    public BaseContentMovedAuditEventDataBuilder withNewContainerType(String newContainerType)
    {
        m_newContainerType = newContainerType;
        return this;
    }

    public BaseContentMovedAuditEventDataBuilder withNewContainerId(Integer newContainerId)
    {
        m_newContainerId = (newContainerId != null) ? newContainerId.toString() : null;
        return this;
    }


    public BaseContentMovedAuditEventDataBuilder withNewContainerId(UUID newContainerId)
    {
        m_newContainerId = (newContainerId != null) ? newContainerId.toString() : null;
        return this;
    }

    /**
     * Each call returns a new list holding a new event built from the current fields, so the
     * builder can be reused; the content id collection is handed on as the same reference.
     */
    @Override
    public List<IUserAuditHistoryEventData> build()
    {
        ArrayList<IUserAuditHistoryEventData> eventData = new ArrayList<IUserAuditHistoryEventData>();
        eventData.add(new BaseContentMovedAuditEventData(m_contentType, m_contentIds,
                m_oldContainerType, m_oldContainerId, m_newContainerType, m_newContainerId));

        return eventData;
    }
}
