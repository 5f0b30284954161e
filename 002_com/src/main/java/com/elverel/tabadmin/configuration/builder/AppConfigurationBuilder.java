package com.elverel.tabadmin.configuration.builder;

import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Builds a service's workgroup configuration: its bootstrap configuration, overlaid by the feature flags
 * file it names and by the files the agent keeps in the service's configuration directory, each later one
 * winning (a flag the cluster sets wins over the file's): the cluster's
 * configuration ({@code <configName>.yml}), its customization ({@code <configName>-customization.yml}),
 * the topology ({@value #TOPOLOGY_FILE_NAME}, whose {@code config.worker_id} names this node's
 * worker as {@code worker_id}) and the ports file the bootstrap configuration names.
 */
public class AppConfigurationBuilder {
    public static final String WORKGROUP_FILE_NAME = "workgroup.yml";
    public static final String TOPOLOGY_FILE_NAME = "topology.yml";
    static final String TOPOLOGY_WORKER_ID_KEY = "config.worker_id";
    static final String WORKER_ID_KEY = "worker_id";

    private final ServiceEnvironment m_serviceEnvironment;

    public AppConfigurationBuilder(ServiceEnvironment serviceEnvironment) {
        m_serviceEnvironment = serviceEnvironment;
    }

    public IConfigurationSettings buildConfigurations(IConfigurationSettings bootstrapConfig) throws Exception {
        IConfigurationSettings config = ConfigurationSettingsImpl.newConfigurationSettings();
        config.mergeWith(bootstrapConfig);
        String featuresFile = bootstrapConfig.getString(BootstrapConfigurationBuilder.FEATURES_FILE_KEY);
        if (featuresFile != null) {
            mergeFile(config, Paths.get(featuresFile));
        }
        Path configDir = m_serviceEnvironment.getConfigDir();
        String configName = m_serviceEnvironment.getConfigName();
        mergeFile(config, configDir.resolve(configName + ".yml"));
        mergeFile(config, configDir.resolve(configName + "-customization.yml"));
        mergeFile(config, configDir.resolve(TOPOLOGY_FILE_NAME));
        String portsFile = bootstrapConfig.getString(BootstrapConfigurationBuilder.PORTS_FILE_KEY);
        if (portsFile != null) {
            mergeFile(config, Paths.get(portsFile));
        }
        // The topology names this node's own id; the cluster's configuration, the same on every node, does not.
        if (config.get(TOPOLOGY_WORKER_ID_KEY) != null) {
            config.put(WORKER_ID_KEY, config.get(TOPOLOGY_WORKER_ID_KEY));
        }
        return config;
    }

    /** Builds the workgroup configuration and writes it to the service's {@value #WORKGROUP_FILE_NAME}. */
    public IConfigurationSettings buildAndWriteConfigurations(IConfigurationSettings bootstrapConfig) throws Exception {
        IConfigurationSettings config = buildConfigurations(bootstrapConfig);
        Path target = m_serviceEnvironment.getConfigDir().resolve(WORKGROUP_FILE_NAME);
        Files.createDirectories(target.getParent());
        config.writeToFile(target);
        return config;
    }

    private static void mergeFile(IConfigurationSettings config, Path file) throws Exception {
        if (Files.exists(file)) {
            config.mergeWith(ConfigurationSettingsImpl.newConfigurationSettingsFromFile(file));
        }
    }
}
