/*
 * Builds the agent configuration that applies after upgrade and uses it to prepare
 * ZooKeeper-backed stores for the installer. constructDependencies first calls
 * getLatestAgentConfiguration, which stages a copy of the initial config file and the ZooKeeper
 * keystore and truststore under data.dir/temp/upgrade, and points the configuration at those
 * copies. It then opens one ZooKeeperConnection from that configuration. The topology,
 * cluster-property, node, status and async-job stores and services are set up as memoize suppliers
 * that share this connection and znode layout. close() relies on every field that
 * constructDependencies assigns.
 */
package com.elverel.installer;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.elverel.installer.operations.AsyncJobRunner;
import com.elverel.installer.operations.UpdateTopologyHelper;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.IConfigurationSettingsAdapter;
import com.elverel.tabadmin.configuration.builder.AppConfigurationBuilder;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.storage.IVersionedStorage;
import com.elverel.tabadmin.storage.zookeeper.ZookeeperStorage;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.AsyncJobStore;
import com.elverel.tabadmin.webapp.impl.ClusterPropertiesService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.StatusStore;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyRequiredServices;
import com.elverel.tabadmin.webapp.topology.TopologyService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractConfigDependentInstaller extends AbstractInstaller implements AutoCloseable
{
    protected Supplier<TopologyStore>               m_topologyStore;
    protected Supplier<ClusterPropertiesStore>      m_clusterPropertiesStore;
    protected Supplier<ServerNodeStore>             m_serverNodeStore;
    protected ZooKeeperConnection                   m_zooKeeperConnection;
    protected Supplier<ZookeeperStorage>            m_zookeeperStorage;
    protected ZooKeeperWorker                       m_zooKeeperWorker;
    protected Supplier<AsyncJobRunner>              m_asyncJobRunner;
    protected Supplier<UpdateTopologyHelper>        m_updateTopologyHelper;
    protected Supplier<ServiceStatusWatcher>        m_statusWatcher;
    protected Supplier<StatusStore>                 m_statusStore;
    protected Supplier<TopologyService>   m_topologyService;
    protected Supplier<AsyncJobStore>               m_asyncJobStore;
    /**
     * Holds the worker and the cluster-properties, server-node, storage, status and async-job
     * suppliers; close() walks this list.
     */
    protected List<Supplier<? extends AutoCloseable>> m_zkConnectedObjects;
    protected Supplier<NodeInfoService>             m_nodeInfoService;
    /**
     * Read from the cluster.id property of m_initialConfiguration.
     */
    protected String                                m_clusterId;
    /**
     * Built by getLatestAgentConfiguration; the ZooKeeper connection info, AsyncJobStore, topology
     * services and status watcher all read it.
     */
    protected IConfiguration                        m_initialConfiguration;
    /**
     * Set to data.dir/temp/upgrade on each getLatestAgentConfiguration call; holds initial.yml and
     * the keystore and truststore copies that the returned configuration points to.
     */
    protected Path                                  m_pathToCleanupAfterUpgrade;

    /**
     * Gets the most up to date configuration, saves files needed for upgrade to a temporary directory
     * and returns configuration from current app.
     */
    protected IConfiguration getLatestAgentConfiguration(IConfiguration installerConfig) throws Exception
    {
        // Save files for upgrade to a temporary directory
        m_pathToCleanupAfterUpgrade = Path.of(installerConfig.getProperty("data.dir")).resolve("temp").resolve("upgrade");
        // mkdirs also creates missing parents and does nothing when the directory already exists;
        // both later copy steps write into it, so it must exist first.
        m_pathToCleanupAfterUpgrade.toFile().mkdirs();

        // Get current service environment
        final ServiceEnvironment serviceEnv = getServiceEnvironment("tabadminagent", 0);
        final TabServiceEnvironment tabServiceEnv = TabServiceEnvironment.newEnvironment(serviceEnv);

        // Get the latest config defaults and configure bootstrap configuration builder to use them
        final IConfigurationSettings bootstrapConfig = new BootstrapConfigurationBuilder(tabServiceEnv).build();

        // If config from the upgraded package exists, use that instead, otherwise use config from current app
        final Path newConfigDefaultsDir = Paths.get(installerConfig.getProperty("install.dir")).resolve("packages").resolve("templates." + installerConfig.getProperty("version"));
        if (newConfigDefaultsDir.toFile().exists())
        {
            bootstrapConfig.put("config.template.dir", newConfigDefaultsDir);
            bootstrapConfig.put("config.source.features_file", newConfigDefaultsDir.resolve("features.yml"));
        }

        // Must run before the app builder below, so the builder receives any replaced
        // config.source.file in bootstrapConfig.
        saveOrUseInitialAppConfig(bootstrapConfig);

        // Add user configuration, platform specific config and any future configuration sources
        final AppConfigurationBuilder appConfigBuilder = new AppConfigurationBuilder(serviceEnv);
        final IConfigurationSettings appConfig = appConfigBuilder.buildConfigurations(bootstrapConfig);

        // Runs on the built appConfig, so the rewritten keystore and truststore paths are in the
        // configuration returned and later used to connect to ZooKeeper.
        saveZKClientCertsAndUpdateConfig(appConfig);

        return new IConfigurationSettingsAdapter(appConfig);
    }

    /**
     * During config upgrade, during rollback, same config file (either the user provided config file or the initial config file)
     * needs to be used to recover node. Retrieve the initial config file path, and copy it during app config upgrade.
     * During rollback, this saved config file will be used to rebuild configuration.
     */
    private void saveOrUseInitialAppConfig(IConfigurationSettings bootstrapConfig) throws IOException
    {
        // Fixed name in the upgrade temp directory: the first run copies the source config here,
        // and any later run, such as a rollback, finds and reuses it.
        final Path initialConfigCopy = m_pathToCleanupAfterUpgrade.resolve("initial.yml");
        if (Files.exists(initialConfigCopy))
        {
            s_logger.info("Found a saved initial config file in {}. Using this file instead of {}.", initialConfigCopy, bootstrapConfig.getString("config.source.file"));
            bootstrapConfig.putString("config.source.file", initialConfigCopy.toString());
        }
        else
        {
            // retrieve the user provided (or default tabadminagent.yml) config file
            // We expect this to be over written to null if no user provided config file is provided.
            final String configSourceFileStringFromBootstrap = bootstrapConfig.getString("config.source.file");
            // With a null source, or a path that is not on disk, nothing is copied, and a later
            // run falls back to the bootstrap value again.
            if (configSourceFileStringFromBootstrap != null)
            {
                final Path userConfigurationFilePath = Paths.get(configSourceFileStringFromBootstrap);
                if (Files.exists(userConfigurationFilePath))
                {
                    // Only reached when initial.yml is absent, so the target does not exist yet.
                    Files.copy(userConfigurationFilePath, initialConfigCopy);
                }
            }
        }
    }

    private void saveZKClientCertsAndUpdateConfig(IConfigurationSettings appConfig) throws Exception
    {
        // The copy keeps the file name, e.g. /a/b/client.jks becomes
        // <data.dir>/temp/upgrade/client.jks, and the config key is repointed to that copy's
        // absolute path.
        final Path oldZkClientKeystorePath = Paths.get(appConfig.getString("zookeeper.client.keystore.filepath"));
        if (oldZkClientKeystorePath.toFile().exists())
        {
            final Path zkClientKeystorePath = m_pathToCleanupAfterUpgrade.resolve(oldZkClientKeystorePath.getFileName());
            // FileUtils.copyFile overwrites an existing copy, so repeated runs refresh the staged
            // file.
            FileUtils.copyFile(oldZkClientKeystorePath.toFile(), zkClientKeystorePath.toFile());
            appConfig.put("zookeeper.client.keystore.filepath", zkClientKeystorePath.toAbsolutePath());
            s_logger.info("Updated zookeeper client keystore filepath: {}", zkClientKeystorePath.toAbsolutePath());
        }

        // Same steps for the truststore; when the file is missing, its config key stays unchanged.
        final Path oldZkTruststorePath = Paths.get(appConfig.getString("zookeeper.truststore.filepath"));
        if (oldZkTruststorePath.toFile().exists())
        {
            final Path zkTruststorePath = m_pathToCleanupAfterUpgrade.resolve(oldZkTruststorePath.getFileName());
            FileUtils.copyFile(oldZkTruststorePath.toFile(), zkTruststorePath.toFile());
            appConfig.put("zookeeper.truststore.filepath", zkTruststorePath.toAbsolutePath());
            s_logger.info("Updated zookeeper truststore filepath: {}", zkTruststorePath.toAbsolutePath());
        }
    }

    /**
     * With a non-empty old version whose directory exists under the environment root, that
     * directory wins; otherwise the new version's directory is returned without checking that it
     * exists.
     */
    private ServiceEnvironment getServiceEnvironment(String baseServiceName, int instanceId)
    {
        final String oldVersion = m_installerConfiguration.getOldVersion();
        if (StringUtils.isNotEmpty(oldVersion))
        {
            final String oldServiceName = ServiceIdentity.getDirectoryName(baseServiceName, instanceId, oldVersion);
            final Path oldServiceDirectory = m_installerConfiguration.getEnvironmentRoot().resolve(oldServiceName);
            if (oldServiceDirectory.toFile().exists())
            {
                return ServiceEnvironment.newEnvironmentFromDirectory(oldServiceDirectory);
            }
        }

        final String newVersion = m_installerConfiguration.getVersion();
        final String newServiceName = ServiceIdentity.getDirectoryName(baseServiceName, instanceId, newVersion);
        final Path newServiceDirectory = m_installerConfiguration.getEnvironmentRoot().resolve(newServiceName);

        return ServiceEnvironment.newEnvironmentFromDirectory(newServiceDirectory);
    }

    @Override
    protected void constructDependencies(IConfiguration configuration)
    {
        // Must come first: the parent sets m_zNodeLayoutSupplier, m_mapper and m_serverApiFactory,
        // which the suppliers below use.
        super.constructDependencies(configuration);

        // needs to use the latest config so that we can connect to zookeeper.
        try
        {
            // Everything below depends on this configuration, including the ZooKeeper connection
            // info and the staged keystore paths.
            m_initialConfiguration = getLatestAgentConfiguration(configuration);
            m_clusterId = m_initialConfiguration.getProperty("cluster.id");

            // m_zNodeLayoutSupplier is a Guava memoized supplier, so this is the same layout
            // instance the async job store gets later.
            final TabadminZNodeLayout zNodeLayout = m_zNodeLayoutSupplier.get();
            // One connection is built here and shared by every store below; only the worker is
            // started at this point, while the other objects are created inside memoize lambdas.
            m_zooKeeperConnection = new ZooKeeperConnection(new ZooKeeperConnectionInfoProvider(m_initialConfiguration).getConnectionInfo());
            // Storage and the cluster-properties and server-node stores are started as they are
            // built; TopologyStore wraps the started storage.
            m_zookeeperStorage = memoize(() -> new ZookeeperStorage(m_zooKeeperConnection, zNodeLayout, () -> true).start());
            m_topologyStore = memoize(() -> new TopologyStore(m_zookeeperStorage.get(), zNodeLayout, m_mapper));
            m_clusterPropertiesStore = memoize(() -> new ClusterPropertiesStore(m_zooKeeperConnection, zNodeLayout, m_mapper).start());
            m_serverNodeStore = memoize(() -> new ServerNodeStore(m_zooKeeperConnection, zNodeLayout, m_mapper).start());
            m_zooKeeperWorker = new ZooKeeperWorker(m_zooKeeperConnection);
            m_zooKeeperWorker.start();

            // The job-type factory throws, so any call it makes to create a JobType fails with a
            // RuntimeException.
            m_asyncJobStore = memoize(() -> {
                    final AsyncJobStore store = new AsyncJobStore(m_zNodeLayoutSupplier.get(), m_zooKeeperConnection,
                            m_mapper, jobType -> {
                        throw new RuntimeException("Unexpected call to create JobType.");
                    }, m_initialConfiguration);
                    store.start();
                    return store;
                });

            m_asyncJobRunner = memoize(() -> new AsyncJobRunner(m_asyncJobStore.get(), m_serverApiFactory));

            // Its lambda asks for the topology and server-node suppliers, so building it also
            // builds both.
            m_updateTopologyHelper = memoize(() -> new UpdateTopologyHelper(m_installerConfiguration, m_topologyStore.get(), m_serverNodeStore.get()));

            m_statusStore = memoize(() -> new StatusStore(m_zooKeeperConnection, zNodeLayout, m_mapper).startAndWaitUntilReady());
            m_nodeInfoService = memoize(() -> new NodeInfoService(m_serverNodeStore.get()));

            // Only the configuration is supplied; the other services are passed as null.
            TopologyRequiredServices topologyRequiredServices = new TopologyRequiredServices(null, m_initialConfiguration,
                null, null, null);

            m_topologyService = memoize(() -> new TopologyService(m_topologyStore.get(), null, m_nodeInfoService.get(), null, null, null, null, null, topologyRequiredServices));
            m_statusWatcher = memoize(() -> new ServiceStatusWatcher(m_statusStore.get(), m_topologyService.get(), new ClusterPropertiesService(m_clusterPropertiesStore.get()), m_initialConfiguration));

            // The worker is wrapped in a supplier only so it fits the list's element type.
            m_zkConnectedObjects = ImmutableList.of(
                    memoize(() -> m_zooKeeperWorker),
                    m_clusterPropertiesStore,
                    m_serverNodeStore,
                    m_zookeeperStorage,
                    m_statusStore,
                    m_asyncJobStore
            );
        }
        catch (Exception e)
        {
            // Unchecked exceptions are rethrown as they are; checked ones, such as IOException
            // from the file copies, are wrapped in RuntimeException because this override declares
            // no checked exceptions.
            s_logger.error("Failed to construct dependencies with the latest configuration.", e);
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() throws Exception
    {
        // Each field read here is assigned in constructDependencies; if close runs before that,
        // the first null field throws a NullPointerException.
        m_topologyStore.get().close();
        m_clusterPropertiesStore.get().close();
        m_serverNodeStore.get().close();
        m_zookeeperStorage.get().close();
        m_zooKeeperWorker.close();
        m_statusWatcher.get().close();
        m_statusStore.get().close();
        m_topologyService.get().close();
        m_asyncJobStore.get().close();
        // Closes, in list order, each supplier's object that was set up in constructDependencies.
        for (Supplier<? extends AutoCloseable> zkConnectedObject : m_zkConnectedObjects)
        {
            zkConnectedObject.get().close();
        }
        m_nodeInfoService.get().close();
    }
}
