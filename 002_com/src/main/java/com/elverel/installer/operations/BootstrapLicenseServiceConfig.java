/*
 * Writes the user settings overrides file for licenseservice instance 0, using the settings
 * manager's values without changes. Checked exceptions from the write are wrapped in a
 * RuntimeException, and unchecked ones propagate unchanged.
 */
package com.elverel.installer.operations;

import com.google.common.base.Throwables;
import com.elverel.installer.UserSettingsManager;
import com.elverel.installer.configuration.InstallerConfiguration;

/**
 * Bootstraps the config files for licenseservice.
 *
 */
public class BootstrapLicenseServiceConfig extends AbstractBootstrapConfig {

    public BootstrapLicenseServiceConfig(
        InstallerConfiguration configuration,
        UserSettingsManager settingsManager) {
        super(configuration, settingsManager);
    }

    @Override
    public void perform() {
        try {
            writeServiceUserSettingsYml("licenseservice", 0);
        } catch (Exception ex) {
            Throwables.throwIfUnchecked(ex);
            throw new RuntimeException(ex);
        }
    }
}
