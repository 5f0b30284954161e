package com.elverel.tabadmin.agent.configuration;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.EventBus;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.configuration.events.ConfigurationRecordChangedEvent;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.ClusterConfigurationBuilder;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IClusterConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.cfs.CfsClientHelper;
import com.elverel.tabadmin.service.ICurrentServiceInstanceProvider;
import com.elverel.tabadmin.topology.Host;
import com.elverel.tabadmin.util.CfsConfigurations;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Set;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.recipes.cache.ChildData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Hold the current ZooKeeper (ZK) configuration data. Watches for changes in ZK and posts
 * updates about configuration changes to other components.
 */
@Component
public final class ConfigurationStore implements NodeCacheWorker.ICallback
{
   private static Logger s_logger = LoggerFactory.getLogger(ConfigurationStore.class);

   public static final String CLUSTER_CONFIG_FILE_NAME = "cluster-config.yaml";

   private final EventBus m_eventBus;
   private final ZooKeeperConnection m_zkConnection;
   private final TabadminZNodeLayout m_zkPaths;
   private final ServiceEnvironment m_currentServiceEnvironment;
   private final IConfiguration m_configuration;

   /**
    * Holds the ZK node path for the live configuration. (ie, the path that may change)
    */
   private String m_liveConfigurationPath;

   /**
    * The path to the most recent instance of the cluster-config file stored on the disk. Note
    * that this *is not* where we store *all* cluster config files, just the most recent.
    */
   private Path m_currentLocalClusterConfigPath;

   /**
    * The cluster configuration data for the entire cluster.
    */
   private IClusterConfiguration m_clusterConfiguration;


   /**
    * Cache data from an arbitrary node. This will hold the live configuration node.
    */
   private NodeCacheWorker m_nodeCache;

   /**
    * The current live configuration version. (ie, what is on the host record).
    */
   private String m_configurationVersion;

   @Autowired
   ConfigurationStore(final ZooKeeperConnection zkConnection, final TabadminZNodeLayout zkPaths, @Qualifier("inputStateChanges") final EventBus eventBus,
                      final ICurrentServiceInstanceProvider currentServiceInstanceProvider, final IConfiguration configuration) throws IOException
   {
      m_eventBus = eventBus;
      m_zkConnection = zkConnection;
      m_zkPaths = zkPaths;
      m_currentServiceEnvironment = currentServiceInstanceProvider.getCurrentServiceEnvironment();
      m_configuration = configuration;

      // The file is reloaded at startup so the first ZooKeeper update is compared against the last
      // configuration written here, not against an empty one.
      m_currentLocalClusterConfigPath = m_currentServiceEnvironment.getDataDir().resolve(CLUSTER_CONFIG_FILE_NAME);
      if (Files.exists(m_currentLocalClusterConfigPath))
      {
         m_clusterConfiguration = ClusterConfigurationBuilder
                 .newBuilderFromFileContent(m_currentLocalClusterConfigPath.toFile())
                 .addCryptoProvider(CryptoProviderFactory.constructConfigurationCryptoProviderFromServiceConfiguration(configuration))
                 .build();
      }
      else
      {
         // No local cluster config file yet, so start with an empty config.
         s_logger.debug("Cluster configuration file not found at {}, using empty config.",
                        m_currentLocalClusterConfigPath.toString());

         // Defaults to false when the property is absent. The same flag is used for the empty
         // configuration built from null node data.
         final boolean perServiceConfigFeatureEnabled =
           m_configuration.getProperty("features.PerServiceConfig", Boolean.class, false);
         m_clusterConfiguration = ClusterConfigurationBuilder.newBuilder(perServiceConfigFeatureEnabled)
                                                             .build();
      }
      m_eventBus.register(this);
   }

   /**
    * Creates a new instances. It is not started and will not take any action except to initialize.
    */
   @VisibleForTesting
   ConfigurationStore(final ZooKeeperConnection zkConnection, final TabadminZNodeLayout zkpaths, final EventBus eventBus,
                      final ICurrentServiceInstanceProvider currentServiceInstanceProvider, final IConfiguration configuration,
                      final IClusterConfiguration clusterConfiguration, final Path currentLocalClusterConfigPath) throws IOException
   {
      m_eventBus = eventBus;
      m_zkConnection = zkConnection;
      m_zkPaths = zkpaths;
      m_currentServiceEnvironment = currentServiceInstanceProvider.getCurrentServiceEnvironment();
      m_configuration = configuration;

      m_clusterConfiguration = clusterConfiguration;
      m_currentLocalClusterConfigPath = currentLocalClusterConfigPath;
      m_eventBus.register(this);
   }

   @PreDestroy
   public void stop()
   {
      m_eventBus.unregister(this);

      // The cache is null until a host record with a configuration version arrives, and again
      // after a delete event.
      if (m_nodeCache != null)
      {
         m_nodeCache.stop();
         m_nodeCache = null;
      }
   }

   /**
    * Get the current cluster configuration.
    */
   public IClusterConfiguration getClusterConfiguration()
   {
      return m_clusterConfiguration;
   }

   @Override
   public void dataChanged(final ChildData data)
   {
      try
      {
         // Null node data becomes an empty configuration. That differs from any non-empty current
         // configuration, so it is written and posted like any other change.
         final IClusterConfiguration downloadedConfig = downloadConfigurationData(data == null ? null : data.getData());

         // A missing timestamp key does not count as a difference.
         final Set<String> ignoreMissingConfigKeys = Collections.singleton("config.timestamp");

         // If the two configurations have any differences, we should handle them.
         final Set<String> diff = IClusterConfiguration.findDifferences(m_clusterConfiguration, downloadedConfig,
                                                                    ignoreMissingConfigKeys, true);
         // The run-as credentials are flagged from the same diff, so an event can report which
         // kind of change occurred.
         boolean runAsUserChanged = diff.contains("service.runas.username") || diff.contains("service.runas.password");
         if (!diff.isEmpty())
         {
            s_logger.info("Cluster configuration changed.");
            // The file is written and m_clusterConfiguration replaced before the event is posted,
            // so subscribers calling getClusterConfiguration see the new configuration. If the
            // write throws, no event is posted and the old configuration stays current. The next
            // update is then compared against the old one again.
            updateCurrentLocalClusterConfig(downloadedConfig);
            // The mtime is 0 when there is no node data to take a timestamp from.
            postConfigurationChange(downloadedConfig, (data == null ? 0 : data.getStat().getMtime()), runAsUserChanged);
         }
         else
         {
            s_logger.info("Cluster configuration not changed.");
         }
      }
      catch (Exception ex)
      {
         // Errors are logged and not rethrown, so a bad update leaves the previous configuration
         // in place.
         s_logger.error("An error occured while preparing a configuration update.", ex);
      }
   }

   private void postConfigurationChange(final IClusterConfiguration newClusterConfig, final long mtime,
                                        final boolean runAsUserChanged)
   {
      s_logger.debug("Posting configuration change with mtime {}.", mtime);

      ConfigurationRecordChangedEvent event =
        new ConfigurationRecordChangedEvent(newClusterConfig, mtime, false, runAsUserChanged);
      m_eventBus.post(event);
   }

   /**
    * Make a local copy of the new cluster config and make it the current one.
    * @throws IOException
    */
   @VisibleForTesting
   protected void updateCurrentLocalClusterConfig(final IClusterConfiguration newClusterConfig) throws IOException
   {
      // The crypto provider takes the crypto overrides from newClusterConfig
      final IConfigurationCryptoProvider cryptoProvider =
        CryptoProviderFactory.constructConfigurationCryptoProviderFromServiceConfigurationWithOverrides(
          m_configuration, newClusterConfig);
      // The writer truncates the existing file, so only the most recent configuration is kept on
      // disk. It writes UTF-8, the charset ClusterConfigurationBuilder reads the file with.
      try (Writer writer = Files.newBufferedWriter(m_currentLocalClusterConfigPath, StandardCharsets.UTF_8))
      {
         newClusterConfig.write(writer, cryptoProvider);
      }
      // Assigned only after the write has completed without an exception.
      m_clusterConfiguration = newClusterConfig;
   }

   /**
    * Process a host record changed event.
    * 
    * @param event The event for the Host record that has changed.
    */
   public void hostRecordChanged(HostRecordChangedEvent event)
   {
      s_logger.debug("Processing configuration after host record changed.");

      if (event.isDeleteEvent())
      {
         s_logger.info("Delete event from the host node.");
         // The callback is removed so a cache that is still delivering cannot call dataChanged on
         // this store.
         if (m_nodeCache != null)
         {
            s_logger.info("Stopping existing node cache {} due to deleted host node.", m_nodeCache);
            m_nodeCache.stopAndRemoveCallback();
         }
         m_nodeCache = null;
         m_configurationVersion = null;
      }
      else
      {
         final Host hostRecord = event.getData();
         checkConfigurationVersion(hostRecord);
      }
   }

   /**
    * Determine if we are handling the correct configuration and start a new node cache if necessary.
    * @param hostRecord The host to process
    * @return False if the configuration version is unchanged. True otherwise.
    */
   private boolean checkConfigurationVersion(final Host hostRecord)
   {
      Preconditions.checkNotNull(hostRecord, "A valid host record must be provided.");

      // Check to see if the configuration version has changed
      if ((m_configurationVersion != null) && m_configurationVersion.equalsIgnoreCase(hostRecord.getConfigurationVersion()))
      {
         s_logger.debug("Configuration version had not changed from {}. Ignoring.", m_configurationVersion);
         return false;
      }

      // Stop the previous node cache. It will be null the first time.
      if (m_configurationVersion != null)
      {
         s_logger.debug("Stopping the existing configuration node cache for {}.", m_nodeCache.toString());
         m_nodeCache.stopAndRemoveCallback();
         m_nodeCache = null; 
         m_configurationVersion = null;
         m_liveConfigurationPath = null;
      }

      // Start a new node cache that is listening for changes to the *current* live configuration
      if (hostRecord.getConfigurationVersion() != null)
      {
         m_configurationVersion = hostRecord.getConfigurationVersion();
         m_liveConfigurationPath = m_zkPaths.getConfigurationPath(m_configurationVersion);
         s_logger.info("Creating new configuration node cache for {}.", m_liveConfigurationPath);
         m_nodeCache = new NodeCacheWorker(m_zkConnection, m_liveConfigurationPath);
         // The callback is attached before start() so changes delivered by the new cache are
         // routed to dataChanged.
         m_nodeCache.setCallback(this);
         m_nodeCache.start();
      }
      return true;
   }

   /**
    * Build a cluster configuration from the raw data of the live configuration node. Null data gives an
    * empty configuration.
    * @param data The raw node data
    * @return The cluster configuration
    * @throws Exception 
    */
   @VisibleForTesting
   protected IClusterConfiguration downloadConfigurationData(final byte[] data) throws Exception
   {
      s_logger.info("Downloading cluster configuration data from {}.", m_liveConfigurationPath);

      // The empty configuration returned here is built the same way as the constructor's empty
      // configuration when no local file exists.
      if (data == null)
      {
         s_logger.error(String.format("Null configuration data from %s", m_liveConfigurationPath));
         final boolean perServiceConfigFeatureEnabled =
           m_configuration.getProperty("features.PerServiceConfig", Boolean.class, false);
         return ClusterConfigurationBuilder.newBuilder(perServiceConfigFeatureEnabled).build();
      }

      // The builder is used twice. First it builds a configuration without crypto, only to read
      // the crypto override entries. Then it builds again with a provider made from those
      // overrides.
      final ClusterConfigurationBuilder builder = ClusterConfigurationBuilder.newBuilderFromRawData(data);

      // Need the cluster-config to check for crypto-only config overrides
      final IClusterConfiguration clusterConfigForCryptoConfigOverrides = builder.build();

      // download crypto overrides files from CFS if them necessary
      downloadCryptoKeystoresFromCFS(clusterConfigForCryptoConfigOverrides);

      // Build an override-aware crypto provider from the crypto-only override entries of the cluster config.
      final IConfigurationCryptoProvider cryptoProvider =
        CryptoProviderFactory.constructConfigurationCryptoProviderFromServiceConfigurationWithOverrides(
                m_configuration, clusterConfigForCryptoConfigOverrides);

      // now fully load the cluster config with crypto provided by the override-aware crypto provider
      final IClusterConfiguration downloadedClusterConfig =
              builder.addCryptoProvider(cryptoProvider).build();

      s_logger.debug("Downloaded cluster configuration, keys count: {}", downloadedClusterConfig.getTotalKeysCount());

      return downloadedClusterConfig;
   }

   /*
   It will get ID of the files from the Cluster Configuration and check if it is available locally on the disk.
   If the file is missing it will use CfsClient to download it from CFS.
   */
   @VisibleForTesting
   void downloadCryptoKeystoresFromCFS(final IClusterConfiguration clusterConfigForCryptoConfigOverrides) throws Exception
   {
      // These settings come from the agent's own configuration, not from the downloaded cluster
      // configuration.
      final IConfigurationSettings currentConfiguration = new ConfigurationSettingsImpl(m_configuration.toMap());

      // check the keystore file
      final String fileIdForKeystore =
      clusterConfigForCryptoConfigOverrides.tryGetSharedValueWithoutOverrides(CfsConfigurations.CFS_SSOS_KEYSTORE_FILE
                                                                               .toString(), String.class).orElse(null);
      downloadKeystoreFromCFS(currentConfiguration, fileIdForKeystore, "tableauserver.jks",
                              CfsConfigurations.CFS_SSOS_KEYSTORE_FILE);

      // check the toks keystore file
      final String fileIdForToksKeystore =
      clusterConfigForCryptoConfigOverrides.tryGetSharedValueWithoutOverrides(CfsConfigurations
                                                                            .CFS_SSOS_TOKS_KEYSTORE_FILE.toString(),
                                                                            String.class).orElse(null);
      downloadKeystoreFromCFS(currentConfiguration, fileIdForToksKeystore, "tableauserver.tks",
                              CfsConfigurations.CFS_SSOS_TOKS_KEYSTORE_FILE);
   }

   private void downloadKeystoreFromCFS(final IConfigurationSettings currentConfiguration, final String fileId,
                                  final String keystoreName, CfsConfigurations configurations)
   {
       // check local location
      final Path secureStorageKeystore =
           Paths.get(currentConfiguration.getString("service.keystores.dir"), keystoreName);
      CfsClientHelper.getFileFromCFSIfNecessary(configurations, fileId,
                                                secureStorageKeystore, currentConfiguration, m_currentServiceEnvironment);
   }
}
