package com.elverel.security;

import com.sun.jna.Platform;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

/**
 * Makes the run-as account provider of the platform for a configuration.
 */
public final class RunAsUserProviderFactory {
    private RunAsUserProviderFactory() {
    }

    public static IRunAsUserProvider newInstance(IConfigurationSettings config) {
        return Platform.isWindows() ? new WindowsRunAsUserProvider(config) : new LinuxRunAsUserProvider(config);
    }
}
