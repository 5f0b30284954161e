/*
 * Prepares ZooKeeper for SolrCloud. It first connects to the bare host list to create the chroot
 * path if needed, then reconnects with the chroot appended so later paths land under it. Through
 * that second client it uploads the security and cluster-property files when SolrSSL is on, and
 * one configset per core. Each client is closed by try-with-resources before the next step.
 */
package com.elverel.searchserver;

import com.google.common.base.Preconditions;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.ConfigConstants;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;

import org.apache.solr.common.cloud.SolrZkClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SolrCloudBootstrapper {

  private static final Logger LOGGER = LoggerFactory.getLogger(SolrCloudBootstrapper.class);

  /**
   * These names are used both as file names on disk and as ZooKeeper node names.
   */
  static final String SECURITY_CONFIG_FILE = "security.json";
  static final String CLUSTERPROPS_CONFIG_FILE = "clusterprops.json";
  private final IConfigurationSettings m_settings;
  private final TabServiceEnvironment m_tabServiceEnvironment;

  SolrCloudBootstrapper(IConfigurationSettings settings,
      TabServiceEnvironment tabServiceEnvironment) {
    m_settings = Preconditions.checkNotNull(settings);
    m_tabServiceEnvironment = Preconditions.checkNotNull(tabServiceEnvironment);
  }

  void bootstrap() throws Exception {
    LOGGER.info("Configuring Solr Cloud");

    String connStringWithNoChroot = m_settings.getString("coordinationservice.hosts");
    try (SolrZkClient client =
             SearchServerApp.createSolrZkClient(connStringWithNoChroot, m_settings)) {

      String chroot = m_settings.getString("searchserver.zookeeper.chroot");
      createChroot(client, chroot);
    }

    // The second connection needs the chroot created above, so this order must hold.
    String connStringWithChroot = SearchServerApp.getSolrZookeeper(m_settings,
            m_settings.getBoolean("features.ZkMTLS"));
    try (SolrZkClient client =
             SearchServerApp.createSolrZkClient(connStringWithChroot, m_settings)) {
      uploadSecurityConfig(client);
      uploadConfigSets(client);
    }
  }

  private void createChroot(SolrZkClient client, String chroot) throws Exception {
    LOGGER.debug("Chrooting solr in Zookeeper if needed");
    // failOnExists is false, so an existing chroot is not an error, and retryOnConnLoss is true.
    client.makePath(chroot, false, true);
  }

  private void uploadSecurityConfig(SolrZkClient client) throws Exception {
    // With SolrSSL off, neither file is uploaded.
    if (!m_settings.getBoolean("features.SolrSSL")) {
      return;
    }

    LOGGER.debug("Configuring Solr Cloud for basic authentication");
    m_tabServiceEnvironment.getTempDir().resolve(SECURITY_CONFIG_FILE).toFile();
    // security.json is read from the data directory, while clusterprops.json below comes from the
    // searchserver config templates.
    final Path securityJson = m_tabServiceEnvironment.getDataDir().resolve(SECURITY_CONFIG_FILE);

    LOGGER.debug("Uploading " + SECURITY_CONFIG_FILE);
    client.uploadToZK(securityJson, SECURITY_CONFIG_FILE, null);

    LOGGER.debug("Configuring Solr Cloud for SSL");
    LOGGER.debug("Uploading {}", CLUSTERPROPS_CONFIG_FILE);
    client.uploadToZK(
            m_tabServiceEnvironment.getConfigTemplatesSourceDir()
                    .resolve(ServiceConfiguration.SEARCHSERVER.getServiceName())
                    .resolve(CLUSTERPROPS_CONFIG_FILE),
            CLUSTERPROPS_CONFIG_FILE,
            null);
  }

  private void uploadConfigSets(SolrZkClient client) throws Exception {
    final Path dataDir = m_tabServiceEnvironment.getDataDir();
    for (String core : ConfigConstants.SOLR_CORES) {
      // For example, core "x" uploads <dataDir>/x/conf as the configset named "x".
      final Path coreDir = dataDir.resolve(core).resolve("conf");
      LOGGER.info("uploading configset for {} found at {}", core, coreDir);
      client.upConfig(coreDir, core);
    }
  }

}
