/*
 * Writes the user settings overrides file for activationservice instance 0, but only when server
 * authorization to run was enabled at construction; otherwise perform does nothing. Failures are
 * rethrown unchecked, with checked exceptions wrapped in a RuntimeException.
 */
package com.elverel.installer.operations;

import com.google.common.base.Throwables;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;

public class BootstrapLicensingAsAServiceConfig extends AbstractBootstrapConfig {

    static final String SERVICE_BASE_NAME = "activationservice";
    static final int SERVICE_INSTANCE_ID = 0;

    /**
     * Set once in the constructor and read only in perform; when false, the operation writes
     * nothing.
     */
    private boolean m_serverAuthorizationToRunEnabled;

    public BootstrapLicensingAsAServiceConfig(
        InstallerConfiguration configuration,
        UserSettingsManager settingsManager,
        boolean writeInstallerBootstrapSettings,
        boolean serverAuthorizationToRunEnabled
    ) {
        super(configuration, settingsManager);
        m_serverAuthorizationToRunEnabled = serverAuthorizationToRunEnabled;
    }

    @Override
    public void perform() {
        if (m_serverAuthorizationToRunEnabled) {
          try {
              writeServiceUserSettingsYml(SERVICE_BASE_NAME, SERVICE_INSTANCE_ID);
          } catch (Exception ex) {
              Throwables.throwIfUnchecked(ex);
              throw new RuntimeException(ex);
          }
        }
    }
}
