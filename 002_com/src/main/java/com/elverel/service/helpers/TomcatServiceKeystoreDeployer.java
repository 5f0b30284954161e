package com.elverel.service.helpers;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.TomcatServiceSecurityHelper;
import com.elverel.tabadmin.certmanager.TomcatServiceSslConfig;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Builds the PKCS12 keystore of a service running in Tomcat from the certificate and key in its
 * configuration, protected by the key's passphrase (which the Tomcat connector is given as the
 * keystore password).
 */
public class TomcatServiceKeystoreDeployer extends AbstractKeystoreAndTruststoreDeployer {
    private final TomcatServiceSecurityHelper m_securityHelper;

    public TomcatServiceKeystoreDeployer(ServiceEnvironment env, TomcatServiceSecurityHelper securityHelper) {
        super(env, securityHelper.getConfig());
        m_securityHelper = securityHelper;
    }

    public void deployKeyStore() throws Exception {
        if (!m_securityHelper.hasCertAndKey()) {
            throw new IllegalStateException("No certificate and key configured for " + m_securityHelper.getCertAlias());
        }
        TomcatServiceSslConfig sslConfig = m_securityHelper.getSslConfig();
        Path keyStorePath = m_securityHelper.getKeyStorePath();
        if (keyStorePath.toAbsolutePath().getParent() != null) {
            Files.createDirectories(keyStorePath.toAbsolutePath().getParent());
        }
        // The keystore is generated afresh from the configured certificate and key.
        Files.deleteIfExists(keyStorePath);
        deployKeystore(sslConfig.getCertAlias(), sslConfig.getCertByte(), sslConfig.getKeyByte(),
            sslConfig.getKeyPassphrase(), sslConfig.getKeyPassphrase(), sslConfig.getKeyStorePath());
    }
}
