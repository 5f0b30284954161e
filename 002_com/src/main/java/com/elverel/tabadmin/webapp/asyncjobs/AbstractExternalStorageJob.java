/*
 * Gives the external-storage jobs shared helpers over a set of injected services, and passes the
 * step runner to the superclass. Directory helpers derive the data engine paths from configuration
 * properties. Topology helpers read the requested topology to find file store and backup-restore
 * nodes, and rewrite the pending topology. Step helpers run work through the step runner: they
 * start or stop services and wait for them, or copy data engine data through a Thrift
 * backup-restore client. configureForExternalStorage stages the matching configuration keys in the
 * pending configuration.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.service.NodeIdentifier;
import com.elverel.service.NodeInfoProvider;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.backuprestore.endpoint.BackupRestore;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.steps.IJobStep;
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
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * What the jobs that move the data engine and file store to and from external storage share. With
 * external storage (nats.enabled) the file store is one instance on the external pseudo-node and
 * the data engine databases lie below the external storage base; with internal storage the file
 * store runs on cluster nodes and the databases lie in the internal data engine directory
 * (remembered as nats.internal.dataengine_dir).
 */
public abstract class AbstractExternalStorageJob extends JobType {
    /**
     * configureForExternalStorage sets this key to the boolean true.
     */
    static final String NATS_ENABLED = "nats.enabled";
    static final String DATAENGINE_DATABASE_DIR = "dataengine.database_dir";
    /**
     * configureForExternalStorage stores the internal directory here, so it can still be found
     * after dataengine.database_dir points at external storage.
     */
    static final String INTERNAL_DATAENGINE_DIR = "nats.internal.dataengine_dir";
    /**
     * configureForExternalStorage points this key at the same directory as
     * dataengine.database_dir.
     */
    static final String SOS_FILESYSTEM_DIR = "sos.provider.fileSystem.dir";

    /**
     * The constructor stores each collaborator as given, and subclasses use the fields directly.
     */
    protected final TimeoutService m_timeoutService;
    protected final VerifyNoPendingConfigurationChanges m_verifyNoPendingConfigurationChanges;
    protected final ProductKeyService m_productKeyService;
    protected final IConfiguration m_configuration;
    protected final ConfigurationService m_configurationService;
    protected final ClusterPropertiesService m_clusterPropertiesService;
    protected final TopologyService m_topologyService;
    protected final ReconfigureJob m_reconfigureJob;
    protected final DeploymentHelper m_deploymentHelper;
    protected final FilestoreSupportService m_filestoreSupportService;
    protected final TopologyStore m_topologyStore;
    protected final ServerNodeStore m_serverNodeStore;
    protected final ServiceStatusWatcher m_serviceStatusWatcher;
    protected final BackupActionFactory m_backupActionFactory;
    protected final ServicePortsService m_serverPortsService;
    protected final NodeInfoService m_nodeInfoService;
    protected final NodeInfoProvider m_nodeInfoProvider;
    protected final FileStoreFactory m_fileStoreFactory;
    protected final ServiceEnvironment m_serviceEnvironment;
    protected final RestoreServiceInstalls m_serviceInstalls;
    protected final ConfigurationVersionHelper m_configVersion;
    protected final TopologyValidator m_topologyValidator;
    /** The node id of the node this controller runs on. */
    protected final String m_thisNode;

    protected AbstractExternalStorageJob(JobStepRunner stepRunner, TimeoutService timeoutService,
                                         VerifyNoPendingConfigurationChanges verifyNoPendingConfigurationChanges,
                                         ProductKeyService productKeyService, IConfiguration configuration,
                                         ConfigurationService configurationService,
                                         ClusterPropertiesService clusterPropertiesService, TopologyService topologyService,
                                         ReconfigureJob reconfigureJob, DeploymentHelper deploymentHelper,
                                         FilestoreSupportService filestoreSupportService, TopologyStore topologyStore,
                                         ServerNodeStore serverNodeStore, ServiceStatusWatcher serviceStatusWatcher,
                                         BackupActionFactory backupActionFactory, ServicePortsService serverPortsService,
                                         NodeInfoService nodeInfoService, NodeInfoProvider nodeInfoProvider,
                                         FileStoreFactory fileStoreFactory, ServiceEnvironment serviceEnvironment,
                                         RestoreServiceInstalls serviceInstalls, ConfigurationVersionHelper configVersion,
                                         TopologyValidator topologyValidator) {
        super(stepRunner);
        m_timeoutService = timeoutService;
        m_verifyNoPendingConfigurationChanges = verifyNoPendingConfigurationChanges;
        m_productKeyService = productKeyService;
        m_configuration = configuration;
        m_configurationService = configurationService;
        m_clusterPropertiesService = clusterPropertiesService;
        m_topologyService = topologyService;
        m_reconfigureJob = reconfigureJob;
        m_deploymentHelper = deploymentHelper;
        m_filestoreSupportService = filestoreSupportService;
        m_topologyStore = topologyStore;
        m_serverNodeStore = serverNodeStore;
        m_serviceStatusWatcher = serviceStatusWatcher;
        m_backupActionFactory = backupActionFactory;
        m_serverPortsService = serverPortsService;
        m_nodeInfoService = nodeInfoService;
        m_nodeInfoProvider = nodeInfoProvider;
        m_fileStoreFactory = fileStoreFactory;
        m_serviceEnvironment = serviceEnvironment;
        m_serviceInstalls = serviceInstalls;
        m_configVersion = configVersion;
        m_topologyValidator = topologyValidator;
        // A null provider leaves m_thisNode null instead of failing the constructor.
        m_thisNode = nodeInfoProvider == null ? null : nodeInfoProvider.getUniqueNodeIdentifier();
    }

    /** Whether the server has been set up; an uninitialized server has no data to move. */
    boolean isServerInitialized() {
        // Any exception, checked or not, is wrapped in an IllegalStateException, so callers need
        // not declare it.
        try {
            return m_clusterPropertiesService.isServerInitialized();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the cluster properties", e);
        }
    }

    /** The directory the data engine databases are in now. */
    Path getDataEngineDatabaseDir() {
        // Throws IllegalStateException when the property is missing or blank.
        return Paths.get(requiredProperty(DATAENGINE_DATABASE_DIR));
    }

    /** The data engine directory of internal storage (the current one while storage is internal). */
    Path getInternalDataEngineDatabaseDir() {
        // The remembered internal directory wins. While it is unset or blank, the current
        // directory is taken. For example, dataengine.database_dir=/data/dataengine with no
        // remembered value gives /data/dataengine. That fallback holds only while storage is still
        // internal.
        String internal = m_configuration.getProperty(INTERNAL_DATAENGINE_DIR);
        return internal == null || internal.trim().isEmpty() ? getDataEngineDatabaseDir() : Paths.get(internal);
    }

    /** The data engine directory below an external storage base: named as the internal one. */
    Path getExternalDataEngineDir(Path externalStorageBasePath) {
        // Only the last name of the internal directory is kept. For example, base /mnt/ext with
        // internal /data/dataengine gives /mnt/ext/dataengine.
        return externalStorageBasePath.resolve(getInternalDataEngineDatabaseDir().getFileName());
    }

    /** The external storage base of a data engine directory on it. */
    Path getExternalStorageBasePath(Path externalDataEngineDir) {
        // This is the inverse of getExternalDataEngineDir: /mnt/ext/dataengine gives /mnt/ext. It
        // holds because that directory is always exactly one level below the base.
        return externalDataEngineDir.getParent();
    }

    private String requiredProperty(String key) {
        String value = m_configuration.getProperty(key);
        // A whitespace-only value counts as missing, but a value that passes is returned
        // untrimmed.
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalStateException(key + " is not configured");
        }
        return value;
    }

    /** The nodes the requested topology runs a file store on (the external pseudo-node left out). */
    Set<NodeIdentifier> getNodesWithFilestores() throws Exception {
        // A LinkedHashSet keeps the topology's node order and drops duplicate nodes.
        return TopologyDeployment.fromVersionedTopology(m_topologyService.getRequestedTopology().getClusterNodes())
            .filterByServiceName(ServiceConfiguration.FILESTORE.getServiceName())
            .getNodeIdentifiers().stream()
            .filter(node -> !NodeIdentifier.isExternalNode(node.getId()))
            .collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    /** The backup-restore instances of the node, which move data for the job. */
    TopologyDeployment getBackupRestoreDeployment(NodeIdentifier node) throws Exception {
        // Reads the requested topology, not the pending one, so services staged but not yet
        // deployed are not included.
        return TopologyDeployment.fromVersionedTopology(m_topologyService.getRequestedTopology().getClusterNodes())
            .filterByNode(node.getId())
            .filterByServiceName(ServiceConfiguration.BACKUPRESTORE.getServiceName());
    }

    /** Starts the deployment's services, as a step of the job, and waits for them. */
    void enableMaintenanceServices(TopologyDeployment deployment, AsyncJobType jobInfo, IJobStep step) throws Exception {
        // An empty deployment still runs the step, but it touches no service and waits for
        // nothing.
        m_stepRunner.runStep(jobInfo, step, Collections.emptyList(), () -> {
            if (deployment.isEmpty()) {
                return;
            }
            BiPredicate<String, ServiceIdentity> filter = deployment.getServicePredicate();
            // The same filter selects the instances to enable and then the ones the status watcher
            // waits for, so the wait covers only this deployment.
            m_topologyService.enableServiceInstances(filter);
            m_serviceStatusWatcher.getBuilder().withServiceFilter(filter).waitForServices();
        });
    }

    /** Stops the deployment's services again, as a step of the job, and waits for them. */
    void disableMaintenanceServices(TopologyDeployment deployment, AsyncJobType jobInfo, IJobStep step) throws Exception {
        // Mirrors enableMaintenanceServices, disabling instead of enabling the filtered instances.
        m_stepRunner.runStep(jobInfo, step, Collections.emptyList(), () -> {
            if (deployment.isEmpty()) {
                return;
            }
            BiPredicate<String, ServiceIdentity> filter = deployment.getServicePredicate();
            m_topologyService.disableServiceInstances(filter);
            m_serviceStatusWatcher.getBuilder().withServiceFilter(filter).waitForServices();
        });
    }

    /**
     * Copies the data engine data from source to target, as a step of the job, through the
     * backup-restore service of the file store node.
     */
    void copyExistingData(NodeIdentifier filestoreNode, Path source, Path target, AsyncJobType jobInfo, IJobStep step)
        throws Exception {
        m_stepRunner.runStep(jobInfo, step, Collections.emptyList(), () -> {
            // The file store identity is that of the first file store service on the node in the
            // requested topology. When the node is absent or has no file store, null is passed to
            // the copy call.
            ClusterNode node = m_topologyService.getRequestedTopology().getClusterNode(filestoreNode.getId());
            Optional<String> filestore = node == null ? Optional.empty() : node.getServices().stream()
                .filter(service -> ServiceConfiguration.FILESTORE.getServiceName().equals(service.getName()))
                .map(service -> service.getServiceIdentity().toString())
                .findFirst();
            // Try-with-resources closes the transport after the call, whether it succeeds or
            // throws.
            try (TTransport transport = BackupRestoreHelper.buildBackupRestoreTransport(m_serverPortsService,
                    m_nodeInfoService, filestoreNode, m_configuration)) {
                BackupRestore.Client client = new BackupRestore.Client(new TBinaryProtocol(transport));
                getLogger().info("Copying the data engine data from {} to {} on {}.", source, target, filestoreNode);
                // A false reply from the remote copy becomes an IllegalStateException, which fails
                // the step.
                if (!client.copyDataEngineData(source.toString(), target.toString(), filestore.orElse(null))) {
                    throw new IllegalStateException("Copying the data engine data from " + source + " to " + target + " failed");
                }
            }
        });
    }

    /**
     * Takes the file stores of the cluster nodes out of the pending topology and puts one on the
     * external pseudo-node, which the deployment is given.
     */
    void removeFilestores(TopologyDeployment externalFilestoreDeployment) throws Exception {
        // Works on the pending topology, so the change is only staged. It selects every file store
        // that is not on the external pseudo-node.
        TopologyDeployment internal = TopologyDeployment.fromVersionedTopology(m_topologyService.getPendingTopology().getClusterNodes())
            .filter((nodeId, service) -> !NodeIdentifier.isExternalNode(nodeId)
                && ServiceConfiguration.FILESTORE.getServiceName().equals(service.getName()));
        // The removal call is skipped when no cluster node has a file store.
        if (!internal.isEmpty()) {
            m_topologyService.removePendingServices(internal);
        }
        // The caller's deployment object is changed in place: it gains an enabled file store,
        // instance 0, at this controller's version, and is then staged as pending.
        externalFilestoreDeployment.addService(NodeIdentifier.EXTERNAL_NODE_ID, new ControllerRequestedService.Builder()
            .withName(ServiceConfiguration.FILESTORE.getServiceName())
            .withInstanceId(0)
            .withVersion(m_serviceEnvironment.getVersion())
            .withRequestedDeploymentState(ControllerRequestedService.ControllerRequestedServiceState.ENABLED)
            .build());
        m_topologyService.addPendingServices(externalFilestoreDeployment);
    }

    /** Points the pending configuration at external storage below the base. */
    void configureForExternalStorage(Path externalStorageBasePath) throws Exception {
        // The external path is built before any key changes, from the configuration as it stands
        // now.
        String externalDataEngineDir = getExternalDataEngineDir(externalStorageBasePath).toString();
        Map<String, Object> changes = new LinkedHashMap<>();
        // The internal directory is read before dataengine.database_dir is overwritten. If no
        // internal directory was remembered yet, the current, still internal, directory is
        // recorded. For example, /data/dataengine is stored, and then both data keys become
        // /mnt/ext/dataengine.
        changes.put(INTERNAL_DATAENGINE_DIR, getInternalDataEngineDatabaseDir().toString());
        changes.put(DATAENGINE_DATABASE_DIR, externalDataEngineDir);
        changes.put(SOS_FILESYSTEM_DIR, externalDataEngineDir);
        // This stores the boolean true, not the string "true".
        changes.put(NATS_ENABLED, true);
        getLogger().info("External storage configuration: " + changes);
        // Only the pending configuration is merged here, and the running configuration stays as it
        // is.
        m_configurationService.mergePendingConfiguration(changes);
    }
}
