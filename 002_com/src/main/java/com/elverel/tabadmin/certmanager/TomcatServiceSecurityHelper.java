package com.elverel.tabadmin.certmanager;

import com.google.common.base.Strings;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The TLS material of a service running in Tomcat, read from its configuration (with secrets)
 * through the keys of a {@link TomcatServiceSslConfig}; the directory is the service's data
 * directory, the Tomcat base.
 */
public class TomcatServiceSecurityHelper extends CertSecurityHelper {
    private final TomcatServiceSslConfig m_sslConfig;

    public TomcatServiceSecurityHelper(Path dataDir, IConfigurationSettings config, TomcatServiceSslConfig sslConfig) {
        super(dataDir, config);
        m_sslConfig = sslConfig;
    }

    @Override
    public String getCertAlias() {
        return m_sslConfig.getCertAlias();
    }

    public TomcatServiceSslConfig getSslConfig() {
        return m_sslConfig;
    }

    public IConfigurationSettings getConfig() {
        return m_config;
    }

    public Path getKeyStorePath() {
        return resolve(m_sslConfig.getKeyStorePath());
    }

    public Path getTrustStorePath() {
        return resolve(m_sslConfig.getTrustStorePath());
    }

    /** Whether the configuration holds the service's certificate and key. */
    public boolean hasCertAndKey() {
        return !Strings.isNullOrEmpty(m_config.getString(m_sslConfig.getCertByte()))
            && !Strings.isNullOrEmpty(m_config.getString(m_sslConfig.getKeyByte()));
    }

    private Path resolve(String pathKey) {
        String value = m_config.getString(pathKey);
        if (Strings.isNullOrEmpty(value)) {
            throw new IllegalStateException("The configuration has no value for " + pathKey);
        }
        return Paths.get(value);
    }
}
