/*
 * Writes the user settings overrides file for tabadmincontroller instance 0, using the base
 * class's default settings with nothing merged in. Unchecked exceptions propagate as they are, and
 * checked ones are wrapped in a RuntimeException.
 */
package com.elverel.installer.operations;

import com.google.common.base.Throwables;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;

public class BootstrapControllerConfig extends AbstractBootstrapConfig {

   public BootstrapControllerConfig(InstallerConfiguration configuration, UserSettingsManager settingsManager) {
      super(configuration, settingsManager);
   }

   @Override
   public void perform() {
      try {
         writeServiceUserSettingsYml("tabadmincontroller", 0);
      } catch (Exception ex) {
         Throwables.throwIfUnchecked(ex);
         throw new RuntimeException(ex);
      }

   }

}
