/*
 * Carries the notification parameters for a flow event: flow id, site id, an optional event type
 * and whether derived permissions are affected. The public constructors always set the permissions
 * flag to false, so the Builder is the only way to set it true.
 */
package com.elverel.domain.content.flows;

import com.elverel.domain.observation.IVizportalNotificationEventParams;

public class FlowEventParams implements IVizportalNotificationEventParams {
    private final int m_flowId;
    private final int m_siteId;
    private final IFlowEvent.EventType m_eventType;
    private final boolean m_affectsDerivedPermissions;

    public FlowEventParams(int flowId, int siteId) {
        // Leaves the event type null.
        this(flowId, siteId, null);
    }

    public FlowEventParams(int flowId, int siteId, IFlowEvent.EventType eventType) {
        this(flowId, siteId, eventType, false);
    }

    private FlowEventParams(int flowId, int siteId, IFlowEvent.EventType eventType, boolean affectsDerivedPermissions) {
        m_flowId = flowId;
        m_siteId = siteId;
        m_eventType = eventType;
        m_affectsDerivedPermissions = affectsDerivedPermissions;
    }

    public int getFlowId() { return m_flowId; }
    public int getSiteId() { return m_siteId; }
    public IFlowEvent.EventType getEventType() { return m_eventType; }
    public boolean affectsDerivedPermissions() { return m_affectsDerivedPermissions; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder
    {
        /**
         * Ids are held as Integer, and build unboxes them into the constructor's int parameters,
         * so calling build before both setFlowId and setSiteId throws NullPointerException.
         */
        private Integer m_flowId;
        private Integer m_siteId;
        private IFlowEvent.EventType m_eventType;
        private boolean m_affectsDerivedPermissions = false;

        private Builder() {}

        public Builder setFlowId(int flowId) { m_flowId = flowId; return this; }
        public Builder setSiteId(int siteId) { m_siteId = siteId; return this; }
        public Builder setEventType(IFlowEvent.EventType eventType) { m_eventType = eventType; return this; }
        public Builder setAffectsDerivedPermissions(boolean affectsDerivedPermissions) { m_affectsDerivedPermissions = affectsDerivedPermissions; return this; }

        /**
         * The event type may be left unset, giving null, and the permissions flag defaults to
         * false.
         */
        public FlowEventParams build()
        {
            return new FlowEventParams(m_flowId, m_siteId, m_eventType, m_affectsDerivedPermissions);
        }
    }
}
