package com.elverel.security;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

/**
 * On Linux the services run as the unprivileged run-as account; those that need the
 * installation's rights run as the privileged account, which is the run-as account when the
 * installation uses one account only.
 */
public class LinuxRunAsUserProvider implements IRunAsUserProvider {
    static final String RUNAS_USERNAME_KEY = "service.runas.username";
    static final String PRIVILEGED_USERNAME_KEY = "service.runas.privileged.username";

    private final IConfigurationSettings m_config;

    public LinuxRunAsUserProvider(IConfigurationSettings config) {
        m_config = Preconditions.checkNotNull(config);
    }

    @Override
    public String getTabSvcAccountNameKey() {
        return RUNAS_USERNAME_KEY;
    }

    @Override
    public String getTabSvcAccountName() {
        String name = m_config.getString(RUNAS_USERNAME_KEY);
        Preconditions.checkState(!Strings.isNullOrEmpty(name), "%s is not configured", RUNAS_USERNAME_KEY);
        return name;
    }

    @Override
    public String getPrivilegedAccountName() {
        String name = m_config.getString(PRIVILEGED_USERNAME_KEY);
        return Strings.isNullOrEmpty(name) ? getTabSvcAccountName() : name;
    }

    @Override
    public String getNetworkServiceAccountName() {
        return getTabSvcAccountName();
    }

    @Override
    public String getLocalServiceAccountName() {
        return getTabSvcAccountName();
    }

    @Override
    public boolean usingSingleAccount() {
        return getPrivilegedAccountName().equals(getTabSvcAccountName());
    }
}
