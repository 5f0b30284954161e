package com.elverel.service.helpers;

import com.google.common.base.Strings;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the ActiveMQ broker's keystore, activemq_certs/broker.ks.p12 in the service's config
 * directory (ACTIVEMQ_CONF), from the broker's certificate and key (PEM,
 * activemqserver.ssl.cert.bytes and activemqserver.ssl.key.file_bytes), protected by the key's
 * passphrase (activemqserver.ssl.key.passphrase). Without a certificate and key in the
 * configuration the broker runs without TLS and no keystore is kept.
 */
public class ActiveMQServerKeystoreDeployer extends AbstractKeystoreAndTruststoreDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActiveMQServerKeystoreDeployer.class);
    static final String CERTS_DIR = "activemq_certs";
    static final String CERT_ALIAS = "activemqserver";
    static final String CERT_BYTES_KEY = "activemqserver.ssl.cert.bytes";
    static final String KEY_BYTES_KEY = "activemqserver.ssl.key.file_bytes";
    static final String KEY_PASSPHRASE_KEY = "activemqserver.ssl.key.passphrase";
    // Key of the keystore path, put only into this deployer's copy of the settings.
    private static final String KEYSTORE_FILE_KEY = "activemqserver.ssl.keystore.file";

    private final ServiceEnvironment m_env;

    public ActiveMQServerKeystoreDeployer(ServiceEnvironment env, IConfigurationSettings config) {
        super(env, withPath(config, KEYSTORE_FILE_KEY, getKeystorePath(env)));
        m_env = env;
    }

    public static Path getKeystorePath(ServiceEnvironment env) {
        return env.getConfigDir().resolve(CERTS_DIR).resolve("broker.ks.p12");
    }

    static boolean hasCertAndKey(IConfigurationSettings config) {
        return !Strings.isNullOrEmpty(config.getString(CERT_BYTES_KEY)) && !Strings.isNullOrEmpty(config.getString(KEY_BYTES_KEY));
    }

    static IConfigurationSettings withPath(IConfigurationSettings config, String key, Path path) {
        IConfigurationSettings settings = config.newCopy();
        settings.putString(key, path.toString());
        return settings;
    }

    public void deployKeyStores() throws Exception {
        Path keystore = getKeystorePath(m_env);
        Files.deleteIfExists(keystore);
        if (!hasCertAndKey(m_configurationSettings)) {
            LOGGER.info("No ActiveMQ server certificate and key configured; no keystore written.");
            return;
        }
        Files.createDirectories(keystore.getParent());
        deployKeystore(CERT_ALIAS, CERT_BYTES_KEY, KEY_BYTES_KEY, KEY_PASSPHRASE_KEY, KEY_PASSPHRASE_KEY, KEYSTORE_FILE_KEY);
    }
}
