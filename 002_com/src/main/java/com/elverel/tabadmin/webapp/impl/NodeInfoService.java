package com.elverel.tabadmin.webapp.impl;

import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.Host;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * The nodes of the cluster as their host records tell them.
 */
public class NodeInfoService implements AutoCloseable {
    private final ServerNodeStore m_serverNodeStore;

    public NodeInfoService(ServerNodeStore serverNodeStore) {
        m_serverNodeStore = serverNodeStore;
    }

    /** The host records of the cluster's nodes by node id. */
    public Map<String, Host> getNodes() throws Exception {
        return m_serverNodeStore.getServerNodes();
    }

    /** The node ids of the cluster. */
    public Set<String> getNodeIds() throws Exception {
        return getNodes().keySet();
    }

    /** The host record of the node, or empty when the node is unknown. */
    public Optional<Host> getNode(String nodeId) {
        return m_serverNodeStore.getHostForNodeId(nodeId);
    }

    public boolean isSingleNode() {
        return m_serverNodeStore.isSingleNode();
    }

    /** The store is owned by whoever made it. */
    @Override
    public void close() {
    }
}
