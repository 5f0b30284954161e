/*
 * Hands out Curator clients for the hosts in the zkHosts property, with retries. Each call yields
 * a new client that is not started, which the caller must start and close.
 */
package com.elverel.tabadmin.agent.zookeeper;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A discrete wrapper that is used to insulate the client instantiation.
 */
@Component
public class ZooKeeperConnection {
    public static Logger s_logger = LoggerFactory.getLogger(ZooKeeperConnection.class);

    private IConfiguration m_config;

    @Autowired
    public ZooKeeperConnection(IConfiguration config) {
        m_config = config;
    }

    public CuratorFramework getClient() {
        // A failed operation is retried up to three times, with sleeps growing exponentially from
        // a 5000 ms base.
        RetryPolicy retryPolicy = new ExponentialBackoffRetry(5000, 3);

        return CuratorFrameworkFactory.newClient(
                m_config.getProperty("zkHosts"),
                retryPolicy);
    }
}
