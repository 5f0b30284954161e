package com.elverel.tabadmin.util;

import com.vallalor.crypto.config.ICryptoConfig;
import com.vallalor.crypto.keys.Keystore;
import com.vallalor.crypto.util.KeystoreUtility;
import com.elverel.files.PropertiesFile;
import com.elverel.service.IServiceEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Files of secure secret storage: the crypto configuration of the cluster (crypto/config.properties
 * of the cluster directory) and the keystores: tableauserver.jks with the master keys, and
 * tableauserver.tks, the TOKS keystore made from it, in crypto/keystores of the cluster directory
 * and in each service's keystores directory.
 */
public final class CryptoUtils {
    public static final String KEYSTORE_FILE_NAME = "tableauserver.jks";
    public static final String TOKS_KEYSTORE_FILE_NAME = "tableauserver.tks";

    private static final Logger LOGGER = LoggerFactory.getLogger(CryptoUtils.class);

    private CryptoUtils() {
    }

    /** For example, config dir /opt/cfg with config name "main" gives /opt/cfg/main/keystores. */
    public static Path getServiceKeystoresDir(IServiceEnvironment serviceEnvironment) {
        return serviceEnvironment.getConfigDir().resolve(serviceEnvironment.getConfigName()).resolve("keystores");
    }

    /** &lt;data root&gt;/&lt;config name&gt;/crypto/keystores. */
    public static Path getClusterKeystoresDir(IServiceEnvironment serviceEnvironment) {
        return Paths.get(serviceEnvironment.getEnvironmentManifest().getRoots().getData())
            .resolve(serviceEnvironment.getConfigName()).resolve("crypto").resolve("keystores");
    }

    /** Writes the five crypto.* settings of the configuration as a properties file. */
    public static void writeCryptoConfig(ICryptoConfig cryptoConfig, Path file) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("crypto.master.active_key_id", cryptoConfig.getActiveMasterKeyId().toString());
        properties.setProperty("crypto.master.active_key_algorithm", cryptoConfig.getActiveMasterKeyAlgorithm().name());
        properties.setProperty("crypto.configuration.active_key_id",
            cryptoConfig.getActiveConfigurationEncryptionKeyId().toString());
        properties.setProperty("crypto.configuration.active_key_algorithm",
            cryptoConfig.getActiveConfigurationEncryptionAlgorithm().name());
        properties.setProperty("crypto.configuration.active_key_value", cryptoConfig.getActiveConfigurationEncryptionKey());
        PropertiesFile.storeSorted(file, properties);
    }

    /**
     * Makes the cluster's TOKS keystore from its keystore when the cluster has a keystore and no
     * TOKS keystore yet.
     *
     * @return whether a TOKS keystore was made
     */
    public static boolean generateToksCryptoKeystoreIfDoesntExist(IServiceEnvironment serviceEnvironment) {
        Path keystoresDir = getClusterKeystoresDir(serviceEnvironment);
        Path keystore = keystoresDir.resolve(KEYSTORE_FILE_NAME);
        Path toksKeystore = keystoresDir.resolve(TOKS_KEYSTORE_FILE_NAME);
        if (!Files.exists(keystore) || Files.exists(toksKeystore)) {
            return false;
        }
        LOGGER.info("Generating the TOKS keystore {} from {}", toksKeystore, keystore);
        KeyStore keys = KeystoreUtility.loadKeystore(keystore, Keystore.EMPTY_PASSWORD);
        KeystoreUtility.saveKeystore(keys, toksKeystore, Keystore.EMPTY_PASSWORD);
        return true;
    }

    /** Copies the cluster's TOKS keystore into the service's keystores directory when it has none. */
    public static void copyToksCryptoKeystoreFromClusterToAgentIfDoesntExist(IServiceEnvironment serviceEnvironment) {
        Path source = getClusterKeystoresDir(serviceEnvironment).resolve(TOKS_KEYSTORE_FILE_NAME);
        Path target = getServiceKeystoresDir(serviceEnvironment).resolve(TOKS_KEYSTORE_FILE_NAME);
        if (Files.exists(target) || !Files.exists(source)) {
            return;
        }
        try {
            Files.createDirectories(target.getParent());
            Files.copy(source, target);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot copy " + source + " to " + target, e);
        }
    }
}
