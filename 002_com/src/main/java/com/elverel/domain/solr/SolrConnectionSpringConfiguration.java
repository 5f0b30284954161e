/*
 * Builds the Spring beans for search access: a cluster-state manager, three Solr connection beans
 * with different pool sizes, and the configured batch size. Every bean except the batch size calls
 * isSolrCloudMode. That method sets ZooKeeper TLS system properties when enabled, opens a
 * short-lived ZooKeeper client and checks whether the chroot node exists, and its answer picks the
 * cloud or standalone implementation. The leader connection bean takes the cluster-state manager
 * bean as a parameter, so Spring creates the manager first. The read and read-write pool sizes are
 * configured thread counts multiplied by the number of search-server processes.
 */
package com.elverel.domain.solr;

import com.vallalor.core.config.IAppConfig;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.solr.Core;
import com.elverel.solr.zookeeperauth.SecureSolrZkClient;

import org.apache.solr.common.cloud.SolrZkClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SolrConnectionSpringConfiguration
{
    public static final String BATCH_SIZE = "searchserver.solr_batch_size";
    static final String COORDINATION_SERVICE_HOSTS = "coordinationservice.hosts";
    static final String SEARCHSERVER_ZOOKEEPER_CHROOT = "searchserver.zookeeper.chroot";
    static final String SEARCHSERVER_ZOOKEEPER_USE_ACLS_FLAG = "features.SolrZkACL";
    static final String SEARCHSERVER_ZOOKEEPER_USERNAME = "searchserver.zookeeper.username";
    static final String SEARCHSERVER_ZOOKEEPER_PASSWORD = "searchserver.zookeeper.password";
    static final String ZOOKEEPER_MTLS_FEATURE_FLAG = "features.ZkMTLS";
    private static final String ZOOKEEPER_CLIENT_KEYSTORE_FILEPATH = "zookeeper.client.keystore.filepath";
    private static final String ZOOKEEPER_CLIENT_KEYSTORE_PASSWORD = "zookeeper.client.keystore.password";
    private static final String ZOOKEEPER_TRUSTSTORE_FILEPATH = "zookeeper.truststore.filepath";
    private static final String ZOOKEEPER_TRUSTSTORE_PASSWORD = "zookeeper.truststore.password";
    private static final String SEARCHSERVER_CONNECTION_TIMEOUT_PROPERTY = "searchserver.connection_timeout_milliseconds";
    private static final String SEARCHSERVER_ZK_SESSION_TIMEOUT_PROPERTY = "searchserver.zookeeper_session_timeout_milliseconds";
    private static final String VIZPORTAL_MAX_PENDING_UPDATE_PROCESSORS = "vizportal.max_pending_update_processors";
    private static final String VIZPORTAL_TOMCAT_THREADS = "vizportal.tomcat.threads";
    private static final String SEARCHSERVER_NUMBER_OF_PROCESSES = "searchserver.number_of_processes";
    private static final String REBUILD_THREADS = "vizportal.max_search_index_rebuild_threads";

    /**
     * One entry per Core enum value; the leader connection passes it as both sizes to
     * ConfigurationParameters.
     */
    private static final int NUMBER_OF_CORES = Core.values().length;

    /**
     * Shared by every bean method below; each method reads its settings when its bean is created.
     */
    @Autowired
    private IAppConfig m_app;

    @Autowired
    private SearchServicePerformanceCounters m_counters;

    /**
     * Test mode or an absent chroot node gives the no-op manager, so leader tracking only runs in
     * SolrCloud mode.
     */
    @Bean(name = "clusterStateManager")
    public ISolrClusterStateManager getClusterStateManager() throws Exception {
        return isSolrCloudMode() ? new SolrClusterStateManager(m_app) : new NopSolrClusterStateManager();
    }

    @Bean(name = "readConnection")
    public ISolrConnection readSolrConnection() {
        int maxNumberOfReadingThreads = m_app.getInt(VIZPORTAL_TOMCAT_THREADS);
        // Math.max keeps the multiplier at least one: 25 threads and 2 processes give 50
        // connections, and 25 threads with 0 processes still give 25.
        final int maxConnections = maxNumberOfReadingThreads * Math.max(m_app.getInt(SEARCHSERVER_NUMBER_OF_PROCESSES), 1);
        // The last argument is false for this read pool and true for the read-write pool below;
        // the middle argument is the thread count before multiplying.
        SolrConnection.ConfigurationParameters configParams = new SolrConnection.ConfigurationParameters(maxConnections,
                                                                                                         maxNumberOfReadingThreads,
                                                                                                         false);
        return isSolrCloudMode()
                ? new SolrConnection(m_app, m_counters, configParams)
                : new SolrStandaloneConnection(m_app, m_counters, configParams);
    }

    @Bean(name = "readWriteConnection")
    public ISolrConnection readWriteSolrConnection() {
        // Writers are pending update processors plus index rebuild threads: 4 and 2 give 6 writing
        // threads, and with 3 processes, 18 connections.
        int maxNumberOfWritingThreads = m_app.getInt(VIZPORTAL_MAX_PENDING_UPDATE_PROCESSORS) +
                                        m_app.getInt(REBUILD_THREADS);
        final int maxConnections = maxNumberOfWritingThreads * Math.max(m_app.getInt(SEARCHSERVER_NUMBER_OF_PROCESSES), 1);
        SolrConnection.ConfigurationParameters configParams = new SolrConnection.ConfigurationParameters(maxConnections,
                                                                                                         maxNumberOfWritingThreads,
                                                                                                         true);
        return isSolrCloudMode()
                ? new SolrConnection(m_app, m_counters, configParams)
                : new SolrStandaloneConnection(m_app, m_counters, configParams);
    }

    @Bean(name = "leaderReadWriteConnection")
    public ISolrConnection leaderReadWriteSolrConnection(ISolrClusterStateManager clusterStateManager) {
        // Sized by the number of cores and not scaled by the process count.
        SolrConnection.ConfigurationParameters configParams = new SolrConnection.ConfigurationParameters(NUMBER_OF_CORES,
                                                                                                         NUMBER_OF_CORES,
                                                                                                         false);
        // In standalone mode the injected manager is not used.
        return isSolrCloudMode()
                ? new SolrLeaderConnection(m_app, m_counters, configParams, clusterStateManager)
                : new SolrStandaloneConnection(m_app, m_counters, configParams);
    }

    @Bean(name="solrBatchSize")
    public Integer solrBatchSize() {
        return m_app.getInt(BATCH_SIZE);
    }

    // SolrCloud mode is assumed when the configured chroot node exists in ZooKeeper.
    private boolean isSolrCloudMode() {
        // Test mode returns before any ZooKeeper access or system-property change, so every
        // connection bean is standalone and the manager is the no-op one.
        if (m_app.getString("service.app.mode").equals("test"))
            return false;

        // Runs before the client is built, because the ZooKeeper client takes its TLS settings
        // from these JVM-wide properties.
        setZooKeeperTLSSystemProperties(m_app);
        String zkRoot = getZookeeperConnectionString(m_app);

        // Try-with-resources closes the probe client after the single exists check, and each bean
        // that calls this method opens a fresh client. The second argument tells SolrZkClient to
        // retry on connection loss.
        try (SolrZkClient solrZkClient = createSolrZkClient(zkRoot, m_app)) {
            return solrZkClient.exists(m_app.getString(SEARCHSERVER_ZOOKEEPER_CHROOT), true);
        } catch (Exception e) {
            // Any failure, such as ZooKeeper being unreachable, stops bean creation with a runtime
            // exception instead of falling back to standalone mode.
            throw new TableauRuntimeException("error checking Zookeeper to see if SOLR is in cloud mode",
                    new ServerStatusInfo(new TableauErrorCode(890264098), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN),
                    e);
        }
    }

    /**
     * Session and connect timeouts are in milliseconds from configuration. With the ACL flag on,
     * digest credentials are added from the username and three passwords, passed in the order
     * previous, current, pending.
     */
    private static SolrZkClient createSolrZkClient(String connString, IAppConfig app) {
        Boolean aclsOn = app.getBool(SEARCHSERVER_ZOOKEEPER_USE_ACLS_FLAG);
        SecureSolrZkClient.Builder builder = new SecureSolrZkClient.Builder()
                .withZkServerAddress(connString)
                .withClientTimeout(app.getInt(SEARCHSERVER_ZK_SESSION_TIMEOUT_PROPERTY))
                .withClientConnectTimeout(app.getInt(SEARCHSERVER_CONNECTION_TIMEOUT_PROPERTY));
        if (aclsOn) {
            builder.withDigestCredentials(
                    app.getString(SEARCHSERVER_ZOOKEEPER_USERNAME),
                    app.getString("previous.searchserver.zookeeper.password"),
                    app.getString(SEARCHSERVER_ZOOKEEPER_PASSWORD),
                    app.getString("pending.searchserver.zookeeper.password"));
        }
        return builder.build();
    }

    /**
     * Returns the hosts setting unchanged; it is static, so it needs no instance of this class.
     */
    static String getZookeeperConnectionString(IAppConfig appConfig) {
        return appConfig.getString(COORDINATION_SERVICE_HOSTS);
    }

    // Configures the ZooKeeper client for mutual TLS through system properties when the feature flag is on.
    static void setZooKeeperTLSSystemProperties(IAppConfig appConfig) {
        // System properties are process-wide, so once set they stay in force for every later
        // ZooKeeper client in the JVM. This early return never clears them.
        Boolean zkMtlsOn = appConfig.getRequiredProperty(ZOOKEEPER_MTLS_FEATURE_FLAG, Boolean.class);
        if (!zkMtlsOn) {
            return;
        }
        // Selects the Netty socket implementation for ZooKeeper client TLS in place of the default
        // NIO socket.
        System.setProperty("zookeeper.clientCnxnSocket", "org.apache.zookeeper.ClientCnxnSocketNetty");
        System.setProperty("io.netty.tryReflectionSetAccessible", "true");
        System.setProperty("zookeeper.client.secure", "true");
        System.setProperty("zookeeper.ssl.hostnameVerification", "false");
        System.setProperty("zookeeper.ssl.keyStore.location",
                           appConfig.getRequiredProperty(ZOOKEEPER_CLIENT_KEYSTORE_FILEPATH, String.class));
        System.setProperty("zookeeper.ssl.keyStore.password",
                           appConfig.getRequiredProperty(ZOOKEEPER_CLIENT_KEYSTORE_PASSWORD, String.class));
        System.setProperty("zookeeper.ssl.trustStore.location",
                           appConfig.getRequiredProperty(ZOOKEEPER_TRUSTSTORE_FILEPATH, String.class));
        System.setProperty("zookeeper.ssl.trustStore.password",
                           appConfig.getRequiredProperty(ZOOKEEPER_TRUSTSTORE_PASSWORD, String.class));
    }
}
