/*
 * Mutable holder for one policy or principal change, filled through chained setters that each
 * return this. The data and annotations setters take Object and cast it to HashMap. Metadata is
 * kept as a plain Object and is inspected only by checkAndSetUpdateTimestamp, so that call must
 * come after setMetadata to see it. The stored change type drives the three boolean checks.
 */
package com.elverel.allegro.policystoresync;

import com.vallalor.policystore.api.v1.model.NotificationEventType;
import com.vallalor.policystore.api.v1.model.PolicyMetadata;
import com.vallalor.policystore.api.v1.model.PrincipalMetadata;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

public class WrappedPolicyNotificationEventItem {

    private String m_metricName;
    private String m_scopeValue;
    private NotificationEventType m_changeType;
    private Map<String, Object> m_data;
    private Map<String, String> m_annotations;
    /**
     * May be PolicyMetadata, PrincipalMetadata or any other object, but only those two types
     * supply an update time.
     */
    private Object m_metadata;
    /**
     * Epoch milliseconds; it stays 0 until checkAndSetUpdateTimestamp runs.
     */
    private long m_updateTimestamp;
    private String m_type;

    public WrappedPolicyNotificationEventItem setType(String type)
    {
        m_type = type;
        return this;
    }

    public String getType()
    {
        return m_type;
    }

    public WrappedPolicyNotificationEventItem setMetricName(String name) {
        m_metricName = name;
        return this;
    }

    public String getMetricName() {
        return m_metricName;
    }

    public WrappedPolicyNotificationEventItem setScopeValue(String value) {
        m_scopeValue = value;
        return this;
    }

    public String getScopeValue() {
        return m_scopeValue;
    }

    public WrappedPolicyNotificationEventItem setData(Object object) {
        // A null passes the cast, while any non-HashMap object throws ClassCastException;
        // setAnnotations behaves the same way.
        m_data = (HashMap<String, Object>) object;
        return this;
    }

    public Map<String, Object> getData() {
        return m_data;
    }

    public WrappedPolicyNotificationEventItem setAnnotations(Object object) {
        m_annotations = (HashMap<String, String>) object;
        return this;
    }

    public Map<String, String> getAnnotations() {
        return m_annotations;
    }

    public WrappedPolicyNotificationEventItem setMetadata(Object object) {
        m_metadata = object;
        return this;
    }

    public Object getMetadata() {
        return m_metadata;
    }

    public WrappedPolicyNotificationEventItem setChangeType(NotificationEventType changeType) {
        m_changeType = changeType;
        return this;
    }

    public long getUpdateTimestamp() {
        return m_updateTimestamp;
    }

    /**
     * Null metadata, metadata of another type, or a null update time all fall back to
     * eventTimestamp. Otherwise the update time is parsed as an ISO-8601 instant and converted to
     * epoch milliseconds.
     */
    public WrappedPolicyNotificationEventItem checkAndSetUpdateTimestamp(long eventTimestamp) {
        if (m_metadata == null) {
            m_updateTimestamp = eventTimestamp;
            return this;
        }

        String updateTime = null;

        if (m_metadata instanceof PrincipalMetadata) {
            updateTime = ((PrincipalMetadata) m_metadata).getUpdateTime();
        } else if (m_metadata instanceof PolicyMetadata) {
            updateTime = ((PolicyMetadata) m_metadata).getUpdateTime();
        }

        // Instant.parse throws DateTimeParseException for a string that is not a valid instant,
        // such as one without a zone designator.
        this.m_updateTimestamp = updateTime != null ? Instant.parse(updateTime).toEpochMilli() : eventTimestamp;
        return this;
    }

    public boolean isDeleted() {
        // With a null or any other change type, all three checks return false.
        return this.m_changeType == NotificationEventType.DELETED;
    }

    public boolean isUpdated() {
        return this.m_changeType == NotificationEventType.UPDATED;
    }

    public boolean isCreated() {
        return this.m_changeType == NotificationEventType.CREATED;
    }
}
