/*
 * Builds the connection information for the cluster's ZooKeeper from the agent's configuration on
 * every call to getConnectionInfo, keeping no state besides the configuration. It first requires
 * the hosts, then reads the timeouts and retries with defaults. It reads the TLS stores only when
 * the mTLS feature is on. Last it picks the authentication method, and for DIGEST it wraps the
 * plain info together with the digest user name and password.
 */
package com.elverel.tabadmin.agent.zookeeper;

import com.google.common.base.Strings;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Reads the connection to the cluster's ZooKeeper from a configuration: the hosts
 * ({@code coordinationservice.hosts}), the client's timeouts and retries
 * ({@code coordinationservice.sessiontimeout}, {@code .operationtimeout}, {@code .operationretrydelay},
 * {@code .operationretrylimit}), the authentication ({@code zookeeper.tsm.authentication.method},
 * with {@code zookeeper.tsm.username} and {@code zookeeper.tsm.password} for DIGEST) and, with the
 * {@code features.ZkMTLS} feature, the client's key and trust stores.
 */
public class ZooKeeperConnectionInfoProvider implements IZooKeeperConnectionInfoProvider {
    /**
     * These apply when the matching coordinationservice key gives no value: a 40000 ms session, a
     * 15000 ms connection timeout, 1000 ms as the first retry delay and 3 retries.
     */
    static final int DEFAULT_SESSION_TIMEOUT_MS = 40000;
    static final int DEFAULT_CONNECTION_TIMEOUT_MS = 15000;
    static final int DEFAULT_RETRY_DELAY_MS = 1000;
    static final int DEFAULT_RETRY_LIMIT = 3;

    private final IConfiguration m_configuration;

    public ZooKeeperConnectionInfoProvider(IConfiguration configuration) {
        m_configuration = configuration;
    }

    @Override
    public IZooKeeperConnectionInfo getConnectionInfo() {
        String hosts = m_configuration.getProperty(IConfiguration.COORDINATIONSERVICE_HOSTS);
        // Null and empty are both rejected before anything else is read, so a missing host list
        // fails at once with the key's name in the message.
        if (Strings.isNullOrEmpty(hosts)) {
            throw new IllegalStateException(IConfiguration.COORDINATIONSERVICE_HOSTS + " is not configured");
        }
        // With the feature off, all four TLS values below are null, and the resulting info reports
        // isSecure false even when store paths are configured.
        boolean secure = m_configuration.getProperty("features.ZkMTLS", Boolean.class, false);
        ZooKeeperConnectionInfo connection = new ZooKeeperConnectionInfo(
            hosts,
            m_configuration.getProperty("coordinationservice.sessiontimeout", Integer.class, DEFAULT_SESSION_TIMEOUT_MS),
            m_configuration.getProperty("coordinationservice.operationtimeout", Integer.class, DEFAULT_CONNECTION_TIMEOUT_MS),
            m_configuration.getProperty("coordinationservice.operationretrydelay", Integer.class, DEFAULT_RETRY_DELAY_MS),
            m_configuration.getProperty("coordinationservice.operationretrylimit", Integer.class, DEFAULT_RETRY_LIMIT),
            secure ? getPath("zookeeper.client.keystore.filepath") : null,
            secure ? m_configuration.getProperty("zookeeper.client.keystore.password") : null,
            secure ? getPath("zookeeper.truststore.filepath") : null,
            secure ? m_configuration.getProperty("zookeeper.truststore.password") : null);

        AuthMethod authMethod = getAuthMethod();
        switch (authMethod) {
            case DIGEST:
                // The user name and password are read only on this branch, so a NOAUTH
                // configuration needs neither key.
                return new DigestAuthZooKeeperConnectionInfo(connection,
                    m_configuration.getRequiredProperty("zookeeper.tsm.username", String.class),
                    m_configuration.getRequiredProperty("zookeeper.tsm.password", String.class));
            case NOAUTH:
            default:
                return connection;
        }
    }

    private AuthMethod getAuthMethod() {
        String method = m_configuration.getProperty("zookeeper.tsm.authentication.method");
        if (Strings.isNullOrEmpty(method)) {
            return AuthMethod.NOAUTH;
        }
        // Case and surrounding spaces are ignored, so " digest " gives DIGEST; a name that matches
        // no AuthMethod makes valueOf throw IllegalArgumentException.
        return AuthMethod.valueOf(method.trim().toUpperCase(Locale.ROOT));
    }

    private Path getPath(String key) {
        String value = m_configuration.getProperty(key);
        // An empty value counts as absent and gives null rather than an empty Path.
        return Strings.isNullOrEmpty(value) ? null : Paths.get(value);
    }
}
