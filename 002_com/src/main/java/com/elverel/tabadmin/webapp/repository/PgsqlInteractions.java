/*
 * Lets a job work on the repository through the database maintenance services.
 * startDbMaintenanceService runs as a job step. It records the live nodes whose maintenance
 * service the requested topology does not have running, enables only those instances and waits for
 * them. getMasterDbMaintenanceServiceClient resolves the active repository's node, that node's
 * pgsql instance, the maintenance service port and the node address, and opens a client there.
 * close runs a second step that disables and waits for exactly the recorded instances.
 * m_startedOnNodes is the state shared between start and close, so services that were already
 * running are never stopped here.
 */
package com.elverel.tabadmin.webapp.repository;

import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.JobStepRunner;
import com.elverel.tabadmin.webapp.asyncjobs.steps.IJobStep;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.postgres.PostgresTopologyHelper;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Work of a job on the repository through the database maintenance services: starts them (as
 * steps of the job), connects to the one beside the active repository, and stops again those it
 * started when closed.
 */
public class PgsqlInteractions implements AutoCloseable {
    private static final Logger s_logger = LoggerFactory.getLogger(PgsqlInteractions.class);

    /** The steps this adds to a job. */
    public enum StepId implements IJobStep {
        /**
         * Step ids reported to the step runner: the first is run by startDbMaintenanceService, the
         * second by close.
         */
        StartDbMaintenanceService,
        StopDbMaintenanceService
    }

    private final AsyncJobType m_jobInfo;
    private final JobStepRunner m_stepRunner;
    private final PostgresTopologyHelper m_postgresTopologyHelper;
    private final TopologyStore m_topologyStore;
    private final ServerNodeStore m_serverNodeStore;
    private final ServicePortsService m_servicePortsService;
    private final NodeInfoService m_nodeInfoService;
    private final TopologyService m_topologyService;
    private final ServiceStatusWatcher m_statusWatcher;
    private final TimeoutService m_timeoutService;
    /**
     * Node ids whose maintenance service this instance enabled; filled by the start step, read by
     * both filters, cleared by close. A node is added once per matching service, so it can appear
     * twice, but the filters only use contains.
     */
    private final List<String> m_startedOnNodes = new ArrayList<>();

    public PgsqlInteractions(AsyncJobType jobInfo, JobStepRunner stepRunner, PostgresTopologyHelper postgresTopologyHelper,
                             TopologyStore topologyStore, ServerNodeStore serverNodeStore,
                             ServicePortsService servicePortsService, NodeInfoService nodeInfoService,
                             TopologyService topologyService, ServiceStatusWatcher statusWatcher,
                             TimeoutService timeoutService) {
        m_jobInfo = jobInfo;
        m_stepRunner = stepRunner;
        m_postgresTopologyHelper = postgresTopologyHelper;
        m_topologyStore = topologyStore;
        m_serverNodeStore = serverNodeStore;
        m_servicePortsService = servicePortsService;
        m_nodeInfoService = nodeInfoService;
        m_topologyService = topologyService;
        m_statusWatcher = statusWatcher;
        m_timeoutService = timeoutService;
    }

    /**
     * Compares the identity's base name, not the full identity, so every instance of the
     * maintenance service on a node matches.
     */
    private static boolean isDbMaintenance(ServiceIdentity identity) {
        return ServiceConfiguration.DATABASEMAINTENANCE.getServiceName().equals(identity.getBaseName());
    }

    /** Starts the database maintenance services that are not running yet, and waits for them. */
    public void startDbMaintenanceService() throws Exception {
        // The whole scan, enable and wait run inside the job's StartDbMaintenanceService step,
        // with an empty argument list.
        m_stepRunner.runStep(m_jobInfo, StepId.StartDbMaintenanceService, Collections.emptyList(), () -> {
            Map<String, ClusterNode> nodes = m_topologyService.getRequestedTopology().getUnversionedClusterNodes();
            for (Map.Entry<String, ClusterNode> node : nodes.entrySet()) {
                // Null entries and removed nodes are skipped; nothing is started on them.
                if (node.getValue() == null || node.getValue().isRemoved()) {
                    continue;
                }
                for (ControllerRequestedService service : node.getValue().getServices()) {
                    // Only services the topology does not request running are recorded; ones
                    // already running are left alone, so close will not stop them.
                    if (isDbMaintenance(service.getServiceIdentity())
                            && !service.getRequestedDeploymentState().shouldProcessBeRunning()) {
                        m_startedOnNodes.add(node.getKey());
                    }
                }
            }
            // Nothing to start: no enable and no wait, and close will then skip its step entirely.
            if (m_startedOnNodes.isEmpty()) {
                return;
            }
            // Limits both the enable and the wait to recorded nodes and maintenance services;
            // close builds the same filter.
            BiPredicate<String, ServiceIdentity> filter = (nodeId, identity) ->
                m_startedOnNodes.contains(nodeId) && isDbMaintenance(identity);
            m_topologyService.enableServiceInstances(filter);
            // Waits, through the status watcher, on exactly the instances just enabled before the
            // step ends.
            m_statusWatcher.getBuilder().withServiceFilter(filter).waitForServices();
        });
    }

    /** A connection to the database maintenance service beside the active repository. */
    public DbMaintenanceConnectionInfo getMasterDbMaintenanceServiceClient() throws Exception {
        String masterNodeId = m_postgresTopologyHelper.getMasterNodeId();
        // The master node must also host a pgsql instance in the requested topology, or there is
        // no identity to hand the maintenance calls.
        ServiceIdentity pgsql = m_postgresTopologyHelper.getPgsqlIdentity(masterNodeId)
            .orElseThrow(() -> new IllegalStateException("No repository on node " + masterNodeId));
        int port = m_servicePortsService.getPort(masterNodeId, ServiceConfiguration.DATABASEMAINTENANCE.getServiceName(), 0);
        // A negative port means none is known for the node; any other value is used as is.
        if (port < 0) {
            throw new IllegalStateException("No database maintenance service port on node " + masterNodeId);
        }
        String host = m_serverNodeStore.getCanonicalAddressForNodeId(masterNodeId)
            .orElseThrow(() -> new IllegalStateException("No address for node " + masterNodeId));
        s_logger.info("Connecting to the database maintenance service at {}:{}.", host, port);
        // The proxy opens its socket in its constructor, so the connection is made here and the
        // caller owns closing it; the timeout bounds each wait for an operation, and
        // pgsql.toString() is the identity string the proxy methods take.
        return new DbMaintenanceConnectionInfo(
            new DatabaseMaintenanceClientProxy(host, port, m_timeoutService.getPgsqlInteractionsTimeout()),
            pgsql.toString());
    }

    /** Stops again the database maintenance services this started. */
    @Override
    public void close() throws Exception {
        // Nothing was started, so no StopDbMaintenanceService step is recorded for the job.
        if (m_startedOnNodes.isEmpty()) {
            return;
        }
        m_stepRunner.runStep(m_jobInfo, StepId.StopDbMaintenanceService, Collections.emptyList(), () -> {
            BiPredicate<String, ServiceIdentity> filter = (nodeId, identity) ->
                m_startedOnNodes.contains(nodeId) && isDbMaintenance(identity);
            // Disables only the instances recorded by the start step, then waits for them with the
            // same filter.
            m_topologyService.disableServiceInstances(filter);
            m_statusWatcher.getBuilder().withServiceFilter(filter).waitForServices();
            // Cleared only after disable and wait succeed, so a second close does nothing; if
            // either throws, the list stays and close can be run again.
            m_startedOnNodes.clear();
        });
    }
}
