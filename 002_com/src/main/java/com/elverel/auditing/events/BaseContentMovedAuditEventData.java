/*
 * Holds the details of one content move, namely the content type and ids plus the old and new
 * container's type and id, and exposes them as the ContentMovedAuditEvent payload map. Container
 * ids arrive here already as strings.
 */
package com.elverel.auditing.events;

import com.elverel.auditing.UserAuditHistoryEventData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for a content moved audit item
 *
 */
public class BaseContentMovedAuditEventData extends UserAuditHistoryEventData
{
    String m_contentType;
    /**
     * Stored as the reference given, not copied, so later changes to that collection show in the
     * payload.
     */
    Collection<Integer> m_contentIds;
    String m_oldContainerType;
    String m_oldContainerId;
    String m_newContainerType;
    String m_newContainerId;

    public static final String EVENT_TYPE = "ContentMovedAuditEvent";
    /**
     * Key names used in the payload map returned by getEventPayload.
     */
    public static final String CONTENT_TYPE = "contentType";
    public static final String CONTENT_IDS = "contentIds";
    public static final String OLD_CONTAINER_TYPE = "oldContainerType";
    public static final String OLD_CONTAINER_ID = "oldContainerId";
    public static final String NEW_CONTAINER_TYPE = "newContainerType";
    public static final String NEW_CONTAINER_ID = "newContainerId";

    public BaseContentMovedAuditEventData(String contentType, Collection<Integer> contentIds,
            String oldContainerType, String oldContainerId, String newContainerType,
            String newContainerId)
    {
        m_contentType = contentType;
        m_contentIds = contentIds;
        m_oldContainerType = oldContainerType;
        m_oldContainerId = oldContainerId;
        m_newContainerType = newContainerType;
        m_newContainerId = newContainerId;
    }

    /**
     * Fixed type name, the same for every instance.
     */
    @Override
    public String eventType()
    {
        return EVENT_TYPE;
    }

    @Override
    public Object getEventPayload()
    {
        // A fresh map per call; a null field is left out rather than stored as a null value, so an
        // event with every field null yields an empty map.
        Map<String, Object> eventData = new HashMap<>();
        if (m_contentType != null)
        {
            eventData.put(CONTENT_TYPE, m_contentType);
        }
        if (m_contentIds != null)
        {
            eventData.put(CONTENT_IDS, m_contentIds);
        }
        if (m_oldContainerType != null)
        {
            eventData.put(OLD_CONTAINER_TYPE, m_oldContainerType);
        }
        if (m_oldContainerId != null)
        {
            eventData.put(OLD_CONTAINER_ID, m_oldContainerId);
        }
        if (m_newContainerType != null)
        {
            eventData.put(NEW_CONTAINER_TYPE, m_newContainerType);
        }
        if (m_newContainerId != null)
        {
            eventData.put(NEW_CONTAINER_ID, m_newContainerId);
        }

        return eventData;
    }
}
