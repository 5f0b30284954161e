package com.elverel.tabadmin.certmanager;

import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;

/**
 * The TLS certificate of an internal endpoint, as other services trust it: the alias it goes into
 * a trust store under, with the service's config directory and configuration.
 */
public abstract class CertSecurityHelper {

    protected final Path m_configDir;
    protected final IConfigurationSettings m_config;

    protected CertSecurityHelper(Path configDir, IConfigurationSettings config) {
        m_configDir = configDir;
        m_config = config;
    }

    /** The alias of the certificate in a trust store. */
    public abstract String getCertAlias();
}
