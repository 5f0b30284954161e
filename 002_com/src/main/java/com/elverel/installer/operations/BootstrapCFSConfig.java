/*
 * Writes the user settings overrides file for clientfileservice instance 0 through the shared
 * base-class path. It merges nothing beyond what the settings manager returns. Unchecked
 * exceptions pass through, and checked ones are wrapped in a RuntimeException.
 */
package com.elverel.installer.operations;

import com.google.common.base.Throwables;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;

public class BootstrapCFSConfig extends AbstractBootstrapConfig {

   static final String SERVICE_BASE_NAME = "clientfileservice";
   static final int SERVICE_INSTANCE_ID = 0;

   public BootstrapCFSConfig(InstallerConfiguration configuration, UserSettingsManager settingsManager,
         @SuppressWarnings("unused") boolean writeInstallerBootstrapSettings) {
      super(configuration, settingsManager);
   }

   @Override
   public void perform() {
      try {
         writeServiceUserSettingsYml(SERVICE_BASE_NAME, SERVICE_INSTANCE_ID);
      } catch (Exception ex) {
         Throwables.throwIfUnchecked(ex);
         throw new RuntimeException(ex);
      }

   }

}
