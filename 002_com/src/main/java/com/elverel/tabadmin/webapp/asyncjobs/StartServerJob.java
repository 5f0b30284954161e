/*
 * Starts the server in two reported steps. First the topology service enables the service
 * instances that StopServerJob.SERVER_SERVICES accepts. Then the status watcher waits for those
 * same instances, bounded by the service configuration timeout. Using that one shared predicate
 * for both steps and for the stop job keeps the start set and the stop set identical.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.webapp.asyncjobs.steps.StartServerJobSteps;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Starts the server: asks every service instance of the cluster nodes outside the control plane
 * ({@link ServiceConfiguration#CORE_SERVICES}) to be enabled, and waits until they run.
 */
@Component
public class StartServerJob extends JobType {
    private final TopologyService m_topologyService;
    private final ServiceStatusWatcher m_statusWatcher;
    private final TimeoutService m_timeoutService;

    @Autowired
    public StartServerJob(JobStepRunner stepRunner, TopologyService topologyService, ServiceStatusWatcher statusWatcher,
                         TimeoutService timeoutService) {
        super(stepRunner);
        m_topologyService = topologyService;
        m_statusWatcher = statusWatcher;
        m_timeoutService = timeoutService;
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        // Runs before the wait step, and uses the same filter, so the wait covers exactly the
        // instances this step enabled.
        m_stepRunner.runStep(jobInfo, StartServerJobSteps.StartServices, Collections.emptyList(),
            () -> m_topologyService.enableServiceInstances(StopServerJob.SERVER_SERVICES));
        m_stepRunner.runStep(jobInfo, StartServerJobSteps.WaitForServicesToStart, Collections.emptyList(),
            () -> m_statusWatcher.getBuilder()
                .withServiceFilter(StopServerJob.SERVER_SERVICES)
                .withTimeout(m_timeoutService.getServiceConfigurationTimeout())
                .waitForServices());
    }

    @Override
    public String serializeInput(List<Object> args) throws Exception {
        // The job takes no arguments, so nothing is stored as its input.
        return null;
    }

    @Override
    public String getType() {
        return JobDefinitions.StartServerJob.toString();
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        // Two, one for each runStep call in run. The progress total depends on the enum staying in
        // step with the calls made.
        return StartServerJobSteps.values().length;
    }

    @Override
    public Duration getDefaultTimeout(String serializedJobArgs) {
        // The same timeout the wait step uses. The serialized arguments are not read, since
        // serializeInput always stores null.
        return m_timeoutService.getServiceConfigurationTimeout();
    }
}
