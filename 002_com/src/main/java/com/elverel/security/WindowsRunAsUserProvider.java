/*
 * Answers the run-as account questions with fixed Windows built-in account names. The
 * configuration is read only for the main run-as account, under the key the Linux provider also
 * uses.
 */
package com.elverel.security;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

/**
 * On Windows the services run as the configured run-as account, or as the built-in network
 * service account when none is configured; the privileged services run as LocalSystem.
 */
public class WindowsRunAsUserProvider implements IRunAsUserProvider {
    static final String NETWORK_SERVICE = "NT AUTHORITY\\NetworkService";
    static final String LOCAL_SERVICE = "NT AUTHORITY\\LocalService";
    static final String LOCAL_SYSTEM = "LocalSystem";

    private final IConfigurationSettings m_config;

    public WindowsRunAsUserProvider(IConfigurationSettings config) {
        m_config = Preconditions.checkNotNull(config);
    }

    @Override
    public String getTabSvcAccountNameKey() {
        return LinuxRunAsUserProvider.RUNAS_USERNAME_KEY;
    }

    @Override
    public String getTabSvcAccountName() {
        String name = m_config.getString(LinuxRunAsUserProvider.RUNAS_USERNAME_KEY);
        // A missing or empty setting falls back to the network service account, so this never
        // returns null or an empty name.
        return Strings.isNullOrEmpty(name) ? NETWORK_SERVICE : name;
    }

    @Override
    public String getPrivilegedAccountName() {
        return LOCAL_SYSTEM;
    }

    @Override
    public String getNetworkServiceAccountName() {
        return NETWORK_SERVICE;
    }

    @Override
    public String getLocalServiceAccountName() {
        return LOCAL_SERVICE;
    }

    @Override
    public boolean usingSingleAccount() {
        // This is always false, whatever the run-as setting holds, because the privileged account
        // is fixed at LocalSystem.
        return false;
    }
}
