package com.elverel.cluster.zk.postgres;

/**
 * The state a repository worker node publishes in the coordination service, from worst to best:
 * states are compared by their order.
 */
public enum NodeState {
    /** The node's database failed. */
    FAILED,
    /** The node is registered but its database is not serving yet. */
    CONNECTED,
    /** The node's database is a standby that follows the master. */
    SYNCHRONIZED,
    /** The node's database is the master and serves requests. */
    AVAILABLE
}
