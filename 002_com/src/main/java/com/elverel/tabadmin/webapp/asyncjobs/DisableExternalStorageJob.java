/*
 * Switches the cluster from external storage back to internal storage as a stepped async job, and
 * can also undo a failed enable of external storage. The job first puts a disabled filestore
 * service for each target node and the internal-storage settings into the pending topology and
 * pending configuration. It then removes the external filestore from pending and promotes the
 * topology, reconfigures services, and on an initialized server copies data engine data from the
 * external directory into the internal base directory. On failure of an ordinary disable it
 * restores external storage and rethrows. The order matters: pending configuration must be set
 * before addFilestores promotes the topology, and runUpdateConfiguration must run after that
 * promotion.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.elverel.service.NodeIdentifier;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.asyncjobs.steps.DisableExternalStorageJobSteps;
import com.elverel.tabadmin.webapp.backup.BackupActionFactory;
import com.elverel.tabadmin.webapp.backup.FileStoreFactory;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.config.ConfigurationVersionHelper;
import com.elverel.tabadmin.webapp.deployment.DeploymentHelper;
import com.elverel.tabadmin.webapp.filestore.FilestoreSupportService;
import com.elverel.tabadmin.webapp.impl.ClusterPropertiesService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ProductKeyService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.init.VerifyNoPendingConfigurationChanges;
import com.elverel.tabadmin.webapp.restore.RestoreServiceInstalls;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.topology.validation.TopologyValidator;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring-managed job. It declares no fields, so the m_ collaborators used below are inherited.
 */
@Component
public class DisableExternalStorageJob extends AbstractExternalStorageJob {

    /**
     * Injected by Spring. Every argument is passed on unchanged, in the same order, to the
     * superclass constructor.
     */
    @Autowired
    public DisableExternalStorageJob(
        JobStepRunner stepRunner,
        TimeoutService timeoutService,
        VerifyNoPendingConfigurationChanges verifyNoPendingConfigurationChanges,
        ProductKeyService productKeyService,
        IConfiguration configuration,
        ConfigurationService configurationService,
        ClusterPropertiesService clusterPropertiesService,
        TopologyService topologyService,
        ReconfigureJob reconfigureJob,
        DeploymentHelper deploymentHelper,
        FilestoreSupportService filestoreSupportService,
        TopologyStore topologyStore,
        ServerNodeStore serverNodeStore,
        ServiceStatusWatcher serviceStatusWatcher,
        BackupActionFactory backupActionFactory,
        ServicePortsService serverPortsService,
        NodeInfoService nodeInfoService,
        NodeInfoProvider nodeInfoProvider,
        FileStoreFactory fileStoreFactory,
        ServiceEnvironment serviceEnvironment,
        RestoreServiceInstalls serviceInstalls,
        ConfigurationVersionHelper configVersion,
        TopologyValidator topologyValidator
    ) {

        super(stepRunner, timeoutService, verifyNoPendingConfigurationChanges, productKeyService, configuration,
            configurationService, clusterPropertiesService, topologyService, reconfigureJob, deploymentHelper,
            filestoreSupportService, topologyStore, serverNodeStore, serviceStatusWatcher, backupActionFactory,
            serverPortsService, nodeInfoService, nodeInfoProvider, fileStoreFactory, serviceEnvironment,
            serviceInstalls, configVersion, topologyValidator);
    }

    @Override
    public String getType() { return JobDefinitions.DisableExternalStorageJob.toString(); }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        // The two rollback steps, StartRollback and FinishRollback, run only on failure and so are
        // not counted. For example, with 10 enum values and 5 reconfigure steps, an initialized
        // server reports 8 + 5 = 13.
        final int disableJobStepsNoRollback = DisableExternalStorageJobSteps.values().length - 2; // -2 for rollback steps
        if (isServerInitialized()) {
            return disableJobStepsNoRollback + m_reconfigureJob.getTotalSteps(false);
        } else {
            // The three data-copy steps (StartServices, CopyExistingData and StopServices) run
            // only inside run's isServerInitialized branch. With the same numbers as above this
            // reports 13 - 3 = 10.
            return disableJobStepsNoRollback + m_reconfigureJob.getTotalSteps(false) - 3; // no data copy steps on an uninitialized server
        }
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        // Args hold a comma-separated list of target node names. Splitting into a set collapses
        // duplicates, so "n1,n2,n1" becomes {n1, n2}. Passing an empty Optional marks this as an
        // ordinary disable, not a rollback.
        run(jobInfo, Sets.newHashSet(jobInfo.getArgs().split(",")), Optional.empty());
    }

    /**
     * Disables external storage by enabling internal storage, ie, nats.enabled=false.
     * <p>
     * Dataengine module deployments are not removed from any nodes.
     */
    void run(AsyncJobType jobInfo,
             Set<String> targetFilestoreNodes,
             Optional<Path> externalDataEngineDirForEnableRollback
    ) throws Exception {

        // A present directory means the call is undoing a failed enable. In that case the
        // pending-change check, both topology validations and this job's own rollback are all
        // skipped.
        boolean isRollbackForEnable = externalDataEngineDirForEnableRollback.isPresent();
        if( isRollbackForEnable ) {
            getLogger().info("rolling back a failed EnableExternalStorage operation. external data engine dir: {}",
                    externalDataEngineDirForEnableRollback.get());
        }

        // Read once, so the data-copy decision uses the server state from the start of the job.
        final boolean isServerInitialized = isServerInitialized();

        getLogger().info("server is " + (isServerInitialized ? "initialized" : "uninitialized"));

        // On rollback, data is copied from the external directory the enable used; otherwise it is
        // copied from the current data engine directory. The target is the parent of the internal
        // database directory, so the copy lands in the internal base directory.
        final Path source = externalDataEngineDirForEnableRollback.isPresent() ? externalDataEngineDirForEnableRollback.get() : getDataEngineDatabaseDir();
        final Path target = getInternalDataEngineDatabaseDir().getParent();

        getLogger().info("Source - network share data engine database directory: {}", source);
        getLogger().info("Target - internal data engine base directory: {}", target);

        // Runs only for an ordinary disable.
        if (!isRollbackForEnable) {
            m_stepRunner.runStep(jobInfo, DisableExternalStorageJobSteps.VerifyNoPendingChanges, ImmutableList.of(), () -> {
                m_verifyNoPendingConfigurationChanges.validateConfiguration();
                m_topologyService.validateNoPendingTopologyChanges();
            });
        }

        // This step sits outside the try, so a failure here propagates without rollback. Only
        // pending state has been touched at this point. The returned deployment lists the
        // requested filestore services.
        final TopologyDeployment filestoreDeployment = m_stepRunner.runStep(jobInfo, DisableExternalStorageJobSteps.VerifyTargetFilestoreNodes,
                ImmutableList.of(),
                () -> verifyTargetFilestoreNodesAndSetPendingConfigAndTopology(targetFilestoreNodes, isRollbackForEnable));
        try {
            m_stepRunner.runStep(jobInfo, DisableExternalStorageJobSteps.AddFilestores, ImmutableList.of(),
                    () -> addFilestores(filestoreDeployment, isRollbackForEnable));

            // Empty step that marks progress only. The internal-storage settings were merged into
            // pending configuration during the verify step, and runUpdateConfiguration below
            // applies them.
            m_stepRunner.runStep(jobInfo, DisableExternalStorageJobSteps.ConfigureForInternalStorage, ImmutableList.of(), () -> { });

            // Clears args so the comma-separated node list is not passed on to the reconfigure
            // job.
            jobInfo.setArgs(null);
            m_reconfigureJob.runUpdateConfiguration(jobInfo);

            // copy data
            final NodeIdentifier chosenFilestore = filestoreDeployment.filterByServiceName(ServiceConfiguration.FILESTORE.getServiceName())
                    .getNodeIdentifiers()
                    .stream()
                    .findAny()
                    .get();
            // chosenFilestore is any one node from the requested set. If that set is empty, get()
            // throws NoSuchElementException and the catch below rolls back.
            if (isServerInitialized) {
                final TopologyDeployment backupRestoreDeployment = getBackupRestoreDeployment(chosenFilestore);
                // The finally block stops the maintenance services even when the copy fails. The
                // exception still reaches the outer catch, which then rolls back.
                try {
                    enableMaintenanceServices(backupRestoreDeployment, jobInfo, DisableExternalStorageJobSteps.StartServices);
                    copyExistingData(chosenFilestore, source, target, jobInfo, DisableExternalStorageJobSteps.CopyExistingData);
                } finally {
                    disableMaintenanceServices(backupRestoreDeployment, jobInfo, DisableExternalStorageJobSteps.StopServices);
                }
            }
        } catch (Exception e) {
            // Only an ordinary disable rolls back. During rollback of an enable, the exception
            // propagates as is.
            if (!isRollbackForEnable) {
                // This same deployment object is handed to rollback and then used as the filter
                // for the service wait. Whatever rollback records in it therefore decides which
                // services are waited on.
                final TopologyDeployment externalFilestoreDeployment = new TopologyDeployment();
                m_stepRunner.runStep(jobInfo, DisableExternalStorageJobSteps.StartRollback, ImmutableList.of(),
                        () -> rollback(source, externalFilestoreDeployment));
                jobInfo.setArgs(null);
                m_reconfigureJob.runUpdateConfiguration(jobInfo);
                // Promotion runs after the reconfigure so that the restored external-storage
                // topology and configuration go live together.
                m_topologyService.promotePendingSetRequestedAndUpdateNodes();
                m_serviceStatusWatcher.getBuilder()
                    .withServiceFilter(externalFilestoreDeployment.getServicePredicate())
                    .waitForServices();
                m_stepRunner.runStep(jobInfo, DisableExternalStorageJobSteps.FinishRollback, ImmutableList.of(), () -> { });
            }
            // The original exception is rethrown even after a successful rollback, so the job
            // still ends as failed.
            throw e;
        }
    }

    /**
     * Builds one filestore entry per target node, with instance 0, the running environment's
     * version and requested state DISABLED. These entries are added to the pending topology, the
     * internal-storage configuration is staged, and the combined pending state is validated. The
     * deployment is returned so that later steps know which nodes received filestores.
     */
    @VisibleForTesting
    TopologyDeployment verifyTargetFilestoreNodesAndSetPendingConfigAndTopology(Set<String> targetFilestoreNodes,
            final boolean isRollbackForEnable) throws Exception {
        getLogger().info("user wants to add filestores on {}", targetFilestoreNodes);
        final TopologyDeployment deployment = new TopologyDeployment();
        for (final String node : targetFilestoreNodes) {
            deployment.addService(node, new ControllerRequestedService.Builder()
                    .withName(ServiceConfiguration.FILESTORE.getServiceName())
                    .withInstanceId(0)
                    .withVersion(m_serviceEnvironment.getVersion())
                    .withRequestedDeploymentState(ControllerRequestedService.ControllerRequestedServiceState.DISABLED)
                    .build());
        }
        // Only pending here. Nothing reaches the nodes until addFilestores promotes the topology.
        m_topologyService.addPendingServices(deployment);

        // Configure for internal storage
        setInternalStorageConfigurationToPending();

        // Validation runs after both the pending topology and the pending configuration are set,
        // so the validator sees the combined end state.
        if( !isRollbackForEnable) {
            // FAIL to disable nats if the user calls tsm topology external-services storage disable
            // AND RestrictsHyperConstraint
            try{
                m_topologyValidator.validateAndThrowIfError(m_topologyService.getPendingTopology(),
                        m_configurationService.getPendingConfiguration());
            } catch (Exception e) {
                getLogger().error("When running 'tsm topology external-services storage disable', you must pass the node(s) indicated by RestrictsHyperConstraint. " +
                        "Alternatively, you must remove dataengine from that node(s) prior to running this command.");
                throw e;
            }

        }
        return deployment;
    }

    /**
     * Removes the external filestore and, once it is empty, the "external" cluster node from the
     * pending topology. It then validates, promotes and pushes the new version to nodes, waits for
     * the filestore nodes to pick up their topology, and deletes any nodes that the promoted
     * version drops.
     */
    @VisibleForTesting
    void addFilestores(TopologyDeployment filestoreDeployment, final boolean isRollbackForEnable) throws Exception {
        // remove external filestore node option

        final TopologyDeployment currentDeployment =
                TopologyDeployment.enumerateServicesOnNodesIncludingExternal(m_serverNodeStore, m_topologyStore);
        final TopologyDeployment externalFilestoreDeployment = currentDeployment
                .filterByServiceName(ServiceConfiguration.FILESTORE.getServiceName())
                .filterByNode("external");

        // An empty result means no external filestore exists. That is expected when rolling back
        // an enable, so the warning is logged only for an ordinary disable.
        if (externalFilestoreDeployment.isEmpty()) {
            if (!isRollbackForEnable) {
                getLogger().warn("There is no external file store node! There should be one when NATS is enabled.");
            }
        } else {
            m_topologyService.removePendingServices(externalFilestoreDeployment);
        }

        final IConfigurationSettings pendingConfiguration = m_configurationService.getPendingConfiguration();
        VersionedTopology pendingTopology = m_topologyService.getPendingTopology();

        // Delete the fake "external" ClusterNode on promotePendingChanges if no services exist on it anymore
        final ClusterNode clusterNode = pendingTopology.getClusterNode("external");
        // The node is removed from the map of the pending topology object, then stored with
        // updatePendingTopology. The returned version replaces the local copy, so validation below
        // checks what was stored.
        if (clusterNode != null && clusterNode.getServices().isEmpty()) {
            pendingTopology.getClusterNodes().remove("external");
            pendingTopology =
                    m_topologyService.updatePendingTopology(pendingTopology, true)
                            .getVersionedTopology();
        }

        // FAIL to disable nats if the user calls tsm topology external-services storage disable
        // AND the node(s) indicated by RestrictsHyperConstraint
        if(!isRollbackForEnable) {
            // Second validation, now made after the external filestore has been removed from
            // pending.
            m_topologyValidator.validateAndThrowIfError(pendingTopology, pendingConfiguration);
        }

        // The version string returned by promotion drives both the node topology update and the
        // lookup of nodes to delete.
        final String version = m_topologyService.promotePendingChanges();
        m_deploymentHelper.updateNodeTopologyVersion(version);
        m_deploymentHelper.waitForUpdateTopologies(filestoreDeployment);

        final List<String> nodesToDelete = m_deploymentHelper.getNodesToDelete(version);
        if (!nodesToDelete.isEmpty()) {
            m_deploymentHelper.deleteNodesAndRemovePorts(nodesToDelete);
        }
    }

    @VisibleForTesting
    void setInternalStorageConfigurationToPending() throws Exception {
        // Both values come from the configuration already in effect. The existing filestore root
        // is written back unchanged, while the database and sos directories are pointed at the
        // internal data engine directory.
        final String currentFilestoreRoot = m_configuration.getProperty("filestore.root");
        final String internalDataEngineDir = m_configuration.getProperty("nats.internal.dataengine_dir");

        getLogger().info("Configuring for internal storage.");

        // ImmutableMap rejects null values, so if either getProperty call returns null this throws
        // NullPointerException before anything is merged.
        final Map<String, Object> configChanges = new ImmutableMap.Builder<String, Object>()
                // The existing filestore root is kept
                .put("filestore.root", currentFilestoreRoot)
                .put("dataengine.database_dir", internalDataEngineDir)
                .put("sos.provider.fileSystem.dir", internalDataEngineDir)
                .put("nats.enabled", false)
                .build();

        getLogger().info("Internal storage configuration: " + configChanges);

        // Merged into pending configuration only. The settings take effect when the reconfigure
        // job runs.
        m_configurationService.mergePendingConfiguration(configChanges);
    }

    /**
     * Undoes an ordinary disable by removing the filestores and staging external-storage
     * configuration. It receives the parent of the external database directory, which mirrors how
     * run uses a parent as the copy target.
     */
    private void rollback(Path externalDataEngineDir,
            TopologyDeployment externalFilestoreDeployment) throws Exception {
        getLogger().info("rollback: removing filestores");
        removeFilestores(externalFilestoreDeployment);
        getLogger().info("rollback: configuring for external storage");
        configureForExternalStorage(externalDataEngineDir.getParent());
    }
}
