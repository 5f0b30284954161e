package com.elverel.tabadmin.topology;

import java.util.Map;

/**
 * Reads the cluster node configuration for the whole cluster
 */
public interface IClusterNodeReader {
    /**
     * Maps each known host to its ClusterNode configuration.
     */
    Map<Host, ClusterNode> getClusterNodes();
}
