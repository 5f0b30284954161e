package com.elverel.service;

/**
 * Tells which node of the cluster this is.
 */
public interface INodeInfoProvider {

    /** The id of this node, unique in the cluster (for example "node1"). */
    String getUniqueNodeIdentifier();
}
