/*
 * Runs an async job that asks the backup-restore service on this node, over a Thrift
 * binary-protocol connection, to create a directory structure under a base path on external
 * storage. The one-argument run takes the parent of the data engine database directory as that
 * base and runs only the creation step. The two-argument run first enables maintenance services
 * for a backup-restore deployment, then creates the structure, and disables those services again
 * in a finally block whatever happens. The step count given to the progress tracker drops by two
 * when the server is not initialized, leaving out the service start and stop steps.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.google.common.collect.ImmutableList;
import com.elverel.backuprestore.endpoint.BackupRestore;
import com.elverel.service.NodeIdentifier;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.util.IRunnableThatThrows;
import com.elverel.tabadmin.webapp.asyncjobs.steps.CreateDirectoryStructureForExternalStorageJobSteps;
import com.elverel.tabadmin.webapp.backup.BackupActionFactory;
import com.elverel.tabadmin.webapp.backup.FileStoreFactory;
import com.elverel.tabadmin.webapp.backuprestore.BackupRestoreHelper;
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
import java.time.Duration;
import java.util.List;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose collaborators all live in the external-storage base class and are reached
 * below through inherited fields such as m_stepRunner, m_thisNode and m_configuration.
 */
@Component
public class CreateDirectoryStructureForExternalStorageJob extends AbstractExternalStorageJob {

    CreateDirectoryStructureForExternalStorageJob(JobStepRunner stepRunner,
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
                                                  TopologyValidator topologyValidator) {
        // Hands all twenty-three dependencies to the base class unchanged and in the same order;
        // this class keeps no state of its own.
        super(stepRunner, timeoutService, verifyNoPendingConfigurationChanges, productKeyService, configuration,
                configurationService, clusterPropertiesService, topologyService, reconfigureJob, deploymentHelper,
                filestoreSupportService, topologyStore, serverNodeStore, serviceStatusWatcher, backupActionFactory,
                serverPortsService, nodeInfoService, nodeInfoProvider, fileStoreFactory, serviceEnvironment,
                serviceInstalls, configVersion, topologyValidator);
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        // Starts from every constant of the steps enum; if it held only the three constants used
        // in this class, an uninitialized server would report 3 - 2 = 1 step.
        int numSteps = CreateDirectoryStructureForExternalStorageJobSteps.values().length;
        if (!isServerInitialized()) {
            numSteps -= 2; // Don't try to start/stop services.
        }
        return numSteps;
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        // Creates the structure without starting any services; a database directory of /a/b/db
        // gives /a/b as the base path.
        m_stepRunner.runStep(jobInfo, CreateDirectoryStructureForExternalStorageJobSteps.CreateDirectoryStructure,
                             ImmutableList.of(),
                             (IRunnableThatThrows)() -> createDirectoryStructure(getDataEngineDatabaseDir().getParent()));
    }

    public void run(AsyncJobType jobInfo, Path externalStorageBasePath) throws Exception {
        // The deployment is resolved once so that the same one is passed to both the enable and
        // the disable call.
        TopologyDeployment backupRestoreDeployment = getBackupRestoreDeployment(new NodeIdentifier(m_thisNode));

        // To create the dir structure, need to bring up a few services.
        try {
            enableMaintenanceServices(backupRestoreDeployment, jobInfo,
                                      CreateDirectoryStructureForExternalStorageJobSteps.StartServices);
            m_stepRunner.runStep(jobInfo, CreateDirectoryStructureForExternalStorageJobSteps.CreateDirectoryStructure,
                                 ImmutableList.of(),
                                 (IRunnableThatThrows)() -> createDirectoryStructure(externalStorageBasePath));
        } finally {
            // Because this is in finally, the stop step runs even when the start or create step
            // throws; an exception thrown here would replace the one already in flight.
            disableMaintenanceServices(backupRestoreDeployment, jobInfo,
                                       CreateDirectoryStructureForExternalStorageJobSteps.StopServices);
        }
    }

    private void createDirectoryStructure(Path externalStorageBasePath) throws Exception {
        // Try-with-resources closes the transport after the request, whether it succeeds or fails.
        try (TTransport transport = BackupRestoreHelper.buildBackupRestoreTransport(m_serverPortsService,
                                                                                    m_nodeInfoService,
                                                                                    new NodeIdentifier(m_thisNode),
                                                                                    m_configuration)) {
            // The generated Thrift client is synchronous, so the step ends only when the remote
            // reply arrives or the transport fails.
            BackupRestore.Client backupRestoreClient = new BackupRestore.Client(new TBinaryProtocol(transport));
            // Only the string form of the path is sent; it is resolved on the service side.
            backupRestoreClient.createDirectoryStructureOnExternalStorage(externalStorageBasePath.toString());
        }
    }

    @Override
    public Duration getDefaultTimeout(String serializedJobArgs) {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    public String serializeInput(List<Object> args) throws Exception {
        return null;
    }
}
