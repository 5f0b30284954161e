package com.elverel.tabadmin.agent.zookeeper;

import java.nio.file.Path;
import java.util.Optional;

/**
 * How to connect to the cluster's ZooKeeper: where it is, the client's timeouts and retries, how
 * it authenticates and, for TLS connections, its key and trust stores.
 */
public interface IZooKeeperConnectionInfo {

    /** The hosts and ports, comma separated, as in "host1:2181,host2:2181". */
    String getConnectionString();

    int getSessionTimeoutMs();

    int getConnectionTimeoutMs();

    int getRetryDelayMs();

    int getRetryLimit();

    IZooKeeperConnectionInfoProvider.AuthMethod getAuthMethod();

    /** The user name of the digest scheme; empty without digest authentication. */
    Optional<String> getUsername();

    /** The password of the digest scheme; empty without digest authentication. */
    Optional<String> getPassword();

    /** Whether the client connects with TLS, with the stores below. */
    boolean isSecure();

    Optional<Path> getKeyStorePath();

    Optional<String> getKeyStorePassword();

    Optional<Path> getTrustStorePath();

    Optional<String> getTrustStorePassword();
}
