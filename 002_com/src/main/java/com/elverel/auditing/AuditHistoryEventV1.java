/*
 * Holds one audit event's status, result text and event data, and reports a fixed version number
 * and service name that every instance shares. The three fields are set once by the constructor
 * and never changed after. Equality and hashing look only at those three fields, because version
 * and service are constants and cannot differ between instances.
 */
package com.elverel.auditing;

import java.util.Objects;

/**
 * Basic implementation of {@link IAuditHistoryEvent}
 */
public class AuditHistoryEventV1 implements IAuditHistoryEvent {
    private static final int VERSION = 1;
    private static final String SERVICE_NAME = "TableauServer";

    private AuditHistoryEventStatus m_status;
    private String m_result;
    private IAuditHistoryEventData m_eventData;

    public AuditHistoryEventV1(
            AuditHistoryEventStatus status,
            String result,
            IAuditHistoryEventData eventData){
        m_status = status;
        m_result = result;
        m_eventData = eventData;
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public String getService() {
        return SERVICE_NAME;
    }

    @Override
    public AuditHistoryEventStatus getStatus() {
        return m_status;
    }

    @Override
    public String getResult() {
        return m_result;
    }

    @Override
    public IAuditHistoryEventData getEventData() {
        return m_eventData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The instanceof check also accepts subclasses, so a subclass instance with the same three
        // fields counts as equal.
        if (!(obj instanceof AuditHistoryEventV1)) return false;

        AuditHistoryEventV1 event = (AuditHistoryEventV1)obj;
        // Status is compared by reference, while result and data go through Objects.equals so that
        // a null on both sides still matches.
        return m_status == event.m_status
                && Objects.equals(m_result, event.m_result)
                && Objects.equals(m_eventData, event.m_eventData);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal events get equal hash codes,
        // and null fields are allowed.
        return Objects.hash(m_status, m_result, m_eventData);
    }
}
