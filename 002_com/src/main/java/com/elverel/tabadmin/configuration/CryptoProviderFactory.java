package com.elverel.tabadmin.configuration;

import com.google.common.base.Strings;
import com.vallalor.crypto.config.BaseCryptoConfig;
import com.vallalor.crypto.config.ICryptoConfig;
import com.vallalor.crypto.util.IConfigurationCryptoProvider;
import com.vallalor.crypto.util.NoOpConfigurationCryptoProvider;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.util.CryptoUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.Function;

/**
 * Makes the providers that encrypt and decrypt configuration values. With secure secret storage
 * on ({@value #SECURE_SECRET_STORAGE}), a provider works with the configuration encryption key
 * named by the crypto.* settings, unwrapped with the master key of the keystore in
 * {@value #KEYSTORES_DIR}; with it off, values are plain and the no-op provider is used.
 */
public final class CryptoProviderFactory {
    public static final String SECURE_SECRET_STORAGE = "features.SecureSecretStorage";
    public static final String KEYSTORES_DIR = "service.keystores.dir";
    public static final String CONFIGURATION_KEY_ID = "crypto.configuration.active_key_id";
    public static final String CONFIGURATION_KEY_ALGORITHM = "crypto.configuration.active_key_algorithm";
    public static final String CONFIGURATION_KEY_VALUE = "crypto.configuration.active_key_value";
    public static final String MASTER_KEY_ID = "crypto.master.active_key_id";
    public static final String MASTER_KEY_ALGORITHM = "crypto.master.active_key_algorithm";

    private CryptoProviderFactory() {
    }

    /** A provider for settings that hold no encrypted values: every value stays as it is. */
    public static IConfigurationCryptoProvider getNoOpCryptoProvider() {
        return new NoOpConfigurationCryptoProvider();
    }

    public static IConfigurationCryptoProvider constructConfigurationCryptoProviderFromCryptoConfig(
        ICryptoConfig cryptoConfig) throws IOException {
        return new KeystoreConfigurationCryptoProvider(cryptoConfig);
    }

    /** From configuration keys and values, for example those the controller sends. */
    public static IConfigurationCryptoProvider constructConfigurationCryptoProviderFromConfigMap(
        Map<String, ?> config) throws IOException {
        return construct(config::get, null);
    }

    /** From a service's workgroup settings. */
    public static IConfigurationCryptoProvider constructConfigurationCryptoProviderFromWorkgroupConfigSettings(
        IConfigurationSettings settings) {
        return unchecked(() -> construct(settings::get, null));
    }

    /** From the settings written for a service, completed by its bootstrap settings. */
    public static IConfigurationCryptoProvider constructConfigurationCryptoProviderFromUserAndBootstrapConfigurations(
        IConfigurationSettings userSettings, IConfigurationSettings bootstrapSettings) throws IOException {
        return construct(key -> userSettings.get(key) != null ? userSettings.get(key) : bootstrapSettings.get(key), null);
    }

    /**
     * From the workgroup.yml of a service; where it names no keystores directory, the service's
     * own keystores directory is meant.
     */
    public static IConfigurationCryptoProvider constructConfigurationCryptoProviderFromTabServiceEnvironment(
        TabServiceEnvironment tabServiceEnvironment) throws IOException {
        Path workgroupYml = tabServiceEnvironment.getConfigTargetDir().resolve("workgroup.yml");
        IConfigurationSettings settings = Files.exists(workgroupYml)
            ? ConfigurationSettingsImpl.newConfigurationSettingsFromFile(workgroupYml, getNoOpCryptoProvider())
            : ConfigurationSettingsImpl.newConfigurationSettings();
        return construct(settings::get, CryptoUtils.getServiceKeystoresDir(tabServiceEnvironment));
    }

    /** From the configuration of a TSM service (its application properties). */
    public static IConfigurationCryptoProvider constructConfigurationCryptoProviderFromServiceConfiguration(
        IConfiguration serviceConfiguration) {
        return unchecked(() -> construct(serviceConfiguration::getProperty, null));
    }

    /**
     * From the configuration of a TSM service, where the crypto settings of the cluster
     * configuration win over the service's own.
     */
    public static IConfigurationCryptoProvider constructConfigurationCryptoProviderFromServiceConfigurationWithOverrides(
        IConfiguration serviceConfiguration, IClusterConfiguration clusterConfiguration) {
        return unchecked(() -> construct(key -> KEYSTORES_DIR.equals(key)
            ? serviceConfiguration.getProperty(key)
            : clusterConfiguration.tryGetSharedValueWithoutOverrides(key, String.class)
                .orElse(serviceConfiguration.getProperty(key)), null));
    }

    private static IConfigurationCryptoProvider construct(Function<String, ?> settings, Path defaultKeystoresDir)
        throws IOException {
        Object secureStorage = settings.apply(SECURE_SECRET_STORAGE);
        if (secureStorage == null || !Boolean.parseBoolean(secureStorage.toString().trim())) {
            return getNoOpCryptoProvider();
        }
        String keystoresDir = text(settings, KEYSTORES_DIR);
        if (keystoresDir == null && defaultKeystoresDir == null) {
            throw new IOException("Secure secret storage is on, but " + KEYSTORES_DIR + " is not set");
        }
        ICryptoConfig cryptoConfig;
        try {
            cryptoConfig = new BaseCryptoConfig.Builder()
                .withMasterKeyId(required(settings, MASTER_KEY_ID))
                .withMasterKeyAlgorithm(required(settings, MASTER_KEY_ALGORITHM))
                .withEncryptionKeyId(required(settings, CONFIGURATION_KEY_ID))
                .withEncryptionKeyAlgorithm(required(settings, CONFIGURATION_KEY_ALGORITHM))
                .withEncryptionKey(required(settings, CONFIGURATION_KEY_VALUE))
                .withKeystoresDirectory(keystoresDir != null ? Paths.get(keystoresDir) : defaultKeystoresDir)
                .build();
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid crypto configuration: " + e.getMessage(), e);
        }
        return new KeystoreConfigurationCryptoProvider(cryptoConfig);
    }

    private static String text(Function<String, ?> settings, String key) {
        Object value = settings.apply(key);
        return value == null || Strings.isNullOrEmpty(value.toString().trim()) ? null : value.toString().trim();
    }

    private static String required(Function<String, ?> settings, String key) throws IOException {
        String value = text(settings, key);
        if (value == null) {
            throw new IOException("Secure secret storage is on, but " + key + " is not set");
        }
        return value;
    }

    private interface ProviderSupplier {
        IConfigurationCryptoProvider get() throws IOException;
    }

    private static IConfigurationCryptoProvider unchecked(ProviderSupplier supplier) {
        try {
            return supplier.get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
