package com.elverel.tabadmin.service.state;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.service.NodeIdentifier;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.topology.Host;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.data.Stat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cluster's server nodes as ZooKeeper holds them: one host record (JSON) per node id below the
 * hosts node, the services outside the cluster under the pseudo-node "external". This node is the
 * one the layout names.
 */
public class ServerNodeStore implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerNodeStore.class);

    private final ZooKeeperConnection m_connection;
    private final TabadminZNodeLayout m_layout;
    private final ObjectMapper m_mapper;
    private CuratorFramework m_client;

    public ServerNodeStore(ZooKeeperConnection connection, TabadminZNodeLayout layout, ObjectMapper mapper) {
        m_connection = connection;
        m_layout = layout;
        m_mapper = mapper;
    }

    /** Connects to ZooKeeper; reads wait for the connection. */
    public synchronized ServerNodeStore start() {
        if (m_client == null) {
            m_client = m_connection.getClient();
            m_client.start();
        }
        return this;
    }

    /** Connects to ZooKeeper and waits, at most the connection timeout, until connected. */
    public ServerNodeStore startAndWaitForConnection() {
        CuratorFramework client = start().getClient();
        int timeoutMs = m_connection.getConnectionInfo().getConnectionTimeoutMs();
        boolean connected;
        try {
            connected = client.blockUntilConnected(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while connecting to ZooKeeper", e);
        }
        if (!connected) {
            throw new IllegalStateException("No connection to ZooKeeper at "
                + m_connection.getConnectionInfo().getConnectionString() + " within " + timeoutMs + " ms");
        }
        return this;
    }

    @Override
    public synchronized void close() {
        if (m_client != null) {
            m_client.close();
            m_client = null;
        }
    }

    /** The host records of the cluster's nodes by node id, without the external pseudo-node. */
    public Map<String, Host> getServerNodes() throws Exception {
        Map<String, Host> nodes = getServerNodesIncludingExternal();
        nodes.keySet().removeIf(NodeIdentifier::isExternalNode);
        return nodes;
    }

    /** The host records of all nodes by node id, the external pseudo-node included. */
    public Map<String, Host> getServerNodesIncludingExternal() throws Exception {
        Map<String, Host> nodes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        try {
            for (String nodeId : getClient().getChildren().forPath(m_layout.getZooKeeperHostsPath())) {
                getServerNode(nodeId).ifPresent(node -> nodes.put(nodeId, node.getData()));
            }
        } catch (KeeperException.NoNodeException e) {
            LOGGER.debug("No hosts are registered yet");
        }
        return nodes;
    }

    /** The host record of the node with its version, or empty when the node is unknown. */
    public Optional<ZNode<Host>> getServerNode(String nodeId) throws Exception {
        Stat stat = new Stat();
        try {
            byte[] data = getClient().getData().storingStatIn(stat).forPath(m_layout.getZooKeeperHostPath(nodeId));
            return Optional.of(new ZNode<>(stat, m_mapper.readValue(data, Host.class)));
        } catch (KeeperException.NoNodeException e) {
            return Optional.empty();
        }
    }

    /** The host record of this node. */
    public Optional<ZNode<Host>> getLocalServerNode() {
        String nodeId = m_layout.getZooKeeperHostIdentifier();
        try {
            return getServerNode(nodeId);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the host record of node " + nodeId, e);
        }
    }

    /**
     * Writes the node's host record: creates it for a negative version, otherwise replaces the
     * record of that version (and fails when the record changed since it was read).
     */
    public void createOrSetServerNode(String nodeId, Host host, int version) throws Exception {
        String path = m_layout.getZooKeeperHostPath(nodeId);
        byte[] data = m_mapper.writeValueAsBytes(host);
        if (version < 0) {
            getClient().create().creatingParentsIfNeeded().forPath(path, data);
        } else {
            getClient().setData().withVersion(version).forPath(path, data);
        }
    }

    /** Deletes the node's host record; an unknown node is left as it is. */
    public void deleteServerNode(String nodeId) throws Exception {
        String path = m_layout.getZooKeeperHostPath(nodeId);
        if (getClient().checkExists().forPath(path) != null) {
            getClient().delete().deletingChildrenIfNeeded().forPath(path);
        }
    }

    /** The host record of the node, or empty when the node is unknown. */
    public Optional<Host> getHostForNodeId(String nodeId) {
        try {
            return getServerNode(nodeId).map(ZNode::getData);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the host record of node " + nodeId, e);
        }
    }

    public Optional<String> getCanonicalAddressForNodeId(String nodeId) throws Exception {
        return getHostForNodeId(nodeId).map(Host::getCanonicalAddress);
    }

    /** The canonical address of this node, or empty when it has no host record. */
    public Optional<String> getLocalCanonicalAddress() throws Exception {
        return getCanonicalAddressForNodeId(m_layout.getZooKeeperHostIdentifier());
    }

    /**
     * The node known by the name: its node id, its canonical address or one of the addresses it
     * may be known by, compared without case.
     */
    public NodeIdentifier resolveHostByName(String name) throws Exception {
        for (Map.Entry<String, Host> node : getServerNodes().entrySet()) {
            Host host = node.getValue();
            if (node.getKey().equalsIgnoreCase(name)
                    || name.equalsIgnoreCase(host.getCanonicalAddress())
                    || host.getPotentialAddresses().stream().anyMatch(name::equalsIgnoreCase)) {
                return new NodeIdentifier(node.getKey());
            }
        }
        throw new UnknownHostException("No node of the cluster is known as " + name);
    }

    /** Whether the cluster has one node only. */
    public boolean isSingleNode() {
        try {
            return getServerNodes().size() == 1;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the cluster's nodes", e);
        }
    }

    /** Starts the store on first use: the Spring configurations hand it on unstarted. */
    private synchronized CuratorFramework getClient() {
        return start().m_client;
    }

}
