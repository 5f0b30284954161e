/*
 * Typed record-changed event whose payload is a cluster node.
 */
package com.elverel.tabadmin.agent.topology.events;

import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;
import com.elverel.tabadmin.topology.ClusterNode;

public class ClusterNodeRecordChangedEvent extends RecordChangedEvent<ClusterNode>
{
    /**
     * Both arguments go unchanged to the parent constructor.
     */
    public ClusterNodeRecordChangedEvent(ClusterNode node, boolean remove)
    {
        super(node, remove);
    }
}
