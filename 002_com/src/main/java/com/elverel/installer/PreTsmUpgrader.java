/*
 * Upgrades an existing installation by reading its old settings files into Properties, running
 * verification operations against them, then performing the upgrade steps and launching the
 * default TSM page. getOperations loads the old workgroup, connection and user settings each time
 * run asks for operations, and passes them to the checks. Since run stops at the first failure, a
 * failed check prevents every upgrade step after it from running. Logs go to app-upgrade.log.
 */
package com.elverel.installer;

import com.google.common.collect.ImmutableList;
import com.elverel.installer.operations.BackupRestoreRepositoryHelper;
import com.elverel.installer.operations.LaunchTsmPageOperation;
import com.elverel.installer.operations.PostUpgradeOperation;
import com.elverel.installer.operations.TelemetryUpgradeOperation;
import com.elverel.installer.operations.UpdateClusterPropertiesPgVersionOperation;
import com.elverel.installer.operations.VerifyAllNodesMatchOperation;
import com.elverel.installer.operations.VerifyCustomRunAsUserCredentialsOperation;
import com.elverel.installer.operations.VerifyLicensingOperation;
import com.elverel.installer.operations.VerifyPackagesOperation;
import com.elverel.installer.operations.VerifyTabadminPrimaryOperation;
import com.elverel.installer.operations.VerifyTsmAdminOperation;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.TabsvcProperties;

import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

public class PreTsmUpgrader extends AbstractConfigDependentInstaller {
    private static final String LOG_FILE_NAME = "app-upgrade.log";
    /**
     * Built in constructDependencies and passed to UpdateClusterPropertiesPgVersionOperation.
     */
    private BackupRestoreRepositoryHelper m_backupRestoreRepositoryHelper;

    @Override
    protected void constructDependencies(final IConfiguration configuration) {
        super.constructDependencies(configuration);
        // Runs after super.constructDependencies and is built from the cluster properties store
        // and the raw configuration.
        m_backupRestoreRepositoryHelper = new BackupRestoreRepositoryHelper(m_clusterPropertiesStore.get(), configuration);
    }

    @Override
    protected List<Operation<?>> getOperations() {
        // Read on every getOperations call, so the files are loaded once per run attempt.
        Properties preTsmProperties = loadPreTsmProperties();
        Properties preTsmUserConfig = loadUserConfig();

        return ImmutableList.of(
            // all of the verify* tasks are first prereqs to the upgrade.
            new VerifyTabadminPrimaryOperation(m_installerConfiguration, preTsmProperties, preTsmUserConfig, m_serverNodeStore.get()),
            new VerifyTsmAdminOperation(m_installerConfiguration, m_serverApiFactory),
            new VerifyAllNodesMatchOperation(m_installerConfiguration, preTsmProperties, preTsmUserConfig, m_serverNodeStore.get()),
            new VerifyPackagesOperation(m_installerConfiguration, m_serverNodeStore.get(), m_zNodeLayoutSupplier, m_zooKeeperWorker, m_mapper),
            new VerifyLicensingOperation(m_installerConfiguration, m_serverApiFactory, true, true),
            new VerifyCustomRunAsUserCredentialsOperation(m_installerConfiguration, m_mapper, m_asyncJobRunner.get(), m_loc, m_serverApiFactory),
            // perform the upgrade.  do pre- and post-upgrade steps.
            new TelemetryUpgradeOperation(m_installerConfiguration, m_serverApiFactory, m_asyncJobRunner.get(), m_mapper, true),
            new UpdateClusterPropertiesPgVersionOperation(m_installerConfiguration, m_backupRestoreRepositoryHelper),
            new PostUpgradeOperation(m_installerConfiguration, m_asyncJobRunner.get(), m_mapper, true),
            // show the new TSM page.
            new LaunchTsmPageOperation(m_installerConfiguration, LaunchTsmPageOperation.Page.Default, true)
        );
    }

    @Override
    public void execute(final String[] args) throws Exception {
        execute(this, LOG_FILE_NAME, args);
    }

    public static void main(final String[] args) throws Exception {
        new PreTsmUpgrader().execute(args);
    }

    /**
     * For data directory "/d" and config name "x", this reads "/d/x/config/workgroup.yml" and
     * "/d/x/config/connections.properties".
     */
    private Properties loadPreTsmProperties() {
        Path configDir = m_installerConfiguration.getDataDirectory().resolve(m_installerConfiguration.getConfigName()).resolve("config");
        Path existingWorkgroupConfig = configDir.resolve("workgroup.yml");
        Path existingConnectionProperties = configDir.resolve("connections.properties");

        Properties properties = new Properties();
        Properties connectionsProperties = new Properties();

        loadPropertiesFromFile(existingWorkgroupConfig, properties);
        loadPropertiesFromFile(existingConnectionProperties, connectionsProperties);

        // Merged last, so a key present in both files takes its value from connections.properties.
        properties.putAll(connectionsProperties);

        return properties;
    }

    private Properties loadUserConfig() {
        // resolveSibling places the file beside the data directory: data directory "/opt/data"
        // with config name "x" gives "/opt/config/x.yml".
        Path userConfigPath = m_installerConfiguration.getDataDirectory().resolveSibling("config").resolve(m_installerConfiguration.getConfigName() + ".yml");

        Properties userConfig = new Properties();
        loadPropertiesFromFile(userConfigPath, userConfig);

        return userConfig;
    }

    /**
     * Adds into the given Properties rather than replacing its contents, so repeated calls on one
     * object merge, with later files overwriting matching keys.
     */
    private void loadPropertiesFromFile(final Path path, final Properties properties) {
        s_logger.info("Loading existing settings from {}.", path);
        properties.putAll(TabsvcProperties.readTabsvcProperties(path));
    }
}
