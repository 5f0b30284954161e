package com.elverel.tabadmin.topology;

import com.elverel.tabadmin.storage.Versioned;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One version of the cluster's topology: for each node id, the services requested of that node,
 * with the version the node record was read at.
 */
public class VersionedTopology {

    private final String m_name;
    private final Map<String, Versioned<ClusterNode>> m_clusterNodes;

    /**
     * @param name the topology version ("0" is the pending one)
     */
    public VersionedTopology(String name, Map<String, Versioned<ClusterNode>> clusterNodes) {
        m_name = name;
        m_clusterNodes = new LinkedHashMap<>(clusterNodes);
    }

    public String getName() {
        return m_name;
    }

    /** The live map of node id to node record; changes to it change this topology. */
    public Map<String, Versioned<ClusterNode>> getClusterNodes() {
        return m_clusterNodes;
    }

    /** The node record of the node id, or null when this topology has none. */
    public ClusterNode getClusterNode(String nodeId) {
        Versioned<ClusterNode> node = m_clusterNodes.get(nodeId);
        return node == null ? null : node.getObject();
    }

    /** A new map of node id to node, without the versions. */
    public Map<String, ClusterNode> getUnversionedClusterNodes() {
        Map<String, ClusterNode> nodes = new LinkedHashMap<>();
        m_clusterNodes.forEach((id, node) -> nodes.put(id, node.getObject()));
        return nodes;
    }

    @Override
    public String toString() {
        return "topology " + m_name + " " + getUnversionedClusterNodes();
    }
}
