package com.elverel.tabadmin.webapp.impl;

import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.ControllerRequestedService.ControllerRequestedServiceState;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;
import com.elverel.tabadmin.webapp.topology.TopologyService;

import java.util.Optional;
import java.util.function.BiPredicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service instances that a job asked to run for a while although the requested topology had them
 * stopped: remembers which they were, so that the job can stop them again afterwards and leave the
 * topology running as it found it.
 */
public class StatefulTopologyHelper {
    private static final Logger s_logger = LoggerFactory.getLogger(StatefulTopologyHelper.class);

    private final TopologyService m_topologyService;
    private final ServiceStatusWatcher m_statusWatcher;
    /** The instances this helper started, as they were requested before. */
    private final TopologyDeployment m_started;

    private StatefulTopologyHelper(TopologyService topologyService, ServiceStatusWatcher statusWatcher,
                                   TopologyDeployment started) {
        m_topologyService = topologyService;
        m_statusWatcher = statusWatcher;
        m_started = started;
    }

    /**
     * Asks for the instances of the requested topology that match and are not requested to run to
     * run, and waits until they do. Empty when every matching instance was already requested to run,
     * so nothing is to be put back.
     */
    public static Optional<StatefulTopologyHelper> enableServices(TopologyService topologyService,
                                                                  ServiceStatusWatcher statusWatcher,
                                                                  BiPredicate<String, ControllerRequestedService> services)
        throws Exception {
        TopologyDeployment stopped = TopologyDeployment
            .fromVersionedTopology(topologyService.getRequestedTopology().getClusterNodes())
            .filter((nodeId, service) -> services.test(nodeId, service)
                && service.getRequestedDeploymentState() != ControllerRequestedServiceState.ENABLED);
        if (stopped.isEmpty()) {
            return Optional.empty();
        }
        BiPredicate<String, ServiceIdentity> filter = stopped.getServicePredicate();
        s_logger.info("Starting the service instances {} for the time being.", stopped);
        topologyService.enableServiceInstances(filter);
        statusWatcher.getBuilder().withServiceFilter(filter).waitForServices();
        return Optional.of(new StatefulTopologyHelper(topologyService, statusWatcher, stopped));
    }

    /** Stops the instances that {@link #enableServices} started, and waits until they have stopped. */
    public void restoreOriginalState() throws Exception {
        BiPredicate<String, ServiceIdentity> filter = m_started.getServicePredicate();
        s_logger.info("Stopping the service instances {} again.", m_started);
        m_topologyService.disableServiceInstances(filter);
        m_statusWatcher.getBuilder().withServiceFilter(filter).waitForServices();
    }
}
