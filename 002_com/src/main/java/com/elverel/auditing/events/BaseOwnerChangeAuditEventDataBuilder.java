/*
 * Abstract builder that collects ownership-change details through chained setters and produces one
 * BaseOwnerChangeAuditEventData in a one-item list.
 */
package com.elverel.auditing.events;

import com.elverel.auditing.IUserAuditHistoryEventData;
import com.elverel.auditing.IUserAuditHistoryEventDataBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base class for building a 'changed content owner' audit item
 */
public abstract class BaseOwnerChangeAuditEventDataBuilder implements IUserAuditHistoryEventDataBuilder
{
    /**
     * No setter exists for the content type; it is protected so subclasses assign it, otherwise
     * the event carries a null type.
     */
    protected String m_contentType;
    Collection<Integer> m_contentIds;
    Integer m_oldOwnerId;
    Integer m_newOwnerId;

    public BaseOwnerChangeAuditEventDataBuilder withOldOwnerId(Integer oldOwnerId)
    {
        m_oldOwnerId = oldOwnerId;
        return this;
    }

    public BaseOwnerChangeAuditEventDataBuilder withNewOwnerId(Integer newOwnerId)
    {
        m_newOwnerId = newOwnerId;
        return this;
    }

    public BaseOwnerChangeAuditEventDataBuilder withContentIds(Collection<Integer> contentIds)
    {
        m_contentIds = contentIds;
        return this;
    }

    /**
     * Builds a new list and event per call from the current fields; owner ids left unset are
     * omitted from the payload.
     */
    @Override
    public List<IUserAuditHistoryEventData> build()
    {
        ArrayList<IUserAuditHistoryEventData> eventData = new ArrayList<IUserAuditHistoryEventData>();
        eventData.add(new BaseOwnerChangeAuditEventData(m_contentType, m_oldOwnerId, m_newOwnerId, m_contentIds));

        return eventData;
    }
}
