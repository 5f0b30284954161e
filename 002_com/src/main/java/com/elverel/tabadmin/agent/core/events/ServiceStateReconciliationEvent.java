package com.elverel.tabadmin.agent.core.events;

import com.elverel.tabadmin.topology.ClusterNode;

/**
 * An event that indicates we need to reconcile the local service states
 * of a cluster node.
 */
public class ServiceStateReconciliationEvent {
    private final long m_time;
    private final ClusterNode m_clusterNode;

    /**
     * Both arguments are stored as given. Neither the node nor the time is checked.
     */
    public ServiceStateReconciliationEvent(ClusterNode node, long eventTime) {
        m_time = eventTime;
        m_clusterNode = node;
    }

    public long getTime() {
        return m_time;
    }

    public ClusterNode getClusterNode() {
        return m_clusterNode;
    }
}
