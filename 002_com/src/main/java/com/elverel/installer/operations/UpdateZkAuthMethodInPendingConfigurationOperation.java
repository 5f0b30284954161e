/*
 * Switches the ZooKeeper authentication method stored in pending configuration and yields a
 * connection built for the new method. perform builds a ConfigurationServiceHelper on the existing
 * connection with an empty agent configuration. postZooKeeperAuthChanges then records the method
 * and merges the keys into pending configuration; for digest it also records a freshly generated
 * password and keeps the requested username. The resulting connection info becomes m_result. The
 * helper is stopped whenever it was created, and any failure, including an unsupported method, is
 * rethrown as one RuntimeException.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.utils.PasswordGenerator;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.DigestAuthZooKeeperConnectionInfo;
import com.elverel.tabadmin.agent.zookeeper.IZooKeeperConnectionInfo;
import com.elverel.tabadmin.agent.zookeeper.IZooKeeperConnectionInfoProvider;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnectionInfo;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.config.ConfigurationServiceHelper;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An installer {@link Operation} to add the ZooKeeper auth method information to the pending configuration.
 */
public class UpdateZkAuthMethodInPendingConfigurationOperation extends Operation<ZooKeeperConnection> {

  private static final Logger LOGGER = LoggerFactory.getLogger(UpdateZkAuthMethodInPendingConfigurationOperation.class);

  private final ZooKeeperConnection m_zooKeeperConnection;
  private final TabadminZNodeLayout m_zNodeLayout;
  private final ObjectMapper m_objectMapper;
  private final IZooKeeperConnectionInfoProvider.AuthMethod m_authMethod;

  public UpdateZkAuthMethodInPendingConfigurationOperation(InstallerConfiguration configuration,
                                                           ZooKeeperConnection zooKeeperConnection,
                                                           TabadminZNodeLayout zNodeLayout,
                                                           ObjectMapper objectMapper,
                                                           IZooKeeperConnectionInfoProvider.AuthMethod authMethod) {
    super(configuration);
    m_zooKeeperConnection = zooKeeperConnection;
    m_zNodeLayout = zNodeLayout;
    m_objectMapper = objectMapper;
    m_authMethod = authMethod;

    // Set in the constructor, so both message keys held by Operation are in place before perform
    // runs.
    m_beforePerformMessageKey = "upgrader.zk_security";
    m_performFailedMessageKey = "upgrader.zk_config_failed";
  }

  @Override
  public void perform() {
    ConfigurationServiceHelper configurationServiceHelper = null;
    try {
      // getServiceEnvironment is inherited from Operation; instance 0 of tabadminagent supplies
      // the helper's environment.
      final ServiceEnvironment serviceEnvironment = getServiceEnvironment("tabadminagent", 0);

      // Built from empty Properties, so this operation passes no agent settings to the helper.
      final IConfiguration emptyConfig = IConfiguration.getIConfigurationFromProperties(new Properties());
      configurationServiceHelper = new ConfigurationServiceHelper(m_zooKeeperConnection, serviceEnvironment,
          m_zNodeLayout, emptyConfig, m_objectMapper);

      final ConfigurationService configurationService = configurationServiceHelper.getConfigurationService();
      final IZooKeeperConnectionInfo newZkConnectionInformation = postZooKeeperAuthChanges(configurationService);
      // m_result is assigned only after the merge succeeds; on any exception it is left as it was.
      m_result = new ZooKeeperConnection(newZkConnectionInformation);
    } catch (Exception e) {
      // The cause is kept, so an UnsupportedOperationException from the switch or any helper
      // failure stays in the chain.
      throw new RuntimeException("Failed to update the ZooKeeper authentication method in the pending configuration", e);
    } finally {
      // Null only when the helper constructor itself threw, in which case there is nothing to
      // stop.
      if (configurationServiceHelper != null) {
        configurationServiceHelper.stop();
      }
    }
  }

  private IZooKeeperConnectionInfo postZooKeeperAuthChanges(ConfigurationService configurationService)
      throws Exception {
    IZooKeeperConnectionInfo connectionInfo;
    final IConfigurationSettings configurationChanges = new ConfigurationSettingsImpl();

    switch (m_authMethod) {
      case NOAUTH: {
        // Both supported cases store the enum's toString as the method value; only DIGEST adds a
        // password.
        configurationChanges.putString("zookeeper.tsm.authentication.method", m_authMethod.toString());
        // Builds connection info from the current connection's info without any username or
        // password.
        connectionInfo = new ZooKeeperConnectionInfo(m_zooKeeperConnection.getConnectionInfo());
        break;
      }
      case DIGEST: {
        // The username is read from requested configuration and reused unchanged; only the
        // password is new.
        final String username =
            configurationService.getRequestedConfiguration().getString("zookeeper.tsm.username");
        final String plainTextPassword = PasswordGenerator.generatePassword();
        configurationChanges.putString("zookeeper.tsm.authentication.method", m_authMethod.toString());
        // The same plaintext value goes into pending configuration and into the connection info
        // below, so the returned connection uses the password that pending configuration holds.
        configurationChanges.put("zookeeper.tsm.password", plainTextPassword);
        connectionInfo = new DigestAuthZooKeeperConnectionInfo(
            m_zooKeeperConnection.getConnectionInfo(), username, plainTextPassword);
        break;
      }
      default:
        // Any other enum value ends here, before anything is merged.
        throw new UnsupportedOperationException(m_authMethod + " is not a supported auth method to switch to.");
    }

    // Changes go only into pending configuration; nothing here promotes them to requested.
    configurationService.mergePendingConfiguration(configurationChanges);
    LOGGER.info("Put new values for the following keys in the pending configuration: {}", configurationChanges.keySet());

    return connectionInfo;
  }
}
