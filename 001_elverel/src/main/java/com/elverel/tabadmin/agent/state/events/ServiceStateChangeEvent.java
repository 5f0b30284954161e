/*
 * Pairs a controller-requested service with the state the agent tracks for it, and wraps that pair
 * in a record-changed event whose deleted flag marks a removal.
 */
package com.elverel.tabadmin.agent.state.events;

import com.google.common.base.Objects;
import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine.AgentServiceState;
import com.elverel.tabadmin.topology.ControllerRequestedService;

/**
 * Represents that an agent service state, tracked by this Agent, has been modified.
 */
public class ServiceStateChangeEvent extends RecordChangedEvent<ServiceStateChangeEvent.AgentServiceStateRecord>
{
    /**
     * The deleted flag is passed straight to the base event, and the record is not checked for
     * null here.
     */
    public ServiceStateChangeEvent(AgentServiceStateRecord record, boolean deleted)
    {
        super(record, deleted);
    }

    public static class AgentServiceStateRecord
    {
        private ControllerRequestedService m_service;
        private AgentServiceState m_state;

        public AgentServiceStateRecord(final ControllerRequestedService m_service, final AgentServiceState m_state)
        {
            this.m_service = m_service;
            this.m_state = m_state;
        }

        public ControllerRequestedService getService()
        {
            return m_service;
        }

        public AgentServiceState getState()
        {
            return m_state;
        }

        @Override
        public boolean equals(Object obj)
        {
            // A null argument is never equal, and this check keeps obj.getClass() below from
            // throwing.
            if (obj == null) {
                return false;
            }

            // Ensure that objects are the same exact class
            if (obj.getClass() != getClass()) {
                return false;
            } else {
                final AgentServiceStateRecord testObject = (AgentServiceStateRecord)obj;
                // Objects.equal treats two nulls as equal, so records with a null service or state
                // still compare by value.
                return  (Objects.equal(m_service, testObject.m_service))
                        && (Objects.equal(m_state, testObject.m_state));
            }

        }

        @Override
        public int hashCode()
        {
            // Hashes the same two fields that equals compares, so equal records always share a
            // hash code; null fields are allowed.
            return Objects.hashCode(m_service, m_state);
        }
    }
}
