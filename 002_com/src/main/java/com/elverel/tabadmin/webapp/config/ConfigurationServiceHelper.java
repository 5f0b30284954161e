/*
 * Builds a ConfigurationService for use outside the controller. It starts a ZooKeeper worker and a
 * server node store on one connection, and waits for each to connect. If a later step fails,
 * whatever was already started is closed before the exception is rethrown. A configuration naming
 * no keystores directory is replaced by a copy that adds the service's own keystores directory, so
 * cluster secrets can be decrypted. Call stop() once the service is no longer needed.
 */
package com.elverel.tabadmin.webapp.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.service.state.ServerNodeStore;

import java.util.concurrent.TimeUnit;

/**
 * Builds a configuration service outside the controller (for the installer): connects to
 * ZooKeeper, and disconnects on {@link #stop()}.
 */
public class ConfigurationServiceHelper {
    private final ZooKeeperWorker m_worker;
    private final ServerNodeStore m_serverNodeStore;
    private final ConfigurationService m_configurationService;

    public ConfigurationServiceHelper(ZooKeeperConnection connection, ServiceEnvironment serviceEnvironment,
                                      TabadminZNodeLayout layout, IConfiguration configuration,
                                      ObjectMapper mapper) throws Exception {
        m_worker = new ZooKeeperWorker(connection, this);
        m_worker.start();
        try {
            // Waits up to the worker's connection timeout, converted from seconds to milliseconds.
            m_worker.waitForConnection(100L,
                TimeUnit.SECONDS.toMillis(m_worker.getZookeeperConnectionTimeoutInSecs()), TimeUnit.MILLISECONDS);
            m_serverNodeStore = new ServerNodeStore(connection, layout, mapper).startAndWaitForConnection();
        } catch (Exception e) {
            // Only the worker exists at this point, so only it is closed.
            m_worker.close();
            throw e;
        }
        try {
            // A null configuration skips this block; ConfigurationService then falls back to its
            // no-op crypto provider.
            if (configuration != null && configuration.getProperty(com.elverel.tabadmin.configuration.CryptoProviderFactory.KEYSTORES_DIR) == null) {
                // A configuration naming no keystores directory (as the installer's empty one): the
                // service's own keystores hold the keys of the cluster's secrets.
                java.util.Properties withKeystores = new java.util.Properties();
                // Every existing key is copied first, so the keystores directory is the only
                // setting added.
                for (String key : configuration.keySet()) {
                    withKeystores.setProperty(key, configuration.getProperty(key));
                }
                withKeystores.setProperty(com.elverel.tabadmin.configuration.CryptoProviderFactory.KEYSTORES_DIR,
                    com.elverel.installer.CryptoConfigManager.getServiceKeystoresDir(serviceEnvironment).toString());
                configuration = IConfiguration.getIConfigurationFromProperties(withKeystores);
            }
            m_configurationService = new ConfigurationService(m_worker, layout, mapper, configuration, m_serverNodeStore);
        } catch (Exception e) {
            // The store and the worker are both open here, and they are closed in the reverse
            // order of opening.
            m_serverNodeStore.close();
            m_worker.close();
            throw e;
        }
    }

    public ConfigurationService getConfigurationService() {
        return m_configurationService;
    }

    /**
     * Uses the same order as the failure path: the store first, then the worker.
     */
    public void stop() {
        m_serverNodeStore.close();
        m_worker.close();
    }
}
