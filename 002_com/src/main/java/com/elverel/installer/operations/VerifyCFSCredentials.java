/*
 * Makes sure the configuration holds a client file service ZooKeeper password, and creates one
 * only when none is present. perform opens a ConfigurationServiceHelper over the given ZooKeeper
 * connection and reads clientfileservice.zookeeper.password from requested configuration. When
 * that value is null or empty, it merges a generated password into pending configuration and then
 * promotes pending to requested with node updates. An existing non-empty password is left as it
 * is. The helper is stopped whenever it was created, and any failure becomes an InstallerException
 * carrying a message key.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.vallalor.utils.PasswordGenerator;
import com.elverel.installer.InstallerException;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.config.ConfigurationServiceHelper;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TSM Upgrade op that checks if cfs zk credential is populated
 */
public class VerifyCFSCredentials extends Operation<Void> {

  private static final Logger LOGGER = LoggerFactory.getLogger(VerifyCFSCredentials.class);

  private final ZooKeeperConnection m_zooKeeperConnection;
  private final TabadminZNodeLayout m_zNodeLayout;
  private final ObjectMapper m_objectMapper;

  public VerifyCFSCredentials(InstallerConfiguration configuration,
      ZooKeeperConnection zooKeeperConnection,
      TabadminZNodeLayout zNodeLayout,
      ObjectMapper objectMapper) {
    super(configuration);
    m_zooKeeperConnection = zooKeeperConnection;
    m_zNodeLayout = zNodeLayout;
    m_objectMapper = objectMapper;
  }

  @Override
  public void perform() {

    ConfigurationServiceHelper configurationServiceHelper = null;

    LOGGER.info("Checking CFS zookeeper password");

    try {
      // The helper uses agent instance 0's environment and an IConfiguration built from empty
      // Properties.
      final ServiceEnvironment serviceEnvironment = getServiceEnvironment("tabadminagent", 0);
      final IConfiguration emptyConfig = IConfiguration.getIConfigurationFromProperties(new Properties());

      configurationServiceHelper = new ConfigurationServiceHelper(m_zooKeeperConnection,
          serviceEnvironment, m_zNodeLayout, emptyConfig, m_objectMapper);

      final ConfigurationService configurationService = configurationServiceHelper.getConfigurationService();
      String cfsZkPwd = configurationService.getRequestedConfiguration()
          .getString("clientfileservice.zookeeper.password");
      // A null value and an empty string both lead to generation, and any non-empty value is kept
      // whatever it contains.
      if (Strings.isNullOrEmpty(cfsZkPwd)) {
        LOGGER.info("No existing CFS zookeeper password found. Generating new password...");

        IConfigurationSettings configurationChanges = new ConfigurationSettingsImpl();
        final String generatedPassword = PasswordGenerator.generatePassword();
        configurationChanges.put("clientfileservice.zookeeper.password",
            generatedPassword);
        // The merge must come before the promote call so the new password is part of what becomes
        // requested.
        configurationService.mergePendingConfiguration(configurationChanges);
        // The change is promoted at once, so the password is in requested configuration when
        // perform returns.
        configurationService.promotePendingSetRequestedAndUpdateNodes();
        LOGGER.info("CFS zookeeper password generated and applied to configuration.");
      }
    } catch (Exception exc) {
      // Every exception, including one from helper construction, is wrapped with the same message
      // key, and the cause is kept.
      throw new InstallerException("Failed to update the CFS zooKeeper password in the "
          + "current configuration", exc)
              .setMessageKey("upgrader.upgrade_clientfileservice_zkauth_error");
    } finally {
      // Runs on success and on failure, and is skipped only when the helper was never created.
      if (configurationServiceHelper != null) {
        configurationServiceHelper.stop();
      }
    }
  }
}
