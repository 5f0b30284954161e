package com.elverel.cluster.zk.utils;

import com.vallalor.core.config.IAppConfig;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.api.ACLProvider;
import org.apache.curator.framework.imps.DefaultACLProvider;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Opens connections to the coordination service (ZooKeeper) configured under
 * "coordinationservice.": hosts, sessiontimeout, operationtimeout (the connection timeout, in
 * milliseconds), operationretrydelay and operationretrylimit.
 */
@Component
public class ZKConnectionBuilder {
    private static final int DEFAULT_SESSION_TIMEOUT_MS = 40000;
    private static final int DEFAULT_CONNECTION_TIMEOUT_MS = 15000;
    private static final int DEFAULT_RETRY_DELAY_MS = 1000;
    private static final int DEFAULT_RETRY_LIMIT = 3;

    private final IAppConfig m_app;
    private final ACLProvider m_aclProvider = new DefaultACLProvider();

    @Autowired
    public ZKConnectionBuilder(IAppConfig app) {
        m_app = app;
    }

    /** A started client with the configured connection timeout. The caller closes it. */
    public CuratorFramework openConnection() {
        return openConnection(getInt("coordinationservice.operationtimeout", DEFAULT_CONNECTION_TIMEOUT_MS));
    }

    /** A started client with the given connection timeout in milliseconds. The caller closes it. */
    public CuratorFramework openConnection(int connectionTimeoutMs) {
        RetryPolicy retryPolicy = new ExponentialBackoffRetry(
            getInt("coordinationservice.operationretrydelay", DEFAULT_RETRY_DELAY_MS),
            getInt("coordinationservice.operationretrylimit", DEFAULT_RETRY_LIMIT));
        CuratorFramework client = CuratorFrameworkFactory.builder()
            .connectString(m_app.getString("coordinationservice.hosts"))
            .sessionTimeoutMs(getSessionTimeout())
            .connectionTimeoutMs(connectionTimeoutMs)
            .retryPolicy(retryPolicy)
            .aclProvider(m_aclProvider)
            .build();
        client.start();
        return client;
    }

    /** The session timeout in milliseconds. */
    public int getSessionTimeout() {
        return getInt("coordinationservice.sessiontimeout", DEFAULT_SESSION_TIMEOUT_MS);
    }

    public ACLProvider getACLProvider() {
        return m_aclProvider;
    }

    private int getInt(String key, int defaultValue) {
        return m_app.getProperty(key, Integer.class).orElse(defaultValue);
    }
}
