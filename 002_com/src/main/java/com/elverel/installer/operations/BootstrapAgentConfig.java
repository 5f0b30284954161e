/*
 * Bootstraps configuration for tabadminagent instance 0 and can carry installer-supplied bootstrap
 * values into it. perform first writes the user settings overrides file through the base class.
 * The createConfiguration override merges the listed keys and keeps the merged settings in a
 * field. writeClusterConfig then reads that field to build its crypto provider, so it must run
 * after the user settings write. The cluster configuration goes to cluster-config.yaml in the data
 * directory. When installer settings are enabled, the bootstrap certificate is also saved to the
 * config directory.
 */
package com.elverel.installer.operations;

import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.ClusterConfigurationBuilder;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bootstraps the config files for tabadminagent.
 *
 */
public class BootstrapAgentConfig extends AbstractBootstrapConfig {
   private static final Logger LOGGER = LoggerFactory.getLogger(BootstrapAgentConfig.class);

   /**
    * These keys are copied from the installer configuration when bootstrap settings are enabled.
    * They cover the coordination service, crypto keys, ZooKeeper authentication and TLS material,
    * JMX, and Thrift mutual TLS. The same set feeds both the user settings and the cluster
    * configuration.
    */
   private static final Set<String> BOOTSTRAP_CONFIG_KEYS = Sets.newHashSet(
         "config.name",
         "coordinationservice.hosts",
         "coordinationservice.production.ensemble_id",
         "crypto.configuration.active_key_id",
         "crypto.configuration.active_key_algorithm",
         "crypto.configuration.active_key_value",
         "crypto.master.active_key_id",
         "crypto.master.active_key_algorithm",
         "zookeeper.tsm.authentication.method",
         "zookeeper.tsm.username",
         "zookeeper.tsm.password",

         "features.ZkMTLS",
         "zookeeper.server.certificate",
         "zookeeper.server.key",
         "zookeeper.server.password",
         "zookeeper.server.keystore.password",
         "zookeeper.client.certificate",
         "zookeeper.client.key",
         "zookeeper.client.password",
         "zookeeper.client.keystore.password",
         "zookeeper.truststore.password",

         "service.jmx_enabled",
         "features.SecureJMX",
         "jmx.ssl.enabled",
         "jmx.user.name",
         "jmx.user.password",
         "jmx.user.access",
         "jmx.ssl.keystore.password",
         "jmx.ssl.key.passphrase",
         "jmx.ssl.cert.bytes",
         "jmx.ssl.key.file_bytes",
         "jmx.ssl.require_client_auth",

         "features.ThriftMTLS",
         "thrift.mtls.key.bytes",
         "thrift.mtls.cert.bytes",
         "thrift.mtls.key.passphrase",
         "thrift.mtls.keystore.password",
         "thrift.mtls.truststore.password");
   static final String BOOTSTRAP_CERTIFICATE_FILE_NAME = "bootstrap.crt";
   static final String SERVICE_BASE_NAME = "tabadminagent";
   static final int SERVICE_INSTANCE_ID = 0;

   /**
    * When false, neither merge runs and no certificate file is written, so only the settings
    * manager's own values are saved.
    */
   private final boolean m_writeInstallerBootstrapSettings;
   /**
    * Assigned by createConfiguration and read by writeClusterConfig; it is null until the user
    * settings file has been built.
    */
   private IConfigurationSettings m_userSettings;

   public BootstrapAgentConfig(
         InstallerConfiguration configuration,
         UserSettingsManager settingsManager,
         boolean writeInstallerBootstrapSettings) {
      super(configuration, settingsManager);
      m_writeInstallerBootstrapSettings = writeInstallerBootstrapSettings;
   }

   @Override
   protected IConfigurationSettings createConfiguration(ServiceEnvironment serviceEnvironment) throws IOException {
      IConfigurationSettings settings = super.createConfiguration(serviceEnvironment);

      if (m_writeInstallerBootstrapSettings) {
         LOGGER.debug("Merging installer bootstrap settings into user settings.");
         // Every key is put, even when the installer property is absent; the cluster configuration
         // merge below skips absent values instead.
         BOOTSTRAP_CONFIG_KEYS.forEach(k -> settings.putString(k, m_configuration.getProperty(k)));
      }
      m_userSettings = settings;
      return settings;
   }

   @Override
   public void perform() {
      try {
         ServiceEnvironment serviceEnvironment = getServiceEnvironment(SERVICE_BASE_NAME, SERVICE_INSTANCE_ID);
         TabServiceEnvironment tabEnv = TabServiceEnvironment.newEnvironment(serviceEnvironment);
         IConfigurationSettings bootstrapConfig = new BootstrapConfigurationBuilder(tabEnv).build();

         writeServiceUserSettingsYml(tabEnv, bootstrapConfig);
         writeClusterConfig(tabEnv, bootstrapConfig);
         if (m_writeInstallerBootstrapSettings) {
            writeBootstrapCertificate();
         }
      } catch (Exception ex) {
         // Unchecked exceptions pass through unchanged, and checked ones such as IOException are
         // wrapped.
         Throwables.throwIfUnchecked(ex);
         throw new RuntimeException(ex);
      }
   }

   /**
    * Package-visible helper that resolves bootstrap.crt inside the agent's config directory.
    */
   static Path getBootstrapCertificatePath(ServiceEnvironment agentServiceEnvironment) {
      return agentServiceEnvironment.getConfigDir().resolve(BOOTSTRAP_CERTIFICATE_FILE_NAME);
   }

   /**
    * Save the bootstrap certificate from the installer configuration as a file in tabadminagent's config directory and
    * clear it from the installer configuration object.
    */
   private void writeBootstrapCertificate() {
      ServiceEnvironment serviceEnvironment = getServiceEnvironment(SERVICE_BASE_NAME, SERVICE_INSTANCE_ID);
      Path certificatePath = getBootstrapCertificatePath(serviceEnvironment);
      LOGGER.info("Saving installer bootstrap certificate to {}", certificatePath.toString());
      String content = m_configuration.getProperty("bootstrap.ssl.cert");
      try {
         FileUtils.writeStringToFile(certificatePath.toFile(), content, StandardCharsets.UTF_8);
      } catch (IOException e) {
         Throwables.throwIfUnchecked(e);
         throw new RuntimeException(e);
      } finally {
         // clear the certificate content from the installer configuration
         m_configuration.putProperty("bootstrap.ssl.cert", "");
      }
   }

   private void writeClusterConfig(
         TabServiceEnvironment tabEnv, IConfigurationSettings bootstrapConfig) {
      IConfigurationCryptoProvider cryptoProvider;
      try {
         cryptoProvider = CryptoProviderFactory
               .constructConfigurationCryptoProviderFromUserAndBootstrapConfigurations(m_userSettings, bootstrapConfig);
      } catch (IOException ioe) {
         throw new RuntimeException(ioe);
      }

      LOGGER.debug("Getting cluster configuration from user settings manager.");
      ClusterConfigurationBuilder clusterConfigurationBuilder = m_settingsManager
            .getClusterConfiguration(cryptoProvider).toBuilder();

      if (m_writeInstallerBootstrapSettings) {
         LOGGER.debug("Merging installer bootstrap settings into cluster configuration.");
         BOOTSTRAP_CONFIG_KEYS.forEach(k -> {
            String value = m_configuration.getProperty(k);
            // A key missing from the installer configuration is logged and left out, so the
            // cluster configuration keeps its own value for it, if it has one.
            if (value == null) {
               LOGGER.debug("Not adding '{}' to cluster configuration as it is not set in installer config.", k);
            } else {
               clusterConfigurationBuilder.addSharedValueWithoutOverrides(k, value);
            }
         });
      }

      // Opening the FileWriter replaces any existing file, and try-with-resources closes it even
      // when write throws.
      try (FileWriter fileWriter = new FileWriter(
            tabEnv.getDataDir().resolve("cluster-config.yaml").toFile())) {
         LOGGER.debug("Writing merged cluster configuration for configuration store to use for checking whether configuration has changed.");
         clusterConfigurationBuilder.build().write(fileWriter, cryptoProvider);
      } catch (IOException ioe) {
         throw new RuntimeException(ioe);
      }
   }
}
