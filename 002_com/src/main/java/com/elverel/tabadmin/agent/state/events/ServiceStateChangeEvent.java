package com.elverel.tabadmin.agent.state.events;

import com.google.common.base.Objects;
import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;
import com.elverel.tabadmin.agent.state.AgentServiceStateMachine;
import com.elverel.tabadmin.agent.topology.ServiceIdentityStateChange;

/**
 * This class represents an event that an Agent has changed the local state of a service instance.
 * It contains the change that triggered the agent to take action and the resulting state.
 */
public class ServiceStateChangeEvent extends RecordChangedEvent<ServiceStateChangeEvent.AgentServiceStateRecord>
{
    /**
     * The deleted flag is passed unchanged to the base event.
     */
    public ServiceStateChangeEvent(AgentServiceStateRecord record, boolean deleted)
    {
        super(record, deleted);
    }

    /**
     * A record that an agent has decided to change the state of a service
     */
    public static class AgentServiceStateRecord
    {
        private ServiceIdentityStateChange m_change;
        private final long m_configurationMtime;
        private AgentServiceStateMachine.AgentServiceState m_state;

        public AgentServiceStateRecord(ServiceIdentityStateChange change, long configurationMtime, AgentServiceStateMachine.AgentServiceState state)
        {
            m_change = change;
            m_configurationMtime = configurationMtime;
            m_state = state;
        }

        public ServiceIdentityStateChange getChange()
        {
            return m_change;
        }

        public long getConfigurationMTime()
        {
            return m_configurationMtime;
        }

        public AgentServiceStateMachine.AgentServiceState getState()
        {
            return m_state;
        }

        @Override
        public String toString()
        {
            // Both the change and the state must be non-null here, or this throws.
            return String.format("Service: %s, Current State: %s",
                    m_change.toString(), m_state.toString());
        }

        /**
         * Equality compares only the change and the state. Two records that differ only in
         * configuration mtime are equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
                return false;

            // This is an exact class match, so a subclass instance never equals this class.
            if (obj.getClass() != this.getClass())
                return false;

            final AgentServiceStateRecord record = (AgentServiceStateRecord)obj;
            return Objects.equal(m_change, record.m_change)
                && Objects.equal(m_state, record.m_state);
        }

        @Override
        public int hashCode()
        {
            // Hashes the same two fields equals compares, which keeps the two consistent.
            return Objects.hashCode(m_change, m_state);
        }
    }
}
