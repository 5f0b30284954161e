package com.elverel.tabadmin.agent.zookeeper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.framework.imps.DefaultACLProvider;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.client.ZKClientConfig;
import org.apache.zookeeper.data.ACL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the clients of the cluster's ZooKeeper, as its connection information says: where it is,
 * the timeouts and retries, TLS and, with digest authentication, the user's credentials, under
 * which the nodes a client creates are readable and writable only by that user.
 */
public class ZooKeeperConnection {
    public static Logger s_logger = LoggerFactory.getLogger(ZooKeeperConnection.class);

    private final IZooKeeperConnectionInfo m_connectionInfo;

    public ZooKeeperConnection(IZooKeeperConnectionInfo connectionInfo) {
        m_connectionInfo = Objects.requireNonNull(connectionInfo, "connectionInfo");
    }

    public IZooKeeperConnectionInfo getConnectionInfo() {
        return m_connectionInfo;
    }

    /**
     * The ACLs of the nodes this connection's clients create: its user's alone with digest
     * authentication, open to anyone without.
     */
    public ACLProvider getACLProvider() {
        return m_connectionInfo.getAuthMethod() == IZooKeeperConnectionInfoProvider.AuthMethod.DIGEST
            ? new CreatorOnlyAclProvider()
            : new DefaultACLProvider();
    }

    /**
     * Every call returns a new, unstarted client; the caller starts and closes it.
     */
    public CuratorFramework getClient() {
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
            .connectString(m_connectionInfo.getConnectionString())
            .sessionTimeoutMs(m_connectionInfo.getSessionTimeoutMs())
            .connectionTimeoutMs(m_connectionInfo.getConnectionTimeoutMs())
            .retryPolicy(new ExponentialBackoffRetry(m_connectionInfo.getRetryDelayMs(), m_connectionInfo.getRetryLimit()));

        builder.aclProvider(getACLProvider());
        if (m_connectionInfo.getAuthMethod() == IZooKeeperConnectionInfoProvider.AuthMethod.DIGEST) {
            String credentials = m_connectionInfo.getUsername().get() + ":" + m_connectionInfo.getPassword().get();
            builder.authorization("digest", credentials.getBytes(StandardCharsets.UTF_8));
        }

        if (m_connectionInfo.isSecure()) {
            ZKClientConfig clientConfig = new ZKClientConfig();
            clientConfig.setProperty(ZKClientConfig.SECURE_CLIENT, "true");
            clientConfig.setProperty(ZKClientConfig.ZOOKEEPER_CLIENT_CNXN_SOCKET, "org.apache.zookeeper.ClientCnxnSocketNetty");
            m_connectionInfo.getKeyStorePath().ifPresent(path -> clientConfig.setProperty("zookeeper.ssl.keyStore.location", path.toString()));
            m_connectionInfo.getKeyStorePassword().ifPresent(password -> clientConfig.setProperty("zookeeper.ssl.keyStore.password", password));
            m_connectionInfo.getTrustStorePath().ifPresent(path -> clientConfig.setProperty("zookeeper.ssl.trustStore.location", path.toString()));
            m_connectionInfo.getTrustStorePassword().ifPresent(password -> clientConfig.setProperty("zookeeper.ssl.trustStore.password", password));
            builder.zkClientConfig(clientConfig);
        }
        return builder.build();
    }

    /** Nodes created by an authenticated client belong to its user alone. */
    private static final class CreatorOnlyAclProvider implements ACLProvider {
        @Override
        public List<ACL> getDefaultAcl() {
            return ZooDefs.Ids.CREATOR_ALL_ACL;
        }

        @Override
        public List<ACL> getAclForPath(String path) {
            return ZooDefs.Ids.CREATOR_ALL_ACL;
        }
    }
}
