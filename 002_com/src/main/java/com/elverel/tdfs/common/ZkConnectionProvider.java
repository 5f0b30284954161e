/*
 * Each call builds a new coordination-service client from the file store settings, starts it and
 * waits for it to connect before wrapping it in a ZkConnection. One ZkAuthProvider supplies both
 * the client's default ACLs and its digest login. The caller owns each returned connection and
 * must close it.
 */
package com.elverel.tdfs.common;

import com.elverel.tdfs.filestore.settings.IFileStoreSettings;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Opens connections of the file store to the coordination service.
 */
@Component
public class ZkConnectionProvider {
    private final IFileStoreSettings m_settings;

    @Autowired
    public ZkConnectionProvider(IFileStoreSettings settings) {
        m_settings = settings;
    }

    /** A connected client; the caller closes the connection. */
    public ZkConnection getConnection() throws Exception {
        ZkAuthProvider auth = new ZkAuthProvider(m_settings.getZookeeperUserName(), m_settings.getZookeeperPassword());
        // The connection timeout bounds both the client's own connects and the wait below; retries
        // back off exponentially from the retry delay up to the retry limit.
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
            .connectString(m_settings.getCoordinationServiceHosts())
            .sessionTimeoutMs(m_settings.getCoordinationServiceSessionTimeout())
            .connectionTimeoutMs(m_settings.getCoordinationServiceConnectionTimeout())
            .retryPolicy(new ExponentialBackoffRetry(m_settings.getCoordinationServiceRetryDelay(),
                                                     m_settings.getCoordinationServiceRetryLimit()))
            .aclProvider(auth.getAclProvider());
        // Digest authorization is added only when both user name and password are set; otherwise
        // the default open ACL provider applies.
        if (auth.hasCredentials()) {
            builder.authorization("digest", auth.getDigestAuth());
        }
        CuratorFramework client = builder.build();
        client.start();
        try {
            if (!client.blockUntilConnected(m_settings.getCoordinationServiceConnectionTimeout(),
                                            java.util.concurrent.TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("could not connect to the coordination service at "
                                                + m_settings.getCoordinationServiceHosts());
            }
        } catch (Exception e) {
            // The catch also sees the timeout's IllegalStateException, so the started client is
            // closed on every failed wait before the error propagates.
            client.close();
            throw e;
        }
        return new ZkConnection(client, auth);
    }
}
