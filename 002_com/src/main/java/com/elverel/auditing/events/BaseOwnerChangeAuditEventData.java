/*
 * Holds the details of one content ownership change, namely the content type, content ids and old
 * and new owner ids, and exposes them through getters and as the OwnerChangeAuditEvent payload
 * map.
 */
package com.elverel.auditing.events;

import com.elverel.auditing.UserAuditHistoryEventData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for a content changed owner audit item
 */
public class BaseOwnerChangeAuditEventData extends UserAuditHistoryEventData
{
    public static final String EVENT_TYPE = "OwnerChangeAuditEvent";
    public static final String CONTENT_TYPE = "contentType";
    public static final String CONTENT_IDS = "contentIds";
    public static final String OLD_OWNER_ID = "oldOwnerId";
    public static final String NEW_OWNER_ID = "newOwnerId";

    String m_contentType;
    Collection<Integer> m_contentIds;
    Integer m_oldOwnerId;
    Integer m_newOwnerId;

    /**
     * Argument order puts the owner ids before the content ids, unlike the field order.
     */
    public BaseOwnerChangeAuditEventData(String contentType, Integer oldOwnerId, Integer newOwnerId,
            Collection<Integer> contentIds)
    {
        m_contentType = contentType;
        m_contentIds = contentIds;
        m_oldOwnerId = oldOwnerId;
        m_newOwnerId = newOwnerId;
    }

    public String getContentType()
    {
        return m_contentType;
    }

    public Collection<Integer> getContentIds()
    {
        return m_contentIds;
    }

    public Integer getOldOwnerId()
    {
        return m_oldOwnerId;
    }

    public Integer getNewOwnerId()
    {
        return m_newOwnerId;
    }

    @Override
    public String eventType()
    {
        return EVENT_TYPE;
    }

    @Override
    public Map<String, Object> getEventPayload()
    {
        Map<String, Object> eventData = new HashMap<>();
        // Unlike the other keys, the content type is always put, so a null type appears as a key
        // mapped to null.
        eventData.put(CONTENT_TYPE, m_contentType);
        if (m_contentIds != null)
        {
            eventData.put(CONTENT_IDS, m_contentIds);
        }

        if (m_oldOwnerId != null)
        {
            eventData.put(OLD_OWNER_ID, m_oldOwnerId);
        }

        if (m_newOwnerId != null)
        {
            eventData.put(NEW_OWNER_ID, m_newOwnerId);
        }


        // For example, type "doc" with only a new owner 7 gives a map of contentType "doc" and
        // newOwnerId 7.
        return eventData;
    }
}
