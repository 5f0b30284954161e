/*
 * Promotes pending configuration nodes in the coordination store and reports the new
 * configuration's modification time as the operation's Long result. perform builds a
 * ConfigurationServiceHelper for the tabadminagent instance 0 environment. It uses a ZooKeeper
 * connection from the supplier, the ZNode layout, an empty property-based configuration and the
 * object mapper. It then asks the configuration service to promote pending nodes and looks up the
 * mtime for the version that comes back. The helper is stopped in a finally block whenever it was
 * created, including when a later step fails.
 */
package com.elverel.installer.operations;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.installer.Operation;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.config.ConfigurationServiceHelper;

import java.util.Properties;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplyPendingConfigurationOperation extends Operation<Long> {
   private static final Logger LOGGER = LoggerFactory.getLogger(ApplyPendingConfigurationOperation.class);

   private final Supplier<ZooKeeperConnection> m_zooKeeperConnection;
   private final TabadminZNodeLayout m_zNodeLayout;
   private final ObjectMapper m_objectMapper;

   public ApplyPendingConfigurationOperation(
         InstallerConfiguration configuration,
         Supplier<ZooKeeperConnection> zooKeeperConnection,
         TabadminZNodeLayout zNodeLayout,
         ObjectMapper objectMapper) {

      super(configuration);
      // These are inherited message keys: one for before the operation runs and one for when it
      // fails.
      m_beforePerformMessageKey = "upgrader.apply_pending_configuration";
      m_performFailedMessageKey = "upgrader.apply_pending_configuration.failed";
      m_zooKeeperConnection = zooKeeperConnection;
      m_zNodeLayout = zNodeLayout;
      m_objectMapper = objectMapper;
   }

   @Override
   public void perform() {
      ConfigurationServiceHelper configurationServiceHelper = null;
      // Any exception, including one thrown while building the helper, is wrapped in a
      // RuntimeException. If construction fails the helper stays null, so the finally block skips
      // stop.
      try {
         ServiceEnvironment serviceEnvironment = getServiceEnvironment("tabadminagent", 0);
         // empty user configuration
         IConfiguration emptyConfig = IConfiguration.getIConfigurationFromProperties(new Properties());
         configurationServiceHelper = new ConfigurationServiceHelper(
               m_zooKeeperConnection.get(),
               serviceEnvironment,
               m_zNodeLayout,
               emptyConfig,
               m_objectMapper);
         ConfigurationService configurationService = configurationServiceHelper.getConfigurationService();

         // promote any existing pending nodes and update requested node set to promoted nodes
         String newConfigVersion = configurationService.promotePendingSetRequestedAndUpdateNodes();

         // the result is the mtime of the new configuration
         m_result = configurationService.getConfigMtime(newConfigVersion);
         LOGGER.info("Applied the configuration with version {} and mtime {}.", newConfigVersion, m_result);
      } catch (Exception e) {
         throw new RuntimeException("Failed to apply the new configuration.", e);
      } finally {
         if (configurationServiceHelper != null) {
            configurationServiceHelper.stop();
         }
      }
   }
}
