package com.elverel.tabadmin.agent.zookeeper;

/**
 * Tells how to connect to the cluster's ZooKeeper.
 */
public interface IZooKeeperConnectionInfoProvider {

    /** How a client authenticates to ZooKeeper. */
    enum AuthMethod {
        /** No authentication. */
        NOAUTH,
        /** User name and password (ZooKeeper's digest scheme). */
        DIGEST
    }

    IZooKeeperConnectionInfo getConnectionInfo();
}
