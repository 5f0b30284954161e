package com.elverel.tabadmin.agent.zookeeper;

import java.util.Objects;
import java.util.Optional;

/**
 * Connection information with user name and password (ZooKeeper's digest scheme).
 */
public class DigestAuthZooKeeperConnectionInfo extends ZooKeeperConnectionInfo {
    private final String m_username;
    private final String m_password;

    /** The same connection as the given one, authenticating with the user name and password. */
    public DigestAuthZooKeeperConnectionInfo(IZooKeeperConnectionInfo connection, String username, String password) {
        super(connection);
        m_username = Objects.requireNonNull(username, "username");
        m_password = Objects.requireNonNull(password, "password");
    }

    @Override
    public IZooKeeperConnectionInfoProvider.AuthMethod getAuthMethod() {
        return IZooKeeperConnectionInfoProvider.AuthMethod.DIGEST;
    }

    @Override
    public Optional<String> getUsername() {
        return Optional.of(m_username);
    }

    @Override
    public Optional<String> getPassword() {
        return Optional.of(m_password);
    }
}
