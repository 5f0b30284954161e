/*
 * Entry point for a fresh install that performs a fixed sequence of operations, logging to
 * app-install.log. getOperations builds a service map, headed by activationservice when that
 * feature is enabled, and shares it among the deploy, port, registration, install and verification
 * steps. Because of this, insertion order sets the order in which services are handled. The first
 * InstallServiceOperation installs only appzookeeper; ZooKeeper is then connected and initialized,
 * every remaining service except tabadminagent is installed, and tabadminagent is installed last.
 * The instance itself is passed to two operations as a collaborator and creates backup/restore
 * helpers from the connection supplier stored by setConnectionSupplier.
 */
package com.elverel.installer;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.elverel.installer.operations.BackupRestoreRepositoryHelper;
import com.elverel.installer.operations.BootstrapAgentConfig;
import com.elverel.installer.operations.BootstrapCFSConfig;
import com.elverel.installer.operations.BootstrapControllerConfig;
import com.elverel.installer.operations.BootstrapLicenseServiceConfig;
import com.elverel.installer.operations.BootstrapLicensingAsAServiceConfig;
import com.elverel.installer.operations.BootstrapZookeeperConfig;
import com.elverel.installer.operations.ConfigureInitialNodeIdOperation;
import com.elverel.installer.operations.ConnectToZooKeeperOperation;
import com.elverel.installer.operations.CreateEnvironmentOperation;
import com.elverel.installer.operations.CreatePackagesOperation;
import com.elverel.installer.operations.DeployServiceOperation;
import com.elverel.installer.operations.DisconnectFromZooKeeperOperation;
import com.elverel.installer.operations.EnsureFilePermissionsOperation;
import com.elverel.installer.operations.GenerateThriftCertificatesOperation;
import com.elverel.installer.operations.InitializeZooKeeperOperation;
import com.elverel.installer.operations.InitializeZooKeeperPortsRegistryOperation;
import com.elverel.installer.operations.InstallServiceOperation;
import com.elverel.installer.operations.LaunchTsmPageOperation;
import com.elverel.installer.operations.RegisterServicesWithStateSinkOperation;
import com.elverel.installer.operations.SelectZooKeeperPortOperation;
import com.elverel.installer.operations.SetHttpProxySystemPropertiesOperation;
import com.elverel.installer.operations.SetupZooKeeperConnectionOperation;
import com.elverel.installer.operations.UpdateClusterPropertiesPgVersionOperation;
import com.elverel.installer.operations.VerifyATRServiceOperation;
import com.elverel.installer.operations.VerifyControlPlaneServicesOperation;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class InstallerMain extends AbstractInstaller implements IBackupRestoreHelperCreator {

    private static final String LOG_FILE_NAME = "app-install.log";

    /*
     * The start order is determined by the order in which they are inserted into the service map.
     */
    private static Map<String, ServiceEnvironment> s_services = new LinkedHashMap<String, ServiceEnvironment>() {
        {
            put("appzookeeper", null);
            put("tabadmincontroller", null);
            put("clientfileservice", null);
            put("licenseservice", null);
            put("tabadminagent", null);
        }
    };

    InstallerMain() {
        super(true);
    }

    @Override
    protected void constructDependencies(final IConfiguration configuration) {
        super.constructDependencies(configuration);
    }

    @Override
    protected List<Operation<?>> getOperations() {
        // A new map per call leaves the static map unchanged, and because activationservice is put
        // before putAll, it comes first. With the feature enabled the order is activationservice,
        // appzookeeper, tabadmincontroller, clientfileservice, licenseservice, tabadminagent; with
        // it disabled the map starts at appzookeeper.
        final Map<String, ServiceEnvironment> services = new LinkedHashMap<>();
        // Read once so that the service map and BootstrapLicensingAsAServiceConfig see the same
        // value.
        final boolean serverAuthorizationToRunEnabled = isServerAuthorizationToRunEnabled();

        // only start ActivationService if the feature is enabled
        if (serverAuthorizationToRunEnabled) {
            services.put("activationservice", null);
        }

        services.putAll(s_services);

        // List order is run order. The three InstallServiceOperation entries split the map by
        // predicate: the first covers only appzookeeper, the second every other key except
        // tabadminagent (activationservice included when present), and the third only
        // tabadminagent, so each key is covered exactly once. BootstrapZookeeperConfig appears
        // twice, with true before port selection and false after certificate generation.
        return ImmutableList.of(
                new SetHttpProxySystemPropertiesOperation(m_installerConfiguration),
                new ConfigureInitialNodeIdOperation(m_installerConfiguration, false),
                new CreateEnvironmentOperation(m_installerConfiguration, m_environmentConstructor),
                new EnsureFilePermissionsOperation(m_installerConfiguration, false),
                new VerifyATRServiceOperation(m_installerConfiguration, m_loc),
                new CreatePackagesOperation(m_installerConfiguration, m_directoryLinker),
                new DeployServiceOperation(m_installerConfiguration, m_deployer, services),
                new BootstrapZookeeperConfig(m_installerConfiguration, m_userSettingsManager, true),
                new SelectZooKeeperPortOperation(m_installerConfiguration, m_userSettingsManager, m_nodeInfoProviderSupplier, services, m_inMemoryPortsRegistrySupplier),
                new SetupZooKeeperConnectionOperation(m_installerConfiguration, services, this),
                new GenerateThriftCertificatesOperation(m_installerConfiguration, m_userSettingsManager),
                new BootstrapZookeeperConfig(m_installerConfiguration, m_userSettingsManager, false),
                new BootstrapControllerConfig(m_installerConfiguration, m_userSettingsManager),
                new BootstrapLicenseServiceConfig(m_installerConfiguration, m_userSettingsManager),
                new BootstrapLicensingAsAServiceConfig(m_installerConfiguration, m_userSettingsManager, false, serverAuthorizationToRunEnabled),
                new BootstrapAgentConfig(m_installerConfiguration, m_userSettingsManager, false),
                new BootstrapCFSConfig(m_installerConfiguration, m_userSettingsManager, false),
                new RegisterServicesWithStateSinkOperation(m_installerConfiguration, services),
                new InstallServiceOperation(m_installerConfiguration, m_deployer, services, service -> service.equals("appzookeeper")),
                new ConnectToZooKeeperOperation(m_installerConfiguration, m_zkWorkerSupplier),
                new InitializeZooKeeperPortsRegistryOperation(m_installerConfiguration, m_zkWorkerSupplier, m_zNodeLayoutSupplier, m_mapper, m_inMemoryPortsRegistrySupplier),
                new InitializeZooKeeperOperation(m_installerConfiguration, m_zkWorkerSupplier, m_zNodeLayoutSupplier, m_nodeInfoProviderSupplier, m_systemInformation, services, m_mapper, m_serviceManifestLocator, m_userSettingsManager),
                new InstallServiceOperation(m_installerConfiguration, m_deployer, services, service -> !service.equals("appzookeeper") && !service.equals("tabadminagent")),
                new InstallServiceOperation(m_installerConfiguration, m_deployer, services, service -> service.equals("tabadminagent")),
                new VerifyControlPlaneServicesOperation(m_installerConfiguration, m_mapper, services.keySet(), m_zkWorkerSupplier, m_zNodeLayoutSupplier, m_installerConfiguration.serviceInstallTimeoutInSeconds(), 5L, TimeUnit.SECONDS),
                new UpdateClusterPropertiesPgVersionOperation(m_installerConfiguration, this),
                new DisconnectFromZooKeeperOperation(m_installerConfiguration, m_zkWorkerSupplier),
                new LaunchTsmPageOperation(m_installerConfiguration, LaunchTsmPageOperation.Page.Default, m_primary));
    }

    @Override
    public BackupRestoreRepositoryHelper createBackupRestoreRepositoryHelper() {
        // Reads m_zkConnectionSupplier at call time, so it uses whichever supplier
        // setConnectionSupplier last stored.
        return BackupRestoreRepositoryHelper.create(m_installerConfiguration, m_mapper, m_zkConnectionSupplier, m_zNodeLayoutSupplier);
    }

    @Override
    public void execute(final String[] args) throws Exception {
        execute(this, LOG_FILE_NAME, args);
    }

    public static void main(final String[] args) throws Exception {
        new InstallerMain().execute(args);
    }

    /**
     * Replaces the supplier read by createBackupRestoreRepositoryHelper; helpers created earlier
     * were passed the previous reference and keep it.
     */
    public void setConnectionSupplier(final Supplier<ZooKeeperConnection> zkConnectionSupplier) {
        m_zkConnectionSupplier = zkConnectionSupplier;
    }

    /**
     * Checks if allowing serverauthorizationtorun.enabled setting is enabled via feature flag:
     * 1. Check if no installer JSON override is available from CLI via InstallerConfiguration
     * 2. If no override is available, use value from UserConfig via UserSettingsManger
     *
     * @return serverauthorizationtorun.enabled setting
     */
    private boolean isServerAuthorizationToRunEnabled() {
        // check if feature flag is enabled in features.yml
        if (m_userSettingsManager.isFeatureFlagEnabledInFeaturesYml("features.AtrForServerV1")) {
            // check if a JSON override for this setting is available
            final String installerServerATRConfig = m_installerConfiguration.getServerAuthorizationToRunEnabled();
            // Boolean.valueOf returns true only for "true" in any letter case, so "TRUE" gives
            // true while "yes" or "1" gives false.
            if (installerServerATRConfig != null) {
                return Boolean.valueOf(installerServerATRConfig);
            } else {
                // otherwise read this config from user settings
                final Optional<Boolean> userSettingServerATRConfig = m_userSettingsManager
                    .getConfigurationFromUserSettings("serverauthorizationtorun.enabled", Boolean.class);
                // An absent user setting defaults to true, so with the flag on and no override
                // anywhere, the feature is enabled.
                return userSettingServerATRConfig.orElse(true);
            }
        }
        // When the feature flag is off, neither the override nor the user setting is consulted.
        return false;
    }

}
