package com.elverel.tabadmin.configuration.builder;

import com.elverel.service.TabServiceEnvironment;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Builds the bootstrap configuration of a service: the node's settings that hold before the
 * cluster's configuration can be read, kept in {@value #BOOTSTRAP_FILE_NAME} of the service's
 * configuration directory. Where that file names no ports file ({@value #PORTS_FILE_KEY}), the
 * service's own {@value #PORTS_FILE_NAME} is meant; where it names no keystores directory, the service's own;
 * where it names no feature flags file ({@value #FEATURES_FILE_KEY}), the {@value #FEATURES_FILE_NAME} among the
 * service's configuration templates.
 */
public class BootstrapConfigurationBuilder {
    public static final String BOOTSTRAP_FILE_NAME = "bootstrap.yml";
    public static final String PORTS_FILE_KEY = "config.ports.file";
    public static final String PORTS_FILE_NAME = "ports.yml";
    public static final String FEATURES_FILE_KEY = "config.source.features_file";
    public static final String FEATURES_FILE_NAME = "features.yml";

    private final TabServiceEnvironment m_tabServiceEnvironment;

    public BootstrapConfigurationBuilder(TabServiceEnvironment tabServiceEnvironment) {
        m_tabServiceEnvironment = tabServiceEnvironment;
    }

    public IConfigurationSettings build() throws IOException {
        Path bootstrapFile = m_tabServiceEnvironment.getConfigDir().resolve(BOOTSTRAP_FILE_NAME);
        IConfigurationSettings config = ConfigurationSettingsImpl.newConfigurationSettings();
        if (Files.exists(bootstrapFile)) {
            try {
                config.readFromFile(bootstrapFile);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("Cannot read " + bootstrapFile, e);
            }
        }
        if (config.getString(PORTS_FILE_KEY) == null) {
            config.putString(PORTS_FILE_KEY, m_tabServiceEnvironment.getConfigDir().resolve(PORTS_FILE_NAME).toString());
        }
        if (config.getString(com.elverel.tabadmin.configuration.CryptoProviderFactory.KEYSTORES_DIR) == null) {
            config.putString(com.elverel.tabadmin.configuration.CryptoProviderFactory.KEYSTORES_DIR,
                com.elverel.tabadmin.util.CryptoUtils.getServiceKeystoresDir(m_tabServiceEnvironment).toString());
        }
        if (config.getString(FEATURES_FILE_KEY) == null) {
            config.putString(FEATURES_FILE_KEY, m_tabServiceEnvironment.getConfigTemplatesSourceDir().resolve(FEATURES_FILE_NAME).toString());
        }
        return config;
    }
}
