/*
 * Bootstraps ZooKeeper settings for the installer. perform can first generate ZooKeeper mutual-TLS
 * certificate material and then JMX certificate material, each gated by the constructor flag and
 * by its own feature flag, and then writes the service user settings for instance 0 of
 * appzookeeper. Generated certificates, keys and passwords are stored through the settings manager
 * as string entries of the cluster configuration. Any checked failure is rethrown unchecked.
 */
package com.elverel.installer.operations;

import com.google.common.base.Throwables;
import com.vallalor.utils.PasswordGenerator;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.AbstractSecurityService;
import com.elverel.tabadmin.certmanager.JmxSecurityHelper;
import com.elverel.tabadmin.certmanager.ZooKeeperSecurityService;
import com.elverel.tabadmin.webapp.security.JmxSecurityService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BootstrapZookeeperConfig extends AbstractBootstrapConfig {
  private static final Logger LOGGER = LoggerFactory.getLogger(BootstrapZookeeperConfig.class);
  /**
   * Master switch for certificate generation; when it is false, perform skips both generators
   * whatever the feature flags say and only writes the settings.
   */
  private final boolean m_genCerts;

  public BootstrapZookeeperConfig(InstallerConfiguration configuration,
      UserSettingsManager settingsManager, boolean genCerts) {
    super(configuration, settingsManager);
    m_genCerts = genCerts;
  }

  @Override
  public void perform() {
    try {
      if (m_genCerts && m_settingsManager.isFeatureFlagEnabled("features.ZkMTLS")) {
        generateZooKeeperCertificates();
      }

      if (m_genCerts && m_settingsManager.isFeatureFlagEnabled("features.SecureJMX")) {
        generateJMXCertificates();
      }

      // Runs in every case and last, after any certificate entries have been added to the cluster
      // configuration.
      writeServiceUserSettingsYml("appzookeeper", 0);
    } catch (Exception ex) {
      // Guava rethrows a RuntimeException or Error unchanged, so only checked exceptions reach the
      // next line and get wrapped.
      Throwables.throwIfUnchecked(ex);
      throw new RuntimeException(ex);
    }
  }

  /**
   * Generates two independent certificate/key pairs from the ZooKeeper service environment of
   * instance 0, one for the server and one for the client. Each pair's certificate, key and
   * password are stored under the matching zookeeper.server.* or zookeeper.client.* keys.
   */
  private void generateZooKeeperCertificates() throws Exception {
    LOGGER.info("Generating ZooKeeper certificates.");
    ServiceEnvironment serviceEnvironment = getServiceEnvironment(
        ServiceConfiguration.ZOOKEEPER.getServiceName(), 0);
    ZooKeeperSecurityService zkSecSvc = new ZooKeeperSecurityService(serviceEnvironment);

    AbstractSecurityService.CertificateKeyPair serverCert = zkSecSvc.generateCertificateAndKey();

    m_settingsManager
        .addStringConfigToClusterConfiguration("zookeeper.server.certificate",
            serverCert.getCertificate());
    m_settingsManager.addStringConfigToClusterConfiguration("zookeeper.server.key",
        serverCert.getKey());
    m_settingsManager.addStringConfigToClusterConfiguration("zookeeper.server.password",
        serverCert.getPassword());

    AbstractSecurityService.CertificateKeyPair clientCert = zkSecSvc.generateCertificateAndKey();

    m_settingsManager
        .addStringConfigToClusterConfiguration("zookeeper.client.certificate",
            clientCert.getCertificate());
    m_settingsManager.addStringConfigToClusterConfiguration("zookeeper.client.key",
        clientCert.getKey());
    m_settingsManager.addStringConfigToClusterConfiguration("zookeeper.client.password",
        clientCert.getPassword());

    // Keystore and truststore passwords are fresh random values, separate from the passwords
    // returned with the certificate pairs.
    m_settingsManager.addStringConfigToClusterConfiguration(
        "zookeeper.server.keystore.password",
        PasswordGenerator.generatePassword());
    m_settingsManager.addStringConfigToClusterConfiguration(
        "zookeeper.client.keystore.password",
        PasswordGenerator.generatePassword());
    m_settingsManager.addStringConfigToClusterConfiguration(
        "zookeeper.truststore.password",
        PasswordGenerator.generatePassword());
  }

  /**
   * Uses the same ZooKeeper instance-0 environment but a JMX security service. It stores a single
   * pair's key, certificate and passphrase under jmx.ssl.* keys, plus a newly generated keystore
   * password.
   */
  private void generateJMXCertificates() throws Exception {
    LOGGER.info("Generating JMX certificates.");
    ServiceEnvironment serviceEnvironment = getServiceEnvironment(
        ServiceConfiguration.ZOOKEEPER.getServiceName(), 0);
    JmxSecurityService jmxSecurityService = new JmxSecurityService(serviceEnvironment);

    AbstractSecurityService.CertificateKeyPair serverCert = jmxSecurityService
        .generateCertificateAndKey();

    m_settingsManager
        .addStringConfigToClusterConfiguration("jmx.ssl.key.file_bytes", serverCert.getKey());
    m_settingsManager
        .addStringConfigToClusterConfiguration("jmx.ssl.cert.bytes", serverCert.getCertificate());
    m_settingsManager
        .addStringConfigToClusterConfiguration("jmx.ssl.key.passphrase", serverCert.getPassword());
    m_settingsManager.addStringConfigToClusterConfiguration(
        "jmx.ssl.keystore.password",
        PasswordGenerator.generatePassword());
  }

  /**
   * Builds a JmxSecurityHelper from four boolean entries: the SecureJMX feature flag and the
   * saas.enabled, public.enabled and jmx.ssl.enabled user settings. Each user setting falls back
   * to false when it is absent.
   */
  private JmxSecurityHelper getJmxSecurityHelper() {
    Map<String, Object> config = new HashMap<>();
    config.put("features.SecureJMX",
        m_settingsManager.isFeatureFlagEnabled("features.SecureJMX"));
    config.put("saas.enabled",
        m_settingsManager.getConfigurationFromUserSettings("saas.enabled",
            Boolean.class).orElse(false));
    config.put("public.enabled",
        m_settingsManager.getConfigurationFromUserSettings("public.enabled",
            Boolean.class).orElse(false));
    config.put("jmx.ssl.enabled",
        m_settingsManager.getConfigurationFromUserSettings("jmx.ssl.enabled",
            Boolean.class).orElse(false));

    return new JmxSecurityHelper(config);
  }
}
