/*
 * Holds the settings of a ZooKeeper connection without authentication: the hosts, the client's
 * timeouts and retries, and the optional key and trust stores for TLS. Values are stored as given,
 * with no checks. Each getter returns its field, and the TLS settings are wrapped in Optional, so
 * a null field means that setting is absent. The authentication getters return fixed values:
 * NOAUTH, with no user name and no password.
 */
package com.elverel.tabadmin.agent.zookeeper;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Connection information without authentication.
 */
public class ZooKeeperConnectionInfo implements IZooKeeperConnectionInfo {
    /**
     * The hosts, used as the client's connect string; the constructor does not check it for null
     * or empty.
     */
    private final String m_connectionString;
    private final int m_sessionTimeoutMs;
    private final int m_connectionTimeoutMs;
    private final int m_retryDelayMs;
    private final int m_retryLimit;
    /**
     * Null when TLS is not used; this field alone decides isSecure.
     */
    private final Path m_keyStorePath;
    private final String m_keyStorePassword;
    private final Path m_trustStorePath;
    private final String m_trustStorePassword;

    public ZooKeeperConnectionInfo(String connectionString, int sessionTimeoutMs, int connectionTimeoutMs,
                                   int retryDelayMs, int retryLimit, Path keyStorePath, String keyStorePassword,
                                   Path trustStorePath, String trustStorePassword) {
        m_connectionString = connectionString;
        m_sessionTimeoutMs = sessionTimeoutMs;
        m_connectionTimeoutMs = connectionTimeoutMs;
        m_retryDelayMs = retryDelayMs;
        m_retryLimit = retryLimit;
        m_keyStorePath = keyStorePath;
        m_keyStorePassword = keyStorePassword;
        m_trustStorePath = trustStorePath;
        m_trustStorePassword = trustStorePassword;
    }

    /** The same connection as the given one, without its authentication. */
    public ZooKeeperConnectionInfo(IZooKeeperConnectionInfo other) {
        // Each Optional of the other info becomes null when empty. Its user name, password and
        // auth method are never read, so a DIGEST info copied here becomes NOAUTH with the same
        // hosts, timeouts and stores.
        this(other.getConnectionString(), other.getSessionTimeoutMs(), other.getConnectionTimeoutMs(),
             other.getRetryDelayMs(), other.getRetryLimit(),
             other.getKeyStorePath().orElse(null), other.getKeyStorePassword().orElse(null),
             other.getTrustStorePath().orElse(null), other.getTrustStorePassword().orElse(null));
    }

    @Override
    public String getConnectionString() {
        return m_connectionString;
    }

    @Override
    public int getSessionTimeoutMs() {
        return m_sessionTimeoutMs;
    }

    @Override
    public int getConnectionTimeoutMs() {
        return m_connectionTimeoutMs;
    }

    @Override
    public int getRetryDelayMs() {
        return m_retryDelayMs;
    }

    @Override
    public int getRetryLimit() {
        return m_retryLimit;
    }

    @Override
    public IZooKeeperConnectionInfoProvider.AuthMethod getAuthMethod() {
        return IZooKeeperConnectionInfoProvider.AuthMethod.NOAUTH;
    }

    @Override
    public Optional<String> getUsername() {
        return Optional.empty();
    }

    @Override
    public Optional<String> getPassword() {
        return Optional.empty();
    }

    @Override
    public boolean isSecure() {
        // A trust store alone does not make the connection secure. With a trust store path but a
        // null key store path this returns false, and the client is built without TLS.
        return m_keyStorePath != null;
    }

    @Override
    public Optional<Path> getKeyStorePath() {
        return Optional.ofNullable(m_keyStorePath);
    }

    @Override
    public Optional<String> getKeyStorePassword() {
        return Optional.ofNullable(m_keyStorePassword);
    }

    @Override
    public Optional<Path> getTrustStorePath() {
        return Optional.ofNullable(m_trustStorePath);
    }

    @Override
    public Optional<String> getTrustStorePassword() {
        return Optional.ofNullable(m_trustStorePassword);
    }

    @Override
    public String toString() {
        // For example, NOAUTH with a key store over host1:2181 gives "NOAUTH TLS host1:2181", and
        // without one it gives "NOAUTH host1:2181". No passwords appear.
        return getAuthMethod() + (isSecure() ? " TLS " : " ") + m_connectionString;
    }
}
