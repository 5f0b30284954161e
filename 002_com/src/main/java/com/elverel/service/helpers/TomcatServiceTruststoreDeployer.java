package com.elverel.service.helpers;

import com.google.common.base.Strings;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.certmanager.TomcatServiceSecurityHelper;
import com.elverel.tabadmin.certmanager.TomcatServiceSslConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the PKCS12 truststore of a service running in Tomcat from the certificates of the clients
 * it trusts; a client whose certificate is not in the configuration is left out. The new store
 * replaces the deployed one only once every certificate is in it.
 */
public class TomcatServiceTruststoreDeployer extends AbstractKeystoreAndTruststoreDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(TomcatServiceTruststoreDeployer.class);

    private final TomcatServiceSecurityHelper m_securityHelper;

    public TomcatServiceTruststoreDeployer(ServiceEnvironment env, TomcatServiceSecurityHelper securityHelper) {
        super(env, securityHelper.getConfig());
        m_securityHelper = securityHelper;
    }

    public void deployTrustStore() throws Exception {
        TomcatServiceSslConfig sslConfig = m_securityHelper.getSslConfig();
        Path trustStorePath = m_securityHelper.getTrustStorePath();
        if (trustStorePath.toAbsolutePath().getParent() != null) {
            Files.createDirectories(trustStorePath.toAbsolutePath().getParent());
        }
        Path temporaryTruststore = null;
        try {
            temporaryTruststore = createTemporaryTruststore(sslConfig.getTrustStorePassword());
            for (Map.Entry<String, String> client : sslConfig.getClientAliasAndCertBytes().entrySet()) {
                if (Strings.isNullOrEmpty(m_configurationSettings.getString(client.getValue()))) {
                    LOGGER.debug("No certificate configured for {}; not trusted", client.getKey());
                    continue;
                }
                addCertToTruststore(client.getKey(), client.getValue(), sslConfig.getTrustStorePassword(), temporaryTruststore);
            }
            moveTruststore(temporaryTruststore, sslConfig.getTrustStorePath());
        } finally {
            if (temporaryTruststore != null) {
                FileUtils.deleteQuietly(temporaryTruststore.toFile());
            }
        }
    }
}
