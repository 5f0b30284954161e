/*
 * Writes a configuration overrides file for one service during installation. The two-argument
 * writer finds the service environment for a base name and instance id, builds that environment's
 * bootstrap settings, and passes both to the second writer. The second writer gets the settings to
 * save through createConfiguration, builds a crypto provider from those settings and the bootstrap
 * settings, and writes the result to the environment's default config overrides file. Subclasses
 * choose the service and may override createConfiguration to add entries before they are written.
 */
package com.elverel.installer.operations;

import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.elverel.installer.Operation;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.builder.BootstrapConfigurationBuilder;

import java.io.IOException;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBootstrapConfig extends Operation<Void> {
   private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBootstrapConfig.class);

   protected final UserSettingsManager m_settingsManager;

   public AbstractBootstrapConfig(
         InstallerConfiguration configuration,
         UserSettingsManager settingsManager) {

      super(configuration);
      m_settingsManager = settingsManager;
   }

   /**
    * This is the hook the writer below calls; by default it returns the settings manager's
    * settings for the environment unchanged, and overrides can modify them first.
    */
   protected IConfigurationSettings createConfiguration(ServiceEnvironment serviceEnvironment) throws IOException {
      IConfigurationSettings settings = m_settingsManager.getConfigurationSettings(serviceEnvironment);
      return settings;
   }

   protected void writeServiceUserSettingsYml(String baseServiceName, int instanceId) throws IOException {
      ServiceEnvironment serviceEnvironment = getServiceEnvironment(baseServiceName, instanceId);
      TabServiceEnvironment tabEnv = TabServiceEnvironment.newEnvironment(serviceEnvironment);
      IConfigurationSettings bootstrapConfig = new BootstrapConfigurationBuilder(tabEnv).build();
      writeServiceUserSettingsYml(tabEnv, bootstrapConfig);
   }

   protected void writeServiceUserSettingsYml(TabServiceEnvironment tabEnv, IConfigurationSettings bootstrapConfig)
         throws IOException {
      // The crypto provider is built from the same object that is then written, so any values a
      // subclass merged in are visible to it.
      IConfigurationSettings settingsToWrite = createConfiguration(tabEnv);
      IConfigurationCryptoProvider cryptoProvider = CryptoProviderFactory
            .constructConfigurationCryptoProviderFromUserAndBootstrapConfigurations(settingsToWrite, bootstrapConfig);

      Path serviceOverridesFile = tabEnv.getDefaultConfigOverridesFile();
      settingsToWrite.writeToFile(serviceOverridesFile, cryptoProvider);
      // Only this one flag is read back for the log; a null value adds the note that the default
      // value will be used.
      Object value = settingsToWrite.get("features.SecureSecretStorage");
      LOGGER.info("Successfully wrote user config yml to {}, feature flag {} = {}{}",
            serviceOverridesFile, "features.SecureSecretStorage",
            value, value == null ? " (Default value will be used.)" : "");
   }
}
