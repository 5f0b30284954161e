/*
 * Runs the index-and-search server initialization as three reported steps: start what is needed,
 * call each instance's initialize action over the backup-restore Thrift endpoint of its node, then
 * put the services back. The instances come from the requested topology, filtered to the
 * index-and-search server service, and their node ids also choose which backup-restore services
 * get started. The start step returns a helper holding the original states, which the restore
 * step, run from a finally block, uses to restore them.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.backuprestore.endpoint.BackupRestore;
import com.elverel.service.NodeIdentifier;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.webapp.asyncjobs.steps.InitializeIndexAndSearchServerJobSteps;
import com.elverel.tabadmin.webapp.backuprestore.BackupRestoreHelper;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.StatefulTopologyHelper;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Initializes the index-and-search server: has the backup-restore service of each node that runs
 * an index-and-search server instance run that instance's initialize action (which sets up its
 * security configuration with the credentials in force). The instances and the backup-restore
 * services beside them are started for it where the topology has them stopped, and stopped again
 * afterwards.
 */
@Component
public class InitializeIndexAndSearchServerJob extends JobType {
    private static final String INDEXANDSEARCHSERVER = ServiceConfiguration.INDEXANDSEARCHSERVER.getServiceName();
    private static final String BACKUPRESTORE = ServiceConfiguration.BACKUPRESTORE.getServiceName();

    private final TopologyService m_topologyService;
    private final ServiceStatusWatcher m_statusWatcher;
    private final TimeoutService m_timeoutService;
    private final ServicePortsService m_portsService;
    private final NodeInfoService m_nodeInfoService;
    private final IConfiguration m_configuration;

    @Autowired
    public InitializeIndexAndSearchServerJob(JobStepRunner stepRunner, TopologyService topologyService,
                                             ServiceStatusWatcher statusWatcher, TimeoutService timeoutService,
                                             ServicePortsService portsService, NodeInfoService nodeInfoService,
                                             IConfiguration configuration) {
        super(stepRunner);
        m_topologyService = topologyService;
        m_statusWatcher = statusWatcher;
        m_timeoutService = timeoutService;
        m_portsService = portsService;
        m_nodeInfoService = nodeInfoService;
        m_configuration = configuration;
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        // Read from the requested topology rather than from running status, so instances that are
        // configured but stopped are still found.
        TopologyDeployment instances = TopologyDeployment
            .fromVersionedTopology(m_topologyService.getRequestedTopology().getClusterNodes())
            .filterByServiceName(INDEXANDSEARCHSERVER);
        // Holds each node with at least one instance; only the backup-restore services on these
        // nodes are started, since the initialize calls go to them.
        Set<String> nodes = instances.getNodes();
        // The predicate selects every index-and-search server instance, plus the backup-restore
        // service of any node in nodes. An empty result makes the restore step do nothing.
        Optional<StatefulTopologyHelper> started = m_stepRunner.runStep(jobInfo,
            InitializeIndexAndSearchServerJobSteps.StartServices, Collections.emptyList(),
            () -> StatefulTopologyHelper.enableServices(m_topologyService, m_statusWatcher, (nodeId, service) ->
                INDEXANDSEARCHSERVER.equals(service.getName())
                    || (BACKUPRESTORE.equals(service.getName()) && nodes.contains(nodeId))));
        // The try is entered only after the start step has returned, so a failure while starting
        // skips the restore step, while a failure during initialization still reaches it through
        // finally.
        try {
            m_stepRunner.runStep(jobInfo, InitializeIndexAndSearchServerJobSteps.InitializeIndexAndSearchServer,
                Collections.emptyList(), () -> {
                    // Instances are initialized one after another; the first failure ends the loop
                    // and fails the step, and later instances are left uninitialized.
                    for (Map.Entry<String, ControllerRequestedService> instance : instances.getEntries()) {
                        initialize(new NodeIdentifier(instance.getKey()), instance.getValue().getServiceIdentity().toString());
                    }
                });
        } finally {
            m_stepRunner.runStep(jobInfo, InitializeIndexAndSearchServerJobSteps.RestoreServicesState,
                Collections.emptyList(), () -> {
                    if (started.isPresent()) {
                        started.get().restoreOriginalState();
                    }
                });
        }
    }

    /**
     * Opens a transport to the backup-restore service on the given node and sends the instance's
     * identity string to name the instance. try-with-resources closes the transport whether the
     * call returns or throws.
     */
    private void initialize(NodeIdentifier node, String serviceIdentity) throws Exception {
        getLogger().info("Initializing {} on node {}.", serviceIdentity, node.getId());
        try (TTransport transport = BackupRestoreHelper.buildBackupRestoreTransport(m_portsService, m_nodeInfoService,
                node, m_configuration)) {
            new BackupRestore.Client(new TBinaryProtocol(transport)).runIndexAndSearchServerInitialization(serviceIdentity);
        }
    }

    /**
     * This job takes no arguments: returning null overrides JobType's default, which throws
     * UnsupportedOperationException.
     */
    @Override
    public String serializeInput(List<Object> args) throws Exception {
        return null;
    }

    @Override
    public String getType() {
        return JobDefinitions.InitializeIndexAndSearchServerJob.toString();
    }

    /**
     * Counts the step constants, so each constant should be reported by exactly one runStep call
     * in run.
     */
    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        return InitializeIndexAndSearchServerJobSteps.values().length;
    }

    /**
     * Uses the service configuration timeout rather than JobType's one-hour default, whatever the
     * arguments.
     */
    @Override
    public Duration getDefaultTimeout(String serializedJobArgs) {
        return m_timeoutService.getServiceConfigurationTimeout();
    }
}
