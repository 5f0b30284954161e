package com.elverel.tabadmin.cluster.properties;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.tabadmin.storage.exceptions.BadVersionException;
import com.elverel.service.InitializationState;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;

import org.apache.curator.framework.CuratorFramework;
import org.apache.zookeeper.data.Stat;

/**
 * The cluster properties in ZooKeeper, as JSON in the layout's cluster properties node. Writes
 * name the version they replace, so a concurrent change makes them fail.
 */
public class ClusterPropertiesStore implements AutoCloseable {
    private final ZooKeeperConnection m_connection;
    private final TabadminZNodeLayout m_layout;
    private final ObjectMapper m_mapper;
    private CuratorFramework m_client;

    public ClusterPropertiesStore(ZooKeeperConnection connection, TabadminZNodeLayout layout, ObjectMapper mapper) {
        m_connection = connection;
        m_layout = layout;
        m_mapper = mapper;
    }

    /**
     * Writes the properties of a new cluster unless there are properties already: not yet set up,
     * or being upgraded when the cluster comes from a release without the cluster manager.
     */
    public static void createDefaults(ZooKeeperWorker worker, TabadminZNodeLayout layout, ObjectMapper mapper,
                                      boolean isPreTsmUpgrade) throws Exception {
        String path = layout.getClusterPropertiesPath();
        if (worker.zkPathExists(path)) {
            return;
        }
        ClusterProperties properties = new ClusterProperties();
        properties.setInitializationState(isPreTsmUpgrade ? InitializationState.Upgrading : InitializationState.Uninitialized);
        worker.createOrSetDataForPath(path, mapper.writeValueAsBytes(properties), -1);
    }

    public synchronized ClusterPropertiesStore start() {
        if (m_client == null) {
            m_client = m_connection.getClient();
            m_client.start();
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

    /** The properties with the version they were read at. */
    public ZNode<ClusterProperties> getClusterPropertiesZNode() throws Exception {
        Stat stat = new Stat();
        byte[] data = getClient().getData().storingStatIn(stat).forPath(m_layout.getClusterPropertiesPath());
        return new ZNode<>(stat, m_mapper.readValue(data, ClusterProperties.class));
    }

    public ClusterProperties getClusterProperties() throws Exception {
        return getClusterPropertiesZNode().getData();
    }

    /**
     * Replaces the properties of the given version.
     *
     * @throws BadVersionException when they changed since that version
     */
    public void setClusterProperties(ClusterProperties properties, int version) throws Exception {
        try {
            getClient().setData().withVersion(version).forPath(m_layout.getClusterPropertiesPath(), m_mapper.writeValueAsBytes(properties));
        } catch (org.apache.zookeeper.KeeperException.BadVersionException e) {
            throw new BadVersionException("The cluster properties changed since version " + version, e);
        }
    }

    private synchronized CuratorFramework getClient() {
        if (m_client == null) {
            throw new IllegalStateException("The cluster properties store is not started");
        }
        return m_client;
    }
}
