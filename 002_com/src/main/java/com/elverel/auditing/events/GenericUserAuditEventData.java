package com.elverel.auditing.events;

import com.elverel.auditing.IAuditHistoryEventData;
import com.elverel.auditing.UserAuditHistoryEventData;

import java.util.HashMap;

public class GenericUserAuditEventData extends UserAuditHistoryEventData
{
    public String m_eventType;
    Object m_payload;

    /*
     * Generic user audit event taking the type and payload of the given audit event.
     * A missing payload becomes an empty map.
     */
    public GenericUserAuditEventData(IAuditHistoryEventData auditEventData)
    {
        // A null argument leaves both the event type and the payload null.
        if (auditEventData != null)
        {
            m_eventType = auditEventData.eventType();
            Object obj = auditEventData.eventData();
            if (obj != null)
            {
                m_payload = auditEventData.eventData();
            }
            else
            {
                // A missing payload becomes an empty mutable map, so callers never get null from a
                // non-null source.
                m_payload = new HashMap<String, Object>();
            }
        }
    }


    @Override
    public String eventType()
    {
        return m_eventType;
    }

    @Override
    public Object getEventPayload()
    {
        return m_payload;
    }
}
