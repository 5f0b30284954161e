/*
 * Drives a server upgrade as one ordered list of operations that the inherited installer framework
 * runs, with its own log file and checkpoint file. constructDependencies builds shared helpers
 * from the loaded configuration. getOperations then joins six phases (preflight checks and service
 * stop, control-plane and package upgrade, configuration upgrade, data and repository migration,
 * post-upgrade state and telemetry, and a secure ZooKeeper switchover), followed by temp-directory
 * cleanup. One helper instance is shared by many operations; the backup helper, for example,
 * serves the backup, restore, pg-version and repository-upgrade steps. constructDependencies has
 * to run before getOperations, because the phase builders read the helpers it assigns.
 */
package com.elverel.installer;

import com.google.common.collect.ImmutableList;
import com.elverel.installer.ert.ErrorReportingTool;
import com.elverel.installer.operations.ApplyPendingConfigurationOperation;
import com.elverel.installer.operations.BackupRepositoryOperation;
import com.elverel.installer.operations.BackupRestoreRepositoryHelper;
import com.elverel.installer.operations.CleanupTempDirectoriesOperation;
import com.elverel.installer.operations.ConnectToZooKeeperOperation;
import com.elverel.installer.operations.DetermineSecureZookeeperUpgradeOperation;
import com.elverel.installer.operations.DisconnectFromZooKeeperOperation;
import com.elverel.installer.operations.EnsureFilePermissionsOperation;
import com.elverel.installer.operations.ExternalRepositoryUpgradeHelper;
import com.elverel.installer.operations.GenerateCoreServiceSecretsOperation;
import com.elverel.installer.operations.GenerateCredentialsOperation;
import com.elverel.installer.operations.GetControllerHostOperation;
import com.elverel.installer.operations.InitializeIndexAndSearchServerOnUpgradeOperation;
import com.elverel.installer.operations.MigrateWindowsTrustedKeystoreOperation;
import com.elverel.installer.operations.PostUpgradeServicesAndConfigurationOperation;
import com.elverel.installer.operations.PreUpgradeControlPlaneOperation;
import com.elverel.installer.operations.PreflightChecksOperation;
import com.elverel.installer.operations.RebuildSearchIndexOperation;
import com.elverel.installer.operations.ReportTSMTelemetryOperation;
import com.elverel.installer.operations.ResetMetadataGraphOperation;
import com.elverel.installer.operations.RestoreRepositoryOperation;
import com.elverel.installer.operations.SelectLicensingPlatformDuringUpgradeOperation;
import com.elverel.installer.operations.SetSecureZKConnectionsInPendingConfigOperation;
import com.elverel.installer.operations.StopServicesOperation;
import com.elverel.installer.operations.TelemetryUpgradeOperation;
import com.elverel.installer.operations.UpdateClusterPropertiesPgVersionOperation;
import com.elverel.installer.operations.UpdateDataDirectoryVersionOperation;
import com.elverel.installer.operations.UpdateInitializationStateOperation;
import com.elverel.installer.operations.UpgradeAnalyticsExtensionsOperation;
import com.elverel.installer.operations.UpgradeAssetKeysOperation;
import com.elverel.installer.operations.UpgradeCFSOperation;
import com.elverel.installer.operations.UpgradeConfigurationOperation;
import com.elverel.installer.operations.UpgradeCoreServicesOperation;
import com.elverel.installer.operations.UpgradePackagesOperation;
import com.elverel.installer.operations.UpgradeRepositoryOperation;
import com.elverel.installer.operations.UpgradeServicesHelper;
import com.elverel.installer.operations.UpgradeZookeeperOperation;
import com.elverel.installer.operations.UseNewExternalRepositorySettingsOperation;
import com.elverel.installer.operations.ValidateTableauServerProductVersionChange;
import com.elverel.installer.operations.VerifyBackupFilePathAccessOperation;
import com.elverel.installer.operations.VerifyCFSCredentials;
import com.elverel.installer.operations.VerifyExternalRepositorySettingsOperation;
import com.elverel.installer.operations.VerifyIdentityStoreConfigurationHelper;
import com.elverel.installer.operations.VerifyIdentityStoreConfigurationOperation;
import com.elverel.installer.operations.VerifyLibraryPathIsCorrectOperation;
import com.elverel.installer.operations.VerifyLicensingOperation;
import com.elverel.installer.operations.VerifyNeededServicesAreAddedOperation;
import com.elverel.installer.operations.VerifyNoPendingChangesOperation;
import com.elverel.installer.operations.VerifyOneZookeeperEnsembleOperation;
import com.elverel.installer.operations.VerifyPackagesOperation;
import com.elverel.installer.operations.VerifySAMLCertificatesOperation;
import com.elverel.installer.operations.VerifyServerInitializationStateOperation;
import com.elverel.installer.operations.VerifyServerStoppedOperation;
import com.elverel.installer.operations.VerifyTsmAdminOperation;
import com.elverel.installer.operations.VerifyValidConfigOperation;
import com.elverel.installer.operations.WaitForSecureZookeeperConfigOperation;
import com.elverel.service.InitializationState;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperConnection;
import com.elverel.tabadmin.agent.zookeeper.ZooKeeperWorker;
import com.elverel.tabadmin.agent.zookeeper.paths.TabadminZNodeLayout;
import com.elverel.tabadmin.backup.BackupConstants;
import com.elverel.tabadmin.cluster.properties.ClusterPropertiesStore;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.storage.IVersionedStorage;
import com.elverel.tabadmin.storage.zookeeper.ZookeeperStorage;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.impl.ClusterPropertiesService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.StatusStore;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyRequiredServices;
import com.elverel.tabadmin.webapp.topology.TopologyService;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class UpgraderMain extends AbstractConfigDependentInstaller {

  /**
   * Passed to the inherited execute in execute(String[]); it is separate from the checkpoint file
   * named by getCheckpointFileName.
   */
  private static final String LOG_FILE_NAME = "app-upgrade.log";

  /**
   * Built once in constructDependencies and closed in close() after the base resources. Because
   * one instance feeds backup, restore, pg-version and repository-upgrade operations, they all
   * work with the same backup file name.
   */
  private BackupRestoreRepositoryHelper m_backupRestoreRepositoryHelper;
  private ExternalRepositoryUpgradeHelper m_externalRepositoryUpgradeHelper;
  private VerifyIdentityStoreConfigurationHelper m_verifyIdentityStoreConfigurationHelper;
  private UpgradeServicesHelper m_upgradeServicesHelper;
  /**
   * Assigned only as a side effect of getPostUpgradeSteps, which runs while getOperations builds
   * the list. reportOperationFailure depends on that assignment.
   */
  private ReportTSMTelemetryOperation m_reportTelemetryOperation;
  /**
   * Created only when the error-reporting feature flag is on. reportErrorLogsToTableau checks the
   * same flag before it uses this field.
   */
  private ErrorReportingTool m_errorReportingTool;

  /**
   * Records the upgrade start time at construction, before dependencies are built or any operation
   * runs.
   */
  public UpgraderMain() {
    super();
    UpgradeStats.setUpgradeStartToNow();
  }

  @Override
  protected void constructDependencies(IConfiguration configuration) {
    // Base construction runs first; the helpers below read inherited fields such as
    // m_clusterPropertiesStore, m_installerConfiguration and m_initialConfiguration.
    super.constructDependencies(configuration);
    // The backup file name is BACKUP_FILE_NAME + "_upgrade_" + the old version + ".tsbak". With
    // "version.old" set to 2023.1, the suffix is "_upgrade_2023.1.tsbak".
    m_backupRestoreRepositoryHelper = new BackupRestoreRepositoryHelper(m_clusterPropertiesStore.get(), configuration,
      BackupConstants.BACKUP_FILE_NAME + "_upgrade_" + configuration.getProperty("version.old") + ".tsbak");
    // Wraps the backup helper, so external-repository checks, backup, restore and the switch to
    // new settings share one backup configuration.
    m_externalRepositoryUpgradeHelper = new ExternalRepositoryUpgradeHelper(m_installerConfiguration,
      m_initialConfiguration, m_backupRestoreRepositoryHelper, m_serverApiFactory);
    m_verifyIdentityStoreConfigurationHelper = new VerifyIdentityStoreConfigurationHelper(m_initialConfiguration);
    m_upgradeServicesHelper = new UpgradeServicesHelper(
      m_installerConfiguration, m_updateTopologyHelper, m_statusWatcher);
    // The feature flag is read here and again in reportErrorLogsToTableau. Both calls go to the
    // same features-file lookup.
    if (isErrorReportingToolFFEnabled()) {
      m_errorReportingTool = new ErrorReportingTool(m_installerConfiguration, m_initialConfiguration, m_loc);
    }
  }

  @Override
  protected List<Operation<?>> getOperations() {
    // Phase order here is the upgrade order: checks and stop, control plane and packages,
    // configuration, data, post-upgrade state, secure ZooKeeper, then cleanup of
    // m_pathToCleanupAfterUpgrade. Building the list also sets m_reportTelemetryOperation through
    // getPostUpgradeSteps.
    return new ImmutableList.Builder()
      .addAll(getPreFlightCheckOperations())
      .addAll(getUpgradeControlPlaneAndDeployPackagesOperations())
      .addAll(getUpgradeRemainingServicesAndConfigurationOperations())
      .addAll(getUpgradeDataOperations())
      .addAll(getPostUpgradeSteps())
      .addAll(getSecureZookeeperUpgradeOperations())
      .add(new CleanupTempDirectoriesOperation(m_installerConfiguration, m_pathToCleanupAfterUpgrade))
      .build();
  }

  /**
   * The read-only checks come first: library path, keystore migration, controller host, admin
   * access, version change, packages, pending changes, identity store, SAML and config validity.
   * After them, backup path access is checked, services are stopped, and
   * VerifyServerStoppedOperation confirms the stop before the ZooKeeper ensemble,
   * initialization-state and licensing checks run.
   */
  private List<Operation<?>> getPreFlightCheckOperations() {
    // The add(...) group and the addAll(Arrays.asList(...)) group are appended in sequence, so
    // they form one list that keeps the written order.
    return new ImmutableList.Builder<Operation<?>>().add(
      new VerifyLibraryPathIsCorrectOperation(m_installerConfiguration),
      new MigrateWindowsTrustedKeystoreOperation(m_installerConfiguration, m_certManagerSupplier, m_clusterId),
      new GetControllerHostOperation(
        m_installerConfiguration, m_serverNodeStore.get(),
        m_zooKeeperConnection, m_zNodeLayoutSupplier.get(), m_mapper),
      new VerifyTsmAdminOperation(m_installerConfiguration, m_serverApiFactory),
      new ValidateTableauServerProductVersionChange(m_installerConfiguration),
      new VerifyPackagesOperation(m_installerConfiguration, m_serverNodeStore.get(),
          m_zNodeLayoutSupplier, m_zooKeeperWorker, m_mapper),
      new VerifyNoPendingChangesOperation(m_installerConfiguration, m_serverApiFactory),
      new VerifyIdentityStoreConfigurationOperation(
        m_installerConfiguration, m_initialConfiguration, m_verifyIdentityStoreConfigurationHelper),
      new VerifySAMLCertificatesOperation(m_installerConfiguration, m_initialConfiguration),
      new VerifyValidConfigOperation(m_installerConfiguration, m_serverApiFactory),
      new PreflightChecksOperation(
        m_installerConfiguration, m_serverApiFactory, m_userSettingsManager, m_externalRepositoryUpgradeHelper),
      new VerifyExternalRepositorySettingsOperation(m_installerConfiguration, m_externalRepositoryUpgradeHelper)
    ).addAll(Arrays.asList(
      new VerifyBackupFilePathAccessOperation(m_installerConfiguration, m_serverApiFactory,
        m_updateTopologyHelper.get(), m_backupRestoreRepositoryHelper,
        m_externalRepositoryUpgradeHelper, m_asyncJobRunner.get()),
      new StopServicesOperation(m_installerConfiguration, m_statusWatcher.get(), m_asyncJobRunner.get()),
      new VerifyServerStoppedOperation(m_installerConfiguration, m_statusWatcher.get()),
      new VerifyOneZookeeperEnsembleOperation(m_installerConfiguration, m_updateTopologyHelper.get()),
      new VerifyServerInitializationStateOperation(m_installerConfiguration, m_serverApiFactory),
      new VerifyLicensingOperation(m_installerConfiguration, m_serverApiFactory, false, true)
    )).build();
  }

  /**
   * The repository backup is taken before any control-plane change. Initialization state is set to
   * Upgrading before core services are upgraded, and getPostUpgradeSteps sets it back to
   * Initialized, so every step in between runs while the cluster is marked Upgrading.
   */
  private List<Operation<?>> getUpgradeControlPlaneAndDeployPackagesOperations() {
    // VerifyTsmAdminOperation runs again here with a true flag, after
    // UpgradeCoreServicesOperation. CFS credentials are checked before UpgradeCFSOperation, which
    // closes this phase.
    return new ImmutableList.Builder<Operation<?>>().add(
      new EnsureFilePermissionsOperation(m_installerConfiguration, false),
      new BackupRepositoryOperation(m_installerConfiguration, m_asyncJobRunner.get(), m_mapper,
        m_updateTopologyHelper.get(), m_backupRestoreRepositoryHelper, m_externalRepositoryUpgradeHelper),
      new PreUpgradeControlPlaneOperation(
        m_installerConfiguration, m_initialConfiguration, m_serverApiFactory, m_asyncJobRunner.get(), m_mapper),
      new SelectLicensingPlatformDuringUpgradeOperation(
        m_installerConfiguration, m_serverApiFactory, m_asyncJobRunner.get(), m_mapper),
      new TelemetryUpgradeOperation(m_installerConfiguration, m_serverApiFactory, m_asyncJobRunner.get(), m_mapper, false),
      new UpdateInitializationStateOperation(
        m_installerConfiguration, m_clusterPropertiesStore.get(), InitializationState.Upgrading),
      new UpgradeCoreServicesOperation(m_installerConfiguration, m_upgradeServicesHelper),
      new VerifyTsmAdminOperation(m_installerConfiguration, m_serverApiFactory, true),
      new UpgradePackagesOperation(m_installerConfiguration, m_initialConfiguration,
        m_upgradeServicesHelper, m_asyncJobRunner.get()),
      new GenerateCoreServiceSecretsOperation(m_installerConfiguration, m_initialConfiguration, m_serverApiFactory, m_asyncJobRunner.get(), m_mapper),
      new UpgradeZookeeperOperation(m_installerConfiguration, m_updateTopologyHelper.get(), m_statusWatcher.get(), m_serverApiFactory, m_asyncJobRunner.get(), m_mapper),
      new VerifyCFSCredentials(m_installerConfiguration, m_zooKeeperConnection, m_zNodeLayoutSupplier.get(), m_mapper)
    ).addAll(Arrays.asList(
      new UpgradeCFSOperation(m_installerConfiguration, m_updateTopologyHelper.get(), m_statusWatcher.get())
    )).build();
  }

  /**
   * Three configuration steps run in this order: upgrade configuration, generate credentials, then
   * the post-upgrade services-and-configuration step.
   */
  private List<Operation<?>> getUpgradeRemainingServicesAndConfigurationOperations() {
    return ImmutableList.of(
      new UpgradeConfigurationOperation(m_installerConfiguration, m_asyncJobRunner.get()),
      new GenerateCredentialsOperation(m_installerConfiguration, m_asyncJobRunner.get()),
      new PostUpgradeServicesAndConfigurationOperation(
        m_installerConfiguration, m_initialConfiguration, m_serverApiFactory, m_asyncJobRunner.get(), m_mapper)
    );
  }

  /**
   * The new external repository settings are applied before the restore. The restore reads the
   * backup made by BackupRepositoryOperation through the shared helper, and the pg version in
   * cluster properties is updated before the repository upgrade. Search-index, analytics-extension
   * and metadata-graph steps follow once the data directory version is updated.
   */
  private List<Operation<?>> getUpgradeDataOperations() {
    return ImmutableList.of(
      new UseNewExternalRepositorySettingsOperation(
        m_installerConfiguration, m_externalRepositoryUpgradeHelper, m_serverApiFactory, m_asyncJobRunner.get(),
        m_mapper),
      new UpgradeAssetKeysOperation(m_installerConfiguration, m_asyncJobRunner.get()),
      new RestoreRepositoryOperation(
        m_installerConfiguration, m_asyncJobRunner.get(), m_mapper, m_updateTopologyHelper.get(),
        m_backupRestoreRepositoryHelper, m_externalRepositoryUpgradeHelper),
      new UpdateClusterPropertiesPgVersionOperation(m_installerConfiguration, m_backupRestoreRepositoryHelper),
      new UpgradeRepositoryOperation(m_installerConfiguration, m_asyncJobRunner.get(),
        m_updateTopologyHelper.get(), m_backupRestoreRepositoryHelper),
      new UpdateDataDirectoryVersionOperation(m_installerConfiguration, m_serverNodeStore.get()),
      new VerifyNeededServicesAreAddedOperation(
        m_installerConfiguration, m_serverApiFactory, m_asyncJobRunner.get(), m_mapper),
      new InitializeIndexAndSearchServerOnUpgradeOperation(m_installerConfiguration, m_asyncJobRunner.get()),
      new RebuildSearchIndexOperation(
        m_installerConfiguration, m_asyncJobRunner.get(), m_mapper, m_updateTopologyHelper.get()),
      new UpgradeAnalyticsExtensionsOperation(
        m_installerConfiguration, m_serverApiFactory, m_asyncJobRunner.get(), m_mapper),
      new ResetMetadataGraphOperation(m_installerConfiguration, m_asyncJobRunner.get(), m_serverApiFactory)
    );
  }

  /**
   * Creates the telemetry operation and keeps it in a field so reportOperationFailure can reach
   * it. The licensing check that ends this phase uses the flags false, false, where the preflight
   * check used false, true.
   */
  private List<Operation<?>> getPostUpgradeSteps() {
    m_reportTelemetryOperation =
            new ReportTSMTelemetryOperation(m_installerConfiguration, m_serverApiFactory, m_systemInformation);
    return ImmutableList.of(
      new UpdateInitializationStateOperation(
        m_installerConfiguration, m_clusterPropertiesStore.get(), InitializationState.Initialized),
      m_reportTelemetryOperation,
      new VerifyLicensingOperation(m_installerConfiguration, m_serverApiFactory, false, false));
  }

  // Every secure ZooKeeper step depends on determineSecureZookeeperUpgrade.
  private List<Operation<?>> getSecureZookeeperUpgradeOperations() {
    // Placed first in the returned list, and every switchover step is made to depend on it.
    DetermineSecureZookeeperUpgradeOperation determineSecureZookeeperUpgrade =
            new DetermineSecureZookeeperUpgradeOperation(m_installerConfiguration, m_initialConfiguration);

    List<Operation<?>> steps  = constructSecureZookeeperUpgradeSteps();
    // The dependency is added to each step built by constructSecureZookeeperUpgradeSteps.
    steps.forEach(operation -> operation.dependsOn(determineSecureZookeeperUpgrade));

    return new ImmutableList.Builder().
      add(determineSecureZookeeperUpgrade).
      addAll(steps).
        build();
  }

  /**
   * Builds the switchover chain. SetSecureZKConnectionsInPendingConfig produces the connection
   * that every replacement object is built on, the pending config is applied, the old
   * ZooKeeper-connected objects are disconnected, a replacement worker connects, and the steps
   * wait for the secure config before checking admin access. All replacement objects sit inside
   * lambdas, so none of them reads setSecureZKConnectionsInPendingConfig.getResult() while this
   * list is built; each reads it only when its supplier is first called.
   */
  @SuppressWarnings("unchecked")
  private List<Operation<?>> constructSecureZookeeperUpgradeSteps() {
    SetSecureZKConnectionsInPendingConfigOperation setSecureZKConnectionsInPendingConfig =
            new SetSecureZKConnectionsInPendingConfigOperation(m_installerConfiguration, m_serverApiFactory,
              m_asyncJobRunner.get(), m_mapper);
    // The lambda reads m_zooKeeperConnection each time it is called, not now, so it returns
    // whatever connection the field holds at that moment.
    ApplyPendingConfigurationOperation applyPendingConfigurationOperation = new ApplyPendingConfigurationOperation(
            m_installerConfiguration, () -> m_zooKeeperConnection, m_zNodeLayoutSupplier.get(), m_mapper);

    // Handed to ConnectToZooKeeperOperation, which comes after the set and apply operations in the
    // list. The worker is built from the set operation's result together with this installer.
    Supplier<ZooKeeperWorker> replacementZkWorker = memoize(
            () -> new ZooKeeperWorker(setSecureZKConnectionsInPendingConfig.getResult(), UpgraderMain.this)
    );
    // startAndWaitUntilReady is called on the new store, so this supplier's first call also waits
    // until the store is ready.
    Supplier<StatusStore> replacementStatusStore = memoize(
            () -> new StatusStore(setSecureZKConnectionsInPendingConfig.getResult(),
                    m_zNodeLayoutSupplier.get(), m_mapper).startAndWaitUntilReady()
    );
    // This store is started here and then backs replacementNodeInfoService.
    Supplier<ServerNodeStore> replacementServerNodeStore = memoize(
            () -> new ServerNodeStore(setSecureZKConnectionsInPendingConfig.getResult(),
                    m_zNodeLayoutSupplier.get(), m_mapper).start()
    );
    Supplier<NodeInfoService> replacementNodeInfoService = memoize(
            () -> new NodeInfoService(replacementServerNodeStore.get())
    );
    // Started here and wrapped in a ClusterPropertiesService inside replacementStatusWatcher.
    Supplier<ClusterPropertiesStore> replacementClusterPropertiesStore = memoize(
            () -> new ClusterPropertiesStore(setSecureZKConnectionsInPendingConfig.getResult(),
                    m_zNodeLayoutSupplier.get(), m_mapper).start()
    );
    // Versioned storage on the replacement connection. It backs replacementTopologyStore.
    Supplier<IVersionedStorage> replacementStorage = memoize(
            () -> new ZookeeperStorage(setSecureZKConnectionsInPendingConfig.getResult(),
                    m_zNodeLayoutSupplier.get()).start()
    );
    Supplier<TopologyStore> replacementTopologyStore = memoize(
            () -> new TopologyStore(replacementStorage.get(), m_zNodeLayoutSupplier.get(), m_mapper)
    );
    // Only the initial configuration is given; the other four arguments are null.
    TopologyRequiredServices topologyRequiredServices = new TopologyRequiredServices(null, m_initialConfiguration, null, null, null);
    // Combines the replacement topology store and node info service with topologyRequiredServices.
    // The remaining arguments are null.
    Supplier<TopologyService> replacementTopologyService = memoize(
            () -> new TopologyService(replacementTopologyStore.get(), null, replacementNodeInfoService.get(), null, null, null, null, null, topologyRequiredServices)
    );
    // The top of the replacement graph. Calling get() here builds, in turn, the status store,
    // topology service (through storage, topology store, server node store and node info) and
    // cluster properties store.
    Supplier<ServiceStatusWatcher> replacementStatusWatcher = memoize(
            () -> new ServiceStatusWatcher(replacementStatusStore.get(), replacementTopologyService.get(),
                    new ClusterPropertiesService(replacementClusterPropertiesStore.get()), m_initialConfiguration)
    );

    // The list order is the switchover sequence. WaitForSecureZookeeperConfigOperation gets the
    // watcher as a supplier, and it gets the apply operation's result through a lambda that reads
    // that result only when called.
    return ImmutableList.of(
            setSecureZKConnectionsInPendingConfig,
            applyPendingConfigurationOperation,
            new DisconnectFromZooKeeperOperation(m_installerConfiguration, m_zkConnectedObjects),
            new ConnectToZooKeeperOperation(m_installerConfiguration, replacementZkWorker),
            new WaitForSecureZookeeperConfigOperation(m_installerConfiguration, replacementStatusWatcher,
              () -> applyPendingConfigurationOperation.getResult()),
            new VerifyTsmAdminOperation(m_installerConfiguration, m_serverApiFactory, true)
    );
  }

  @Override
  protected void reportOperationFailure(Operation<?> failedOperation, Exception failureReason) {
    // Delegates to the telemetry operation that getPostUpgradeSteps stored, passing the initial
    // configuration along with the failed operation and its cause.
    m_reportTelemetryOperation.reportUpgradeFailureSafe(failedOperation, failureReason, m_initialConfiguration);
  }

  @Override
  protected void reportErrorLogsToTableau() {
    // The flag is checked again here, because m_errorReportingTool is only assigned when the flag
    // was on during constructDependencies.
    if (!isErrorReportingToolFFEnabled()) {
      s_logger.info("Skip reporting error logs as eRT FF is turned OFF");
      return;
    }
    m_errorReportingTool.reportErrorLogsToTableau();
  }

  private boolean isErrorReportingToolFFEnabled() {
    // Reads the "features.UpgradesErrorReportingTool" flag from the features file through the user
    // settings manager.
    return m_userSettingsManager.isFeatureFlagEnabledInFeaturesYml("features.UpgradesErrorReportingTool");
  }

  @Override
  protected String getCheckpointFileName() {
    // Name of the file used for checkpointing upgrade progress, kept apart from app-upgrade.log.
    return "upgrade-status.json";
  }

  @Override
  public void execute(String[] args) throws Exception {
    // Hands this installer and the upgrade log file name to the inherited static execute.
    execute(this, LOG_FILE_NAME, args);
  }

  @Override
  public void close() throws Exception {
    // Base resources are closed first, then the backup helper that constructDependencies created.
    super.close();
    m_backupRestoreRepositoryHelper.close();
  }

  public static void main(String args[]) throws Exception {
    // try-with-resources closes the installer before exit. If execute or close throws, the
    // exception leaves main and System.exit(0) is never reached.
    try (UpgraderMain um = new UpgraderMain()) {
      um.execute(args);
    }
    System.exit(0);
  }
}
