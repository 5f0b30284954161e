package com.elverel.tabadmin.configuration;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider;

/**
 * The one ZooKeeper connection of a control app process, made from the app's configuration the
 * first time it is asked for and shared by all its parts after that.
 */
public final class ControlAppZkConnection {
    private static final ControlAppZkConnection s_instance = new ControlAppZkConnection();

    private ZooKeeperConnection m_connection;

    private ControlAppZkConnection() {
    }

    public static ControlAppZkConnection getInstance() {
        return s_instance;
    }

    public synchronized ZooKeeperConnection getZooKeeperConnection(IConfiguration configuration) {
        if (m_connection == null) {
            m_connection = new ZooKeeperConnection(new ZooKeeperConnectionInfoProvider(configuration).getConnectionInfo());
        }
        return m_connection;
    }
}
