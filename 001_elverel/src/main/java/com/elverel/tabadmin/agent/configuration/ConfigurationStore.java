package com.elverel.tabadmin.agent.configuration;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.elverel.tabadmin.agent.configuration.events.ConfigurationRecordChangedEvent;
import com.elverel.tabadmin.agent.topology.events.HostRecordChangedEvent;
import com.elverel.tabadmin.agent.zookeeper.NodeCacheWorker;
import com.elverel.tabadmin.agent.zookeeper.TabadminZNodeLayout;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * The configuration store.
 */
@Component
final class ConfigurationStore implements NodeCacheWorker.ICallback {
  private final EventBus m_eventBus;
  private final ZooKeeperConnection m_zkConnection;
  private String m_liveConfigurationPath;
  private IConfigurationSettings m_clusterConfiguration;
  private NodeCacheWorker m_nodeCache;
  private TabadminZNodeLayout m_zkPaths;
  private String m_configurationVersion;
  private String m_clusterStatePath;

  private static final String CONFIGURATION_VERSION_KEY_NAME = "config_version";
  private static Logger s_logger = LoggerFactory.getLogger(ConfigurationStore.class);

  @Autowired
  ConfigurationStore(ZooKeeperConnection zkConnection,
                     TabadminZNodeLayout zkPaths,
                     @Qualifier("inputStateChanges") EventBus eventBus) {
    m_eventBus = eventBus;
    m_zkConnection = zkConnection;
    m_zkPaths = zkPaths;
    m_clusterStatePath = zkPaths.getClusterRootPath();

    // Registers in the constructor, not in a @PostConstruct method, so host record events can
    // reach this store as soon as it exists. stop() undoes this.
    m_eventBus.register(this);
  }

  /**
   * Delete the current node cache.
   */
  @PreDestroy
  public void stop() {
    // Unregistering before stopping the cache means no host event can create a new cache
    // afterwards.
    m_eventBus.unregister(this);
    if (m_nodeCache != null) {
      m_nodeCache.stop();
      m_nodeCache = null;
    }
  }

  /**
   * Set only while dataChanged is posting its event. Guava calls subscribers on the posting
   * thread, so they can read it then; otherwise it is null.
   */
  public IConfigurationSettings getClusterConfiguration() {
    return m_clusterConfiguration;
  }

  @Override
  public void dataChanged(byte[] data) {
    // On any failure the settings are cleared and no change event is posted.
    try {
      // Download the data
      downloadConfigurationData(data);
    } catch (Exception ex) {
      disposeConfigurationData();

      s_logger.error("An error occured while preparing a configuration update.", ex);
      return;
    }

    // Fire the change event
    m_eventBus.post(new ConfigurationRecordChangedEvent(m_clusterConfiguration, false));
    // Cleared right after posting, so the settings last only for the dispatch of this one event.
    disposeConfigurationData();
  }

  @Subscribe
  public void hostRecordChanged(HostRecordChangedEvent event) {
    // A delete clears the version, path and cache together, so the next non-delete event builds a
    // fresh cache.
    if (event.isDeleteEvent()) {
      s_logger.info("Delete event from the host node.");
      if (m_nodeCache != null) {
        s_logger.info("Stopping existing node cache due to deleted host node.");
        m_nodeCache.stop();
      }

      m_nodeCache = null;
      m_configurationVersion = null;
      m_liveConfigurationPath = null;
    } else {
      // Check to see if the configuration version changed
      if (m_configurationVersion != null &&
          m_configurationVersion.equalsIgnoreCase(event.getData().getConfigurationVersion())) {
        s_logger.debug("Configuration version had not changed from {}. Ignoring.", m_configurationVersion);
        return;
      }

      // Clean up the existing node cache if there is one
      if (m_configurationVersion != null) {
        s_logger.debug("Existing configuration node cache. Stopping");
        m_nodeCache.stop();
        m_nodeCache = null;
        m_configurationVersion = null;
        m_liveConfigurationPath = null;
      }

      // Create the new node cache
      if (event.getData().getConfigurationVersion() != null) {
        m_configurationVersion = event.getData().getConfigurationVersion();
        m_liveConfigurationPath = m_zkPaths.getConfigurationPath(m_configurationVersion);

        s_logger.info("Creating new configuration node cache for {}.", m_liveConfigurationPath);
        // The callback is attached before start(), so data notifications go to dataChanged.
        m_nodeCache = new NodeCacheWorker(m_zkConnection, m_liveConfigurationPath);
        m_nodeCache.setCallback(this);
        m_nodeCache.start();
      }
    }
  }

  /**
   * Download the given settings from the given location.
   *
   * @param data The configuration data in array of bytes.
   */
  private void downloadConfigurationData(byte[] data) throws Exception {
    s_logger.info("Downloading cluster configuration data from {}.", m_liveConfigurationPath);
    // Null data is logged and throws, so dataChanged takes its error path.
    if (data == null) {
      s_logger.error(String.format("Null configuration data from %s", m_liveConfigurationPath));
      throw new IllegalStateException("Null configuration data from " + m_liveConfigurationPath);
    }
    ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
    s_logger.debug("Deserializing cluster configuration");
    try (BufferedReader reader =
           new BufferedReader(new InputStreamReader(byteStream, StandardCharsets.UTF_8))) {
      // Settings are parsed into a new object and assigned only after read() succeeds, so a parse
      // failure never leaves half-read settings in the field.
      IConfigurationSettings downloadedConfig = ConfigurationSettingsImpl.newConfigurationSettings();
      downloadedConfig.read(reader);
      // Save the deserialized settings to the object field
      m_clusterConfiguration = downloadedConfig;
    }
  }

  /**
   * Dispose the configuration settings and sets to null.
   */
  private void disposeConfigurationData() {
    this.m_clusterConfiguration = null;
  }

  /**
   * Reports the given service configuration results for the given node.
   *
   * @param agentName    agent which executed the configuration action
   * @param configResult The result of the configuration changes.
   */
  private void reportResult(String agentName, IConfigurationChangeResult configResult) throws Exception {
    IConfigurationSettings resultData = ConfigurationSettingsImpl.newConfigurationSettings();

    // Get the unique name for the agent or controller and exit if it is empty.
    String uniqueName = configResult.getUniqueName(agentName);
    if (uniqueName == null) {
      s_logger.error("Cannot report results with a null unique name.");
      return;
    }

    // Log the node we are processing.
    s_logger.info(String.format("Processing results for %s", uniqueName));

    // Fill in the version data.
    Object clusterVersion = m_clusterConfiguration != null ? m_clusterConfiguration.get(CONFIGURATION_VERSION_KEY_NAME) : null;
    String versionString = clusterVersion != null ? clusterVersion.toString() : "";
    s_logger.debug(String.format("Reporting %s: %s", CONFIGURATION_VERSION_KEY_NAME, versionString));
    resultData.put(CONFIGURATION_VERSION_KEY_NAME, versionString);

    // Pulls the current Service State.
    List<Map<String, String>> serviceEnvironmentResults = configResult.getServiceEnvironmentResults();
    if (serviceEnvironmentResults != null) {
      s_logger.debug(String.format("Reporting %d component results.", serviceEnvironmentResults.size()));
      resultData.put("services", serviceEnvironmentResults);
    }

    // Serialize the results onto a byte array.
    s_logger.debug(String.format("Serializing results for %s", uniqueName));
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    try (BufferedWriter writer =
           new BufferedWriter(new OutputStreamWriter(byteStream, StandardCharsets.UTF_8))) {
      resultData.write(writer);
    }
    s_logger.debug(String.format("Size of serialized results: %d bytes", byteStream.size()));
    if (byteStream.size() == 0) {
      s_logger.error("No result data after serializing results.");
      return;
    }

    // Upload the results to the Zookeeper server.
    uploadResult(uniqueName, byteStream.toByteArray());
  }

  /**
   * 'Saves' the given data to the given path.
   *
   * @param uniqueName the unique name of the agent.
   * @param data       Data to upload.
   */
  void uploadResult(String uniqueName, byte[] data) throws Exception {
    String resultNodePath = String.format("%s/%s", m_clusterStatePath, uniqueName);
    try {
      s_logger.info("Uploading results to " + resultNodePath);
      m_nodeCache.setDataForPath(resultNodePath, data);
    } catch (Exception ex) {
      s_logger.error("Failed to upload results to " + resultNodePath, ex);
      throw ex;
    }
  }
}
