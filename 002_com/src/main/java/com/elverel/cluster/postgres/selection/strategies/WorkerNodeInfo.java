package com.elverel.cluster.postgres.selection.strategies;

import com.elverel.cluster.zk.postgres.NodeState;
import com.elverel.cluster.zk.postgres.WorkerNode;

/**
 * This class contains all data about WorkerNode that might help to choose Postgres Master.
 * The decision-making can be of course in more detailed grained code, but this is an easy way how to model stable inputs
 * into strategies
 */
public class WorkerNodeInfo {

    /**
     * Not final because CandidateLoader overwrites it with the max over all nodes once every node
     * has been read.
     */
    private long m_newestNodeTimestamp;
    private final long m_nodeTimestamp;
    private final NodeState m_nodeState;
    private final WorkerNode m_targetNode;


    public WorkerNodeInfo(WorkerNode targetNode, long nodeTimestamp, NodeState nodeState, long newestNodeTimestamp) {
        m_newestNodeTimestamp = newestNodeTimestamp;
        m_nodeTimestamp = nodeTimestamp;
        m_targetNode = targetNode;
        m_nodeState = nodeState;
    }

    public void setNewestNodeTimestamp(long newestTimestamp) {
        m_newestNodeTimestamp = newestTimestamp;
    }

    public WorkerNode getTargetNode() {
        return m_targetNode;
    }

    public String getNodeName() {
        return m_targetNode.getName();
    }

    public long getNodeTimestamp() {
        return m_nodeTimestamp;
    }

    public NodeState getNodeState() {
        return m_nodeState;
    }

    public long getNewestNodeTimestamp() {
        return m_newestNodeTimestamp;
    }


    /**
     * Age of the Database relative to the newest Node that we have
     *
     * @return age of the postgres database relative to most up-to-date database instance that we have available
     */
    public long getRelativeAgeMillis() {
        // For newest 250 and node 180, this gives 70. The node that set the newest timestamp gets
        // 0. When built by CandidateLoader, the result is never negative, because the newest value
        // is a max that includes this node's own timestamp.
        return m_newestNodeTimestamp - m_nodeTimestamp;
    }

    @Override
    public String toString() {
        return "WorkerNodeInfo{" +
                "m_newestNodeTimestamp=" + m_newestNodeTimestamp +
                ", m_nodeTimestamp=" + m_nodeTimestamp +
                ", m_nodeState=" + m_nodeState +
                ", m_targetNode=" + m_targetNode +
                '}';
    }
}
