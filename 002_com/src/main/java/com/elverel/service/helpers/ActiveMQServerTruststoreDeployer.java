package com.elverel.service.helpers;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the ActiveMQ broker's trust store, activemq_certs/broker.ts.p12 in the service's config
 * directory, holding the broker certificate the cluster's brokers and clients share, protected by
 * activemqserver.ssl.truststore.password. Without a broker certificate no trust store is kept.
 */
public class ActiveMQServerTruststoreDeployer extends AbstractKeystoreAndTruststoreDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActiveMQServerTruststoreDeployer.class);
    static final String TRUSTSTORE_PASSWORD_KEY = "activemqserver.ssl.truststore.password";
    // Key of the trust store path, put only into this deployer's copy of the settings.
    private static final String TRUSTSTORE_FILE_KEY = "activemqserver.ssl.truststore.file";

    private final ServiceEnvironment m_env;

    public ActiveMQServerTruststoreDeployer(ServiceEnvironment env, IConfigurationSettings config) {
        super(env, ActiveMQServerKeystoreDeployer.withPath(config, TRUSTSTORE_FILE_KEY, getTruststorePath(env)));
        m_env = env;
    }

    public static Path getTruststorePath(ServiceEnvironment env) {
        return env.getConfigDir().resolve(ActiveMQServerKeystoreDeployer.CERTS_DIR).resolve("broker.ts.p12");
    }

    public void deployTruststore() throws Exception {
        Path truststore = getTruststorePath(m_env);
        if (!ActiveMQServerKeystoreDeployer.hasCertAndKey(m_configurationSettings)) {
            Files.deleteIfExists(truststore);
            LOGGER.info("No ActiveMQ server certificate configured; no trust store written.");
            return;
        }
        Files.createDirectories(truststore.getParent());
        Path temporaryTruststore = null;
        try {
            temporaryTruststore = createTemporaryTruststore(TRUSTSTORE_PASSWORD_KEY);
            addCertToTruststore(ActiveMQServerKeystoreDeployer.CERT_ALIAS, ActiveMQServerKeystoreDeployer.CERT_BYTES_KEY,
                TRUSTSTORE_PASSWORD_KEY, temporaryTruststore);
            moveTruststore(temporaryTruststore, TRUSTSTORE_FILE_KEY);
        } finally {
            if (temporaryTruststore != null) {
                FileUtils.deleteQuietly(temporaryTruststore.toFile());
            }
        }
    }
}
