package com.elverel.service.helpers;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deploys the stores of mutual TLS between the Thrift services and their clients
 * (features.ThriftMTLS): one key pair is shared by every node (thrift.mtls.cert.bytes,
 * thrift.mtls.key.bytes, thrift.mtls.key.passphrase), so each side presents it from its keystore
 * and trusts it in its truststore. The stores are PKCS12 files in thrift_mtls under the service's
 * config directory ({@link #getKeystorePath}, {@link #getTruststorePath}); with the feature off they
 * are removed.
 */
public final class ThriftKeystoreAndTruststoreDeployer extends AbstractKeystoreAndTruststoreDeployer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ThriftKeystoreAndTruststoreDeployer.class);
    static final String FEATURE_FLAG = "features.ThriftMTLS";
    static final String STORES_DIR = "thrift_mtls";
    static final String CERT_ALIAS = "thrift-mtls";
    // Keys of the store paths, put only into this deployer's copy of the settings.
    private static final String KEYSTORE_FILE_KEY = "thrift.mtls.keystore.file";
    private static final String TRUSTSTORE_FILE_KEY = "thrift.mtls.truststore.file";

    private ThriftKeystoreAndTruststoreDeployer(ServiceEnvironment env, IConfigurationSettings settings) {
        super(env, settings);
    }

    public static Path getKeystorePath(ServiceEnvironment env) {
        return env.getConfigDir().resolve(STORES_DIR).resolve("thrift_keystore.p12");
    }

    public static Path getTruststorePath(ServiceEnvironment env) {
        return env.getConfigDir().resolve(STORES_DIR).resolve("thrift_truststore.p12");
    }

    public static void deploy(ServiceEnvironment env, IConfigurationSettings config) throws Exception {
        Object flag = config.get(FEATURE_FLAG);
        if (flag == null || !Boolean.parseBoolean(flag.toString().trim())) {
            FileUtils.deleteQuietly(env.getConfigDir().resolve(STORES_DIR).toFile());
            LOGGER.debug("{} is off; no Thrift mTLS stores for {}", FEATURE_FLAG, env.getUniqueName());
            return;
        }
        Path keystore = getKeystorePath(env);
        Files.createDirectories(keystore.getParent());
        IConfigurationSettings settings = config.newCopy();
        settings.putString(KEYSTORE_FILE_KEY, keystore.toString());
        settings.putString(TRUSTSTORE_FILE_KEY, getTruststorePath(env).toString());
        new ThriftKeystoreAndTruststoreDeployer(env, settings).run(keystore);
        LOGGER.info("Deployed the Thrift mTLS keystore and truststore of {}", env.getUniqueName());
    }

    private void run(Path keystore) throws Exception {
        Files.deleteIfExists(keystore);
        deployKeystore(CERT_ALIAS, "thrift.mtls.cert.bytes", "thrift.mtls.key.bytes",
            "thrift.mtls.key.passphrase", "thrift.mtls.keystore.password", KEYSTORE_FILE_KEY);

        Path temporaryTruststore = null;
        try {
            temporaryTruststore = createTemporaryTruststore("thrift.mtls.truststore.password");
            addCertToTruststore(CERT_ALIAS, "thrift.mtls.cert.bytes", "thrift.mtls.truststore.password", temporaryTruststore);
            moveTruststore(temporaryTruststore, TRUSTSTORE_FILE_KEY);
        } finally {
            if (temporaryTruststore != null) {
                FileUtils.deleteQuietly(temporaryTruststore.toFile());
            }
        }
    }
}
