package com.elverel.tabadmin.agent.core.events;

import com.elverel.tabadmin.topology.ClusterNode;

/**
 * An event that indicates we need to reconcile the local service statuses
 * of a cluster node.
 */
public class ServiceStatusReconciliationEvent {
    private final long m_time;
    private final ClusterNode m_clusterNode;

    public ServiceStatusReconciliationEvent(ClusterNode node, long eventTime) {
        m_time = eventTime;
        m_clusterNode = node;
    }

    /**
     * Returns the time passed to the constructor. The state event names the same accessor getTime.
     */
    public long getEventTime() {
        return m_time;
    }

    public ClusterNode getClusterNode() {
        return m_clusterNode;
    }
}
