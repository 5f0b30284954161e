/*
 * Builds, starts and exposes one shared ZooKeeper client as a Spring bean, created only when the
 * centralized connection management flag is the string true and the process type is vizportal. The
 * constructor reads hosts, timeouts and retry settings from app config and starts the client.
 * getClient hands that same instance to callers until destroy closes it at context shutdown.
 */
package com.elverel.domain.content.publishedconnections.jobs;

import com.vallalor.core.config.IAppConfig;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Component;

/** Helper class for initializing the Zookeeper connection */
@Component
@ConditionalOnExpression("'${features.CentralizedConnectionManagement}' == 'true' and '${process_type}' == 'vizportal'")
public class ZookeeperConnector implements DisposableBean {
    /** Logger for this class. */
    protected Logger m_logger = LoggerFactory.getLogger(getClass());
    
    private final CuratorFramework m_zookeeper;

    @Autowired
    public ZookeeperConnector(IAppConfig app) {
        String hosts = app.getString("publishedconnections.zookeeper_hosts");
        int sessionTimeout = app.getInt("publishedconnections.zookeeper_session_timeout_millis");
        int connTimeout = app.getInt("publishedconnections.zookeeper_conn_timeout_millis");
        int retryDelay = app.getInt("publishedconnections.zookeeper_retry_delay_millis");
        int retryLimit = app.getInt("publishedconnections.zookeeper_retry_limit");

        // Curator's exponential backoff waits a random multiple of retryDelay before each retry,
        // with the upper bound doubling per attempt, and gives up after retryLimit retries. With
        // 1000 and 3, the first wait is 1000 ms and later waits may reach about 3000 ms and then
        // 7000 ms.
        RetryPolicy retryPolicy = new ExponentialBackoffRetry(retryDelay, retryLimit);
        
        m_zookeeper = CuratorFrameworkFactory.builder()
                .connectString(hosts)
                .sessionTimeoutMs(sessionTimeout)
                .connectionTimeoutMs(connTimeout)
                .retryPolicy(retryPolicy)
                .build();
        
        // The client must be started before it can be used, and callers of getClient receive this
        // already started instance.
        m_zookeeper.start();
        m_logger.info("Zookeeper connection established to hosts: {}", hosts);
    }

    public CuratorFramework getClient() {
        return m_zookeeper;
    }

    /**
     * Closes the client when the application context shuts down.
     */
    @Override
    public void destroy() {
        // Once closed at shutdown, the client returned by getClient can no longer be used by other
        // beans.
        m_zookeeper.close();
    }
}
