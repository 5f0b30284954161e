/*
 * Judges whether service instances are running or ready by joining two reads on each pass: the
 * unversioned cluster nodes of the requested topology, and the status nodes from the status store.
 * These are matched by node id and then by instance name and version. getServicesRunning and
 * isServerRunning make a single pass. The Builder collects filters, a minimum configuration mtime
 * and a timeout, and waitForServices repeats the pass once a second until nothing is left waiting
 * or the deadline passes. Both paths skip nodes that are null or marked removed.
 */
package com.elverel.tabadmin.webapp.impl.status;

import com.google.common.base.Throwables;
import com.elverel.service.SerializableServiceInstanceStatus;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceProcessStatusConstants;
import com.elverel.service.ServiceStatusNode;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.webapp.exceptions.ServiceOperationTimeoutException;
import com.elverel.tabadmin.webapp.impl.ClusterPropertiesService;
import com.elverel.tabadmin.webapp.impl.StatusStore;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.topology.TopologyService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.apache.zookeeper.KeeperException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the statuses the agents report and compares them with the requested topology: waits
 * until the service instances asked for have reached the state requested of them, and tells which
 * instances are running.
 */
public class ServiceStatusWatcher implements AutoCloseable {
    private static final Logger s_logger = LoggerFactory.getLogger(ServiceStatusWatcher.class);
    /**
     * This is the pause between polls. The deadline is checked before each sleep, so a wait can
     * overrun its timeout by up to one interval plus one pass.
     */
    private static final long POLL_INTERVAL_MS = 1000L;

    private final StatusStore m_statusStore;
    private final TopologyService m_topologyService;
    private final ClusterPropertiesService m_clusterPropertiesService;
    private final TimeoutService m_timeoutService;

    public ServiceStatusWatcher(StatusStore statusStore, TopologyService topologyService,
                                ClusterPropertiesService clusterPropertiesService, IConfiguration configuration) {
        m_statusStore = statusStore;
        m_topologyService = topologyService;
        m_clusterPropertiesService = clusterPropertiesService;
        // This timeout service supplies the wait used when a builder has no timeout set; with a
        // null configuration it gives its defaults.
        m_timeoutService = new TimeoutService(configuration);
    }

    public Builder getBuilder() {
        // Each call returns a fresh builder with match-all filters, a zero mtime and no timeout,
        // so settings from one wait never carry into another.
        return new Builder();
    }

    /** The running service instances that pass the filter, by node id. */
    public Map<String, Set<ServiceIdentity>> getServicesRunning(BiPredicate<String, ServiceIdentity> filter) {
        Map<String, Set<ServiceIdentity>> running = new LinkedHashMap<>();
        try {
            // Only instances listed in the requested topology are considered; a status reported
            // for an instance the topology does not list is never counted.
            Map<String, ClusterNode> topology = m_topologyService.getRequestedTopology().getUnversionedClusterNodes();
            Map<String, ServiceStatusNode> statuses = m_statusStore.getStatusNodes();
            topology.forEach((nodeId, node) -> {
                if (node == null || node.isRemoved()) {
                    return;
                }
                for (ControllerRequestedService service : node.getServices()) {
                    ServiceIdentity identity = service.getServiceIdentity();
                    // A node without a status node, or an instance without a matching status,
                    // yields null, which isRunning counts as not running.
                    SerializableServiceInstanceStatus status = findStatus(statuses.get(nodeId), identity);
                    if (filter.test(nodeId, identity) && isRunning(status)) {
                        running.computeIfAbsent(nodeId, id -> new LinkedHashSet<>()).add(identity);
                    }
                }
            });
        } catch (Exception e) {
            // Checked exceptions from the reads are wrapped in RuntimeException, so the method
            // needs no throws clause; unchecked ones are rethrown as they are.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
        return running;
    }

    /** Whether any service instance outside the control plane is running. */
    public boolean isServerRunning() {
        // Running instances whose base name is in the core set are filtered out, so a cluster
        // where only those run counts as not running.
        return !getServicesRunning((nodeId, identity) ->
            !ServiceConfiguration.CORE_SERVICES.contains(identity.getBaseName())).isEmpty();
    }

    @Override
    public void close() {
    }

    private static SerializableServiceInstanceStatus findStatus(ServiceStatusNode node, ServiceIdentity identity) {
        if (node == null || node.getStatuses() == null) {
            return null;
        }
        for (SerializableServiceInstanceStatus status : node.getStatuses()) {
            // A status that reports no version matches every version of that instance name; a
            // status with a version must equal the identity's version.
            if (identity.getInstanceName().equals(status.getName())
                    && (status.getVersion() == null || identity.getVersion().equals(status.getVersion()))) {
                return status;
            }
        }
        return null;
    }

    private static boolean isRunning(SerializableServiceInstanceStatus status) {
        // A missing process status counts as not running, as does any process status in the down
        // set.
        return status != null && status.getProcessStatus() != null
            && !ServiceProcessStatusConstants.DOWN_PROCESS_STATUSES.contains(status.getProcessStatus());
    }

    /** Says what to wait for; {@link #waitForServices()} then waits. */
    public final class Builder {
        private BiPredicate<String, ServiceIdentity> m_serviceFilter = (nodeId, identity) -> true;
        private Predicate<String> m_nodeFilter = nodeId -> true;
        /**
         * With the default of zero, the mtime check in isReady passes for any configuration time
         * that is not negative.
         */
        private long m_mtime = 0L;
        private Duration m_timeout;

        private Builder() {
        }

        public Builder withServiceFilter(BiPredicate<String, ServiceIdentity> serviceFilter) {
            m_serviceFilter = serviceFilter;
            return this;
        }

        public Builder withNodeFilter(Predicate<String> nodeFilter) {
            m_nodeFilter = nodeFilter;
            return this;
        }

        /** Waits also until the instances report a configuration at least this recent. */
        public Builder withMTime(long mtime) {
            m_mtime = mtime;
            return this;
        }

        public Builder withTimeout(Duration timeout) {
            m_timeout = timeout;
            return this;
        }

        /**
         * Waits until every requested service instance on the nodes that pass the filters has
         * reached the deployment state requested of it (and runs when it is to run).
         *
         * @throws ServiceOperationTimeoutException when they have not within the timeout
         */
        public void waitForServices() throws InterruptedException, ServiceOperationTimeoutException {
            // Without withTimeout, the service configuration timeout is used: thirty minutes when
            // the configuration sets none, or sets zero or less.
            Duration timeout = m_timeout != null ? m_timeout : m_timeoutService.getServiceConfigurationTimeout();
            long deadline = System.nanoTime() + timeout.toNanos();
            List<String> waitingFor;
            while (true) {
                // Every pass rereads the topology and the statuses, so changes to the requested
                // topology during the wait change what is waited for.
                waitingFor = getServicesNotReady();
                if (waitingFor.isEmpty()) {
                    return;
                }
                // This check comes after the readiness check, so a pass that finds everything
                // ready returns even past the deadline. The exception lists what was still waiting
                // on the last pass.
                if (System.nanoTime() > deadline) {
                    break;
                }
                s_logger.debug("Waiting for {}", waitingFor);
                Thread.sleep(POLL_INTERVAL_MS);
            }
            throw new ServiceOperationTimeoutException("Timed out after " + timeout + " waiting for " + waitingFor);
        }

        private List<String> getServicesNotReady() {
            List<String> notReady = new ArrayList<>();
            try {
                Map<String, ClusterNode> topology = m_topologyService.getRequestedTopology().getUnversionedClusterNodes();
                Map<String, ServiceStatusNode> statuses = m_statusStore.getStatusNodes();
                for (Map.Entry<String, ClusterNode> node : topology.entrySet()) {
                    if (node.getValue() == null || node.getValue().isRemoved() || !m_nodeFilter.test(node.getKey())) {
                        continue;
                    }
                    for (ControllerRequestedService service : node.getValue().getServices()) {
                        ServiceIdentity identity = service.getServiceIdentity();
                        if (!m_serviceFilter.test(node.getKey(), identity)) {
                            continue;
                        }
                        SerializableServiceInstanceStatus status = findStatus(statuses.get(node.getKey()), identity);
                        if (!isReady(service, status)) {
                            // These entries serve only the debug log and the timeout message.
                            notReady.add(identity.getDirectoryName() + " on " + node.getKey());
                        }
                    }
                }
            } catch (Exception e) {
                // A lost connection yields one placeholder entry instead of an error, so polling
                // goes on until the connection returns or the deadline passes; any other failure
                // ends the wait.
                if (Throwables.getRootCause(e) instanceof KeeperException.ConnectionLossException) {
                    // ZooKeeper restarts while its own service is reconfigured: asked again at the next poll.
                    return List.of("the statuses in ZooKeeper (reconnecting)");
                }
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            }
            return notReady;
        }

        private boolean isReady(ControllerRequestedService service, SerializableServiceInstanceStatus status) {
            ControllerRequestedService.ControllerRequestedServiceState requested = service.getRequestedDeploymentState();
            // A null requested state is treated as a state in which the process should run.
            if (requested != null && !requested.shouldProcessBeRunning()) {
                // A service asked to stop is there once it no longer runs (or reports nothing).
                return status == null || !isRunning(status);
            }
            if (status == null || !isRunning(status)) {
                return false;
            }
            // When both sides give a deployment state, they must agree. A running instance whose
            // current state differs from the requested target is not ready yet; if either state is
            // missing, this check is skipped.
            if (requested != null && status.getCurrentDeploymentState() != null
                    && status.getCurrentDeploymentState() != requested.getTargetDeploymentState()) {
                return false;
            }
            // For example, with withMTime(500), a running instance reporting configuration mtime
            // 499 is still waited for, while one reporting 500 is ready.
            return status.getConfigurationMTime() >= m_mtime;
        }
    }
}
