/*
 * Moves the server's data directory onto external storage. run() first checks the NATS feature
 * flag and the license, then verifies there are no pending changes. On an initialized server it
 * also builds the external directory layout, gathers filestore data onto one active node, copies
 * it out while maintenance services run, and removes the filestores. It then writes the
 * external-storage configuration, reconfigures, promotes the pending topology and waits for
 * services. A failure in the inner try rolls back by stopping the server and running the disable
 * job with the original filestore nodes, and the enable-pending flag stays set for the whole run.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.exceptions.InsufficientLicenseException;
import com.elverel.service.NodeIdentifier;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.external.services.ExternalStorageConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.steps.EnableExternalStorageJobSteps;
import com.elverel.tabadmin.webapp.backup.BackupActionFactory;
import com.elverel.tabadmin.webapp.backup.FileStoreFactory;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.config.ConfigurationVersionHelper;
import com.elverel.tabadmin.webapp.deployment.DeploymentHelper;
import com.elverel.tabadmin.webapp.filestore.FilestoreSupportService;
import com.elverel.tabadmin.webapp.filestore.FilestoreValidationService;
import com.elverel.tabadmin.webapp.impl.ClusterPropertiesService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ProductKeyService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.StatefulTopologyHelper;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.init.VerifyNoPendingConfigurationChanges;
import com.elverel.tabadmin.webapp.restore.RestoreServiceInstalls;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.topology.validation.TopologyValidator;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The new "data directory" is pointed to external storage;
 * redundant filestore(s) are decommissioned.
 */
@Component
public class EnableExternalStorageJob extends AbstractExternalStorageJob
{
  /**
   * Sub-job that builds the directory layout under the external base path, run only on an
   * initialized server; getTotalSteps adds its step count only in that case.
   */
  private final CreateDirectoryStructureForExternalStorageJob m_createDirectoryStructureJob;
  /**
   * Used only during rollback, where it receives the ids of the original filestore nodes and the
   * external data-engine directory.
   */
  private final DisableExternalStorageJob m_disableExternalStorageJob;
  /**
   * Runs at the start of rollback, before the disable job.
   */
  private final StopServerJob m_stopServerJob;
  /**
   * Holds the enable-pending flag, which run() raises before any check and lowers in its outer
   * finally, on success or failure.
   */
  private final ExternalStorageConfiguration m_externalStorageConfiguration;

	/**
	 * Passes the shared job dependencies to the base class and keeps the four extra collaborators
	 * that only this job uses.
	 */
	@Autowired
	public EnableExternalStorageJob(JobStepRunner stepRunner, TimeoutService timeoutService, VerifyNoPendingConfigurationChanges verifyNoPendingConfigurationChanges,
      ProductKeyService productKeyService, IConfiguration configuration, ConfigurationService configurationService, ClusterPropertiesService clusterPropertiesService,
      TopologyService topologyService, ReconfigureJob reconfigureJob, DeploymentHelper deploymentHelper,
      FilestoreSupportService filestoreSupportService, TopologyStore topologyStore, ServerNodeStore serverNodeStore,
      ServiceStatusWatcher serviceStatusWatcher, BackupActionFactory backupActionFactory,
      ServicePortsService serverPortsService, NodeInfoService nodeInfoService, NodeInfoProvider nodeInfoProvider, FileStoreFactory fileStoreFactory,
      ServiceEnvironment serviceEnvironment, RestoreServiceInstalls serviceInstalls, ConfigurationVersionHelper configVersion,
      TopologyValidator topologyValidator, CreateDirectoryStructureForExternalStorageJob createDirectoryStructureForExternalStorageJob,
      DisableExternalStorageJob disableExternalStorageJob, StopServerJob stopServerJob, ExternalStorageConfiguration externalStorageConfiguration)
	{
		super(stepRunner, timeoutService, verifyNoPendingConfigurationChanges, productKeyService, configuration, configurationService, clusterPropertiesService,
		    topologyService, reconfigureJob, deploymentHelper, filestoreSupportService, topologyStore, serverNodeStore, serviceStatusWatcher, backupActionFactory,
		    serverPortsService, nodeInfoService, nodeInfoProvider, fileStoreFactory, serviceEnvironment, serviceInstalls, configVersion, topologyValidator);
		m_createDirectoryStructureJob = createDirectoryStructureForExternalStorageJob;
    m_disableExternalStorageJob = disableExternalStorageJob;
    m_stopServerJob = stopServerJob;
		m_externalStorageConfiguration = externalStorageConfiguration;
	}

	@Override
	public String getType() {
		return JobDefinitions.EnableExternalStorageJob.toString();
	}

	/**
	 * Calculates the total number of steps for the job.
	 * @param jobInfo the job info
	 * @return integer. the total number of steps
	 */
	@Override
	public int getTotalSteps(AsyncJobType jobInfo) {
    // -2 leaves out the two rollback steps, which only run on failure
	  int enableJobStepsNoRollback = EnableExternalStorageJobSteps.values().length - 2;
    // An initialized server adds the directory sub-job and the full reconfigure count. Example:
    // with 10 enum values, 8 enable steps plus both sub-job counts.
    if (isServerInitialized()) {
      return enableJobStepsNoRollback + m_createDirectoryStructureJob.getTotalSteps(jobInfo)
			    + m_reconfigureJob.getTotalSteps(false);
    }
		// On an uninitialized server run() skips five step values (DecommissionFilestores,
		// StartServices, CopyExistingData, StopServices, RemoveFilestores), so five is subtracted;
		// with 10 enum values and a reconfigure count of 7, the total is 8 + 7 - 5 = 10.
		return enableJobStepsNoRollback + m_reconfigureJob.getTotalSteps(false) - 5;
	}

	/**
	 * Run the enable external storage job
	 * - verify no pending changes
	 */
	@Override
	public void run(final AsyncJobType jobInfo) throws Exception
	{
	  // Set before the feature and license checks, so the flag is also up while they run; the
	  // matching finally clears it however run() exits.
	  m_externalStorageConfiguration.setEnablePending(true);
	  try {
	    // These checks throw before any step or sub-job runs, and they sit outside the inner try,
	    // so no rollback is attempted.
	    if (!Boolean.parseBoolean(m_configuration.getProperty("features.NATS"))) {
	      throw new FeatureNotEnabledException("The NATS feature flag must be enabled to use external storage.");
	    }
      if (!m_productKeyService.isLicensedForITManagementBundle()) {
        throw new InsufficientLicenseException(CommonErrorCode.UNLICENSED_SERVER, "The server is not licensed for the Server Management Add-on, which includes support for external storage.");
      }
	    // Read once so the log line and both branches below agree; getTotalSteps reads it
	    // separately.
	    boolean isServerInitialized = isServerInitialized();
	    getLogger().info("server is " + (isServerInitialized ? "initialized" : "uninitialized"));
	    final Path dataEngineDatabasePath = getDataEngineDatabaseDir();
	    // The base path is taken from the raw args string now, because the args are set to null
	    // later, before reconfiguring.
	    final Path externalStorageBasePath = getExternalStorageBasePath(Paths.get(jobInfo.getArgs()));

	    // verify no pending changes
	    m_stepRunner.runStep(jobInfo, EnableExternalStorageJobSteps.VerifyNoPendingChanges, ImmutableList.of(), () -> {
	      m_verifyNoPendingConfigurationChanges.validateConfiguration();
	      m_topologyService.validateNoPendingTopologyChanges();
	    });

	    // The directory structure is created only for an initialized server and before any
	    // filestore is touched; a failure here is outside the inner try and does not trigger
	    // rollback.
	    if (isServerInitialized) {
        m_createDirectoryStructureJob.run(jobInfo, externalStorageBasePath);
	    }

      // Captured before the inner try so rollback receives the full original node set;
      // decommisionFilestores works on its own copy.
      Set<NodeIdentifier> filestoreInstances = getNodesWithFilestores();
	    try {
	      // Starts empty; it is handed to removeFilestores on the initialized path, and its
	      // service predicate later limits which services are waited on.
	      TopologyDeployment externalFilestoreDeployment = new TopologyDeployment();
	      if (isServerInitialized) {
  	      // The returned node holds the gathered data and is the source for both the
  	      // backup/restore deployment and the copy.
  	      NodeIdentifier chosenFilestore = m_stepRunner.runStep(jobInfo, EnableExternalStorageJobSteps.DecommissionFilestores, ImmutableList.of(), () -> decommisionFilestores(filestoreInstances));
  	      TopologyDeployment backupRestoreDeployment = getBackupRestoreDeployment(chosenFilestore);
  	      try {
            // If the copy fails, the inner finally still stops the maintenance services before the
            // exception reaches the catch and rollback.
            enableMaintenanceServices(backupRestoreDeployment, jobInfo, EnableExternalStorageJobSteps.StartServices);
            copyExistingData(chosenFilestore, dataEngineDatabasePath, externalStorageBasePath, jobInfo, EnableExternalStorageJobSteps.CopyExistingData);
  	      }
  	      finally {
  	        disableMaintenanceServices(backupRestoreDeployment, jobInfo, EnableExternalStorageJobSteps.StopServices);
  	      }
  	      m_stepRunner.runStep(jobInfo, EnableExternalStorageJobSteps.RemoveFilestores, ImmutableList.of(), () -> removeFilestores(externalFilestoreDeployment));
	      }

	      // Runs for both initialized and uninitialized servers.
	      m_stepRunner.runStep(jobInfo, EnableExternalStorageJobSteps.ConfigureForExternalStorage, ImmutableList.of(), () -> configureForExternalStorage(externalStorageBasePath));
	      // Cleared so the reconfigure job, which receives the same jobInfo, does not see the
	      // storage path args.
	      jobInfo.setArgs(null);
	      m_reconfigureJob.runUpdateConfiguration(jobInfo);
	      m_topologyService.promotePendingSetRequestedAndUpdateNodes();

	      // Verify/wait for the services to come up
	      m_serviceStatusWatcher.getBuilder()
	        .withServiceFilter(externalFilestoreDeployment.getServicePredicate())
	        .waitForServices();
      } catch (Exception e) {
        // StartRollback and FinishRollback are marker steps with empty bodies that bracket
        // rollback in the progress count; getTotalSteps leaves both out.
        m_stepRunner.runStep(jobInfo, EnableExternalStorageJobSteps.StartRollback, ImmutableList.of(), () -> { });

        rollback(jobInfo, filestoreInstances, externalStorageBasePath);

        m_stepRunner.runStep(jobInfo, EnableExternalStorageJobSteps.FinishRollback, ImmutableList.of(), () -> { });

        // The original exception is rethrown after rollback, so the job is still reported as
        // failed.
        throw e;
      }
	  }
	  finally {
	    m_externalStorageConfiguration.setEnablePending(false);
	  }
	}

	/**
	 * Gathers data onto one started filestore. It picks any node whose state is in
	 * ACTIVE_FILESTORE, prepares every other input node for decommissioning, decommissions them,
	 * restores the filestore state and returns the chosen node. It works on a copy, so the
	 * caller's set stays whole for rollback. If no node is active it throws, and if the chosen
	 * node is not in the input set, nothing is removed for it.
	 */
	@VisibleForTesting
	NodeIdentifier decommisionFilestores(Set<NodeIdentifier> filestoreNodes) throws Exception {
	  Set<NodeIdentifier> filestoreInstances = new HashSet<>(filestoreNodes);

    // The return value of this first call is discarded; only the state from the second call below
    // is passed to disableFilestore.
    m_filestoreSupportService.enableFilestore();

    Optional<NodeIdentifier> chosenFilestore = m_filestoreSupportService.getCurrentlyStartedFilestoreNodes().entrySet().stream()
        .filter(entry -> FilestoreValidationService.ACTIVE_FILESTORE.contains(entry.getValue()))
        .map(entry -> new NodeIdentifier(entry.getKey()))
        .findAny();

    if (chosenFilestore.isPresent()) {
      getLogger().info("collecting data onto filestore on {}", chosenFilestore.get().getId());
      filestoreInstances.remove(chosenFilestore.get());

      // Keep the filestore enabled while the other filestore hosts are decommissioned, then restore its previous state.
      Optional<StatefulTopologyHelper> states = m_filestoreSupportService.enableFilestore();
      // Every host is prepared before any host is decommissioned, which is why the two loops are
      // separate.
      for (NodeIdentifier nodeId : filestoreInstances) {
        m_filestoreSupportService.prepareHostForDecommissioning(nodeId);
      }
      for (NodeIdentifier nodeId : filestoreInstances) {
        m_filestoreSupportService.decommissionHost(nodeId);
      }
      m_filestoreSupportService.disableFilestore(states);
      return chosenFilestore.get();
    }
    else {
      throw new RuntimeException("No nodes have an active filestore. Cannot consolidate data onto one node.");
    }
	}

	/**
	 * Clears the args, stops the server, then runs the disable job with the ids of the original
	 * filestore nodes and the external data-engine directory derived from the base path.
	 */
	@VisibleForTesting
  void rollback(AsyncJobType job, Set<NodeIdentifier> filestoreNodes, Path externalStorageBasePath) throws Exception {
    job.setArgs(null);
	  m_stopServerJob.run(job);
    Set<String> args = filestoreNodes.stream().map(NodeIdentifier::getId).collect(Collectors.toSet());
    m_disableExternalStorageJob.run(job, args, Optional.of(getExternalDataEngineDir(externalStorageBasePath)));
  }
}
