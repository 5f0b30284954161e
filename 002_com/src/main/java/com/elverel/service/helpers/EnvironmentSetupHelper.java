/*
 * Sets up a service installation on disk and writes each service's resolved configuration.
 * deployServices runs the installer operations and deploys each requested service into its own
 * environment. installEnvironment builds on it: it loads the user config, builds a cluster
 * configuration from it with extra shared values, and writes a default config overrides file for
 * each service. The remaining methods find services already deployed under a data directory and
 * read a service's workgroup.yml.
 */
package com.elverel.service.helpers;

import com.elverel.installer.CryptoConfigManager;
import com.elverel.installer.configuration.Configuration;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.installer.operations.ConfigureInitialNodeIdOperation;
import com.elverel.installer.operations.CreateEnvironmentOperation;
import com.elverel.installer.operations.CreatePackagesOperation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstance;
import com.elverel.service.TabServiceEnvironment;
import com.elverel.service.deploy.EnvironmentConstructor;
import com.elverel.service.deploy.IFileSystemDirectoryLinker;
import com.elverel.service.deploy.ServiceConstructor;
import com.elverel.tabadmin.agent.services.PackageLocator;
import com.elverel.tabadmin.agent.services.ServiceDeployer;
import com.elverel.tabadmin.agent.services.ServiceManifestLocator;
import com.elverel.tabadmin.agent.util.filesystem.FileSystemDirectoryLinker;
import com.elverel.tabadmin.configuration.ClusterConfigurationBuilder;
import com.elverel.tabadmin.configuration.CryptoProviderFactory;
import com.elverel.tabadmin.configuration.IClusterConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.YamlFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

@SuppressFBWarnings(
        value = "NP_NULL_ON_SOME_PATH_EXCEPTION")
public class EnvironmentSetupHelper {
    public static final Duration DEFAULT_TIMEOUT = Duration.ofMinutes(2);

    public static final String TSM_START_AFTER_INIT = "TSM_START_AFTER_INIT";
    public static final String TSM_CONFIGURE_ONLY = "TSM_CONFIGURE_ONLY";

    /**
     * Deployment happens first, so every service environment exists before any config is written;
     * the returned map is the one from deployServices, with its values filled in by deployment.
     */
    public static Map<ServiceInstance, ServiceEnvironment> installEnvironment(
            Collection<ServiceInstance> serviceNames,
            Path installDir,
            Path dataDir,
            String sourceConfig) throws Exception {
        Map<ServiceInstance, ServiceEnvironment> services = deployServices(installDir, dataDir, sourceConfig, serviceNames);

        InstallerConfiguration installerConfiguration = getInstallerConfiguration(installDir, dataDir, sourceConfig);
        CryptoConfigManager cryptoConfigManager = new CryptoConfigManager(installerConfiguration);

        // Get cluster config
        Path tempSourceConfig = null;
        // Comes from UserConfigUtils, which caches the first settings it loads for the process, so
        // sourceConfig only picks the file on the first call there.
        IConfigurationSettings userConfig = UserConfigUtils.getUserConfig(sourceConfig);
        ClusterConfigurationBuilder clusterConfigurationBuilder;
        try {
            // The builder is created here from a file, so the processed user settings are written
            // to a temp YAML file whose name starts with the config name. The finally block
            // deletes that file even when building fails.
            tempSourceConfig = Files.createTempFile(sourceConfig, ".yml");
            YamlFile.write(tempSourceConfig, userConfig);
            clusterConfigurationBuilder = ClusterConfigurationBuilder
                    .newBuilderFromFileContent(tempSourceConfig.toFile());
        } finally {
            // delete the tempfile.
            if (tempSourceConfig != null) {
                FileUtils.deleteQuietly(tempSourceConfig.toFile());
            }
        }

        // Secure secret storage counts as on unless the config sets it to false, so crypto is
        // configured for the cluster by default.
        if (isSecretSecureStorageEnabled(clusterConfigurationBuilder.build())) {
            cryptoConfigManager.configureCryptoForCluster(clusterConfigurationBuilder);
        }

        // copy ZK ports
        for (String zkPort : Arrays.asList(
                "appzookeeper_0.client.port",
                "appzookeeper_0.leader.port",
                "appzookeeper_0.peer.port",
                "appzookeeper_0.secure_client.port")) {
            Integer zkPortInt = userConfig.getInteger(zkPort);
            if (zkPortInt != null) {
                clusterConfigurationBuilder.addSharedValueWithoutOverrides("worker0." + zkPort, zkPortInt);
            }
        }

        clusterConfigurationBuilder.addSharedValueWithoutOverrides("features.TabadminService", true);
        // The timestamp comes from LocalDateTime.now, so two runs write override files that differ
        // at least in this value.
        clusterConfigurationBuilder.addSharedValueWithoutOverrides("config.timestamp", LocalDateTime.now().toString());

        // Write the default config overrides file for each service
        for (Map.Entry<ServiceInstance, ServiceEnvironment> e : services.entrySet()) {
            ServiceEnvironment serviceEnv = e.getValue();
            // Only reachable if the deployer returned null for this service, since deployServices
            // replaces every placeholder.
            if (serviceEnv == null) {
                throw new IllegalStateException("Got null service environment for " + e.getKey());
            }

            TabServiceEnvironment tabenv = TabServiceEnvironment.newEnvironment(serviceEnv);
            // cluster.id is a shared value reset on each pass to this service's manifest value
            // just before the settings are built, so each file carries its own service's cluster
            // id.
            clusterConfigurationBuilder.addSharedValueWithoutOverrides(
                    "cluster.id", serviceEnv.getEnvironmentManifest().getClusterId());
            // The file is written through the no-op crypto provider, the same provider the
            // configuration itself is built with.
            getConfigurationSettings(clusterConfigurationBuilder, cryptoConfigManager, serviceEnv)
                    .writeToFile(tabenv.getDefaultConfigOverridesFile(), CryptoProviderFactory.getNoOpCryptoProvider());
        }

        return services;
    }

    public static boolean workgroupYmlExists(ServiceEnvironment env) {
        Path workgroupFilePath = env.getConfigDir().resolve("workgroup.yml");
        return workgroupFilePath.toFile().exists();
    }

    /**
     * Reads the same config-dir path that workgroupYmlExists checks, through CryptoWorkgroupFile.
     */
    public static IConfigurationSettings loadWorkgroupYml(ServiceEnvironment env) throws IOException {
        Path workgroupFilePath = env.getConfigDir().resolve("workgroup.yml");
        return CryptoWorkgroupFile.load(workgroupFilePath);
    }

    private static InstallerConfiguration getInstallerConfiguration(
            Path installDir,
            Path dataDir,
            String testConfig) throws IOException {
        // Passes the three values as command-line style options, so the installer configuration
        // resolves the install dir, data dir and config name as if they had been given on a
        // command line.
        return new InstallerConfiguration(new Configuration(new String[] {
                "--installDir", installDir.toString(),
                "--dataDir", dataDir.toString(),
                "--configName", testConfig}));
    }

    private static boolean isSecretSecureStorageEnabled(IClusterConfiguration clusterConfiguration) {
        Optional<Boolean> sssEnabled = clusterConfiguration.tryGetSharedValueWithoutOverrides(
                "features.SecureSecretStorage", Boolean.class);
        // A missing features.SecureSecretStorage value yields true; only an explicit false turns
        // the feature off.
        return sssEnabled.orElse(true);
    }

    private static IConfigurationSettings getConfigurationSettings(
            ClusterConfigurationBuilder clusterConfigurationBuilder,
            CryptoConfigManager cryptoConfigManager,
            ServiceEnvironment serviceEnvironment) throws IOException {
        // The configuration is built once here to read the feature flag and again below, with the
        // no-op provider added, to resolve the final settings with overrides ignored. When the
        // flag is on, the cluster keystore is also copied into this service's keystore.
        if (isSecretSecureStorageEnabled(clusterConfigurationBuilder.build())) {
            cryptoConfigManager
                    .copyClusterKeystoreToServiceKeystore(serviceEnvironment);
        }

        // Don't use a crypto provider in the end.
        return clusterConfigurationBuilder
                .addCryptoProvider(CryptoProviderFactory.getNoOpCryptoProvider())
                .build()
                .createResolvedConfigurationIgnoringOverrides();
    }

    public static Map<ServiceInstance, ServiceEnvironment> findDeployedServices(Path dataDir, String configName)
            throws IOException {
        // For example, dataDir /var/d with config dev gives /var/d/data/dev/services.
        Path servicesDir = dataDir.resolve("data").resolve(configName).resolve("services");
        return findDeployedServices(servicesDir);
    }

    private static Map<ServiceInstance, ServiceEnvironment> findDeployedServices(Path servicesDir) throws IOException {
        // Files.list reads only the top level and keeps the directory open, so the try closes it.
        // Plain files are skipped, and each directory's path gives both the base name and the
        // instance id. Collectors.toMap throws IllegalStateException if two directories produce
        // equal keys.
        try (Stream<Path> stream = Files.list(servicesDir)) {
            // Map service instances to environments.
            // @formatter:off
            return stream.filter(path -> Files.isDirectory(path))
                    .collect(Collectors.toMap(
                            path -> new ServiceInstance(
                                    ServiceIdentity.valueOf(path.toString()).getBaseName(),
                                    ServiceIdentity.valueOf(path.toString()).getInstanceId()),
                            ServiceEnvironment::newEnvironmentFromDirectory));
            // @formatter:on
        }
    }

    public static Map<ServiceInstance, ServiceEnvironment> deployServices(
            Path installDir,
            Path dataDir,
            String testConfig,
            Collection<ServiceInstance> serviceList) throws Exception {

        // Runs the installer steps in a fixed order from one InstallerConfiguration: node id,
        // environment, packages, then each service. Equal instances in serviceList collapse into
        // one map entry.
        EnvironmentConstructor envConstructor = new EnvironmentConstructor();
        IFileSystemDirectoryLinker linker = new FileSystemDirectoryLinker();
        ServiceConstructor serviceConstructor = new ServiceConstructor(linker);

        InstallerConfiguration config = getInstallerConfiguration(installDir, dataDir, testConfig);

        ServiceManifestLocator serviceManifestLocator = new ServiceManifestLocator(config);
        PackageLocator packageLocator = new PackageLocator(config);

        ServiceDeployer deployer = new ServiceDeployer(
                config,
                serviceManifestLocator,
                packageLocator,
                serviceConstructor);

        // Null values are placeholders until each service is deployed
        Map<ServiceInstance, ServiceEnvironment> services = new HashMap<>();
        for (ServiceInstance s : serviceList) {
            services.put(s, null);
        }

        new ConfigureInitialNodeIdOperation(config, false).perform();
        new CreateEnvironmentOperation(config, envConstructor).perform();
        new CreatePackagesOperation(config, linker).perform();
        deployServiceOperation(services, deployer, config);
        return services;
    }

    private static void deployServiceOperation(
            Map<ServiceInstance, ServiceEnvironment> services,
            ServiceDeployer deployer,
            InstallerConfiguration config) {
        try {
            // Replacing the value of an existing key does not structurally change a HashMap, so
            // updating entries while iterating keySet raises no ConcurrentModificationException.
            // The first failure stops the loop and is wrapped; services deployed before it keep
            // their environments and the rest stay null.
            for (ServiceInstance service : services.keySet()) {
                services.put(service, deployer.deployService(
                        service.getBaseName(),
                        service.getInstanceId(),
                        config.getVersion()));
            }
        } catch (Exception ex) {
            throw new RuntimeException("Failed to deploy a service.", ex);
        }
    }
}
