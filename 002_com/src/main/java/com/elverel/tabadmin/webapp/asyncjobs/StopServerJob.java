/*
 * Stops the server in two reported steps. First the topology service disables every service
 * instance that SERVER_SERVICES accepts. Then the status watcher waits for those instances within
 * the service configuration timeout. StartServerJob enables and waits on the same SERVER_SERVICES
 * set, so changing the predicate changes both jobs.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.service.NodeIdentifier;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.webapp.asyncjobs.steps.StopServerJobSteps;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stops the server: asks every service instance of the cluster nodes outside the control plane
 * ({@link ServiceConfiguration#CORE_SERVICES}) to be disabled, and waits until they are.
 */
@Component
public class StopServerJob extends JobType {
    /** The service instances the server is made of: those of the cluster nodes outside the control plane. */
    static final BiPredicate<String, ServiceIdentity> SERVER_SERVICES = (nodeId, identity) ->
        !NodeIdentifier.isExternalNode(nodeId) && !ServiceConfiguration.CORE_SERVICES.contains(identity.getBaseName());

    private final TopologyService m_topologyService;
    private final ServiceStatusWatcher m_statusWatcher;
    private final TimeoutService m_timeoutService;

    @Autowired
    public StopServerJob(JobStepRunner stepRunner, TopologyService topologyService, ServiceStatusWatcher statusWatcher,
                         TimeoutService timeoutService) {
        super(stepRunner);
        m_topologyService = topologyService;
        m_statusWatcher = statusWatcher;
        m_timeoutService = timeoutService;
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        // Disabling comes first and the wait comes second. Because the wait uses the same filter,
        // it covers exactly the set this step disabled.
        m_stepRunner.runStep(jobInfo, StopServerJobSteps.StopServices, Collections.emptyList(),
            () -> m_topologyService.disableServiceInstances(SERVER_SERVICES));
        m_stepRunner.runStep(jobInfo, StopServerJobSteps.WaitForServicesToStop, Collections.emptyList(),
            () -> m_statusWatcher.getBuilder()
                .withServiceFilter(SERVER_SERVICES)
                .withTimeout(m_timeoutService.getServiceConfigurationTimeout())
                .waitForServices());
    }

    @Override
    public String serializeInput(List<Object> args) throws Exception {
        // No input is needed: the services come from SERVER_SERVICES and the current topology, not
        // from the caller.
        return null;
    }

    @Override
    public String getType() {
        return JobDefinitions.StopServerJob.toString();
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        // Two, matching the two runStep calls in run.
        return StopServerJobSteps.values().length;
    }

    @Override
    public Duration getDefaultTimeout(String serializedJobArgs) {
        // Does not depend on the argument, which is always absent for this job because
        // serializeInput returns null.
        return m_timeoutService.getServiceConfigurationTimeout();
    }
}
