/*
 * Accepts a worker node as a master candidate only when the NodeState it reports equals the fixed
 * target state given at construction. It logs the outcome either way.
 */
package com.elverel.cluster.postgres.selection.strategies.constraints;

import com.elverel.cluster.postgres.selection.strategies.WorkerNodeInfo;
import com.elverel.cluster.zk.postgres.NodeState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EqualNodeStateConstraint implements IPostgresMasterSelectionConstraint {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(EqualNodeStateConstraint.class);

    private final NodeState m_targetNodeState;

    public EqualNodeStateConstraint(NodeState targetNodeState) {
        m_targetNodeState = targetNodeState;
    }

    @Override
    public boolean meetsConstraint(WorkerNodeInfo targetWorkerNodeInfo) {
        NodeState nodeState = targetWorkerNodeInfo.getNodeState();
        // The worker's state is compared to the target with equals. Under the equals contract, a
        // null target never matches a non-null state.
        boolean valid = nodeState.equals(m_targetNodeState);
        S_LOGGER.info("WorkerNode {} with NodeState {} {} target NodeState {}",
            targetWorkerNodeInfo.getTargetNode().getName(), nodeState,
            valid ? "meets" : "does not meet", m_targetNodeState);
        return valid;
    }
}
