package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.webapp.asyncjobs.steps.ReconfigureJobSteps;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Applies the pending configuration: makes it the requested version, points the nodes at it, and
 * waits until the services (those the parameters name, else all) run with it.
 */
@Component
public class ReconfigureJob extends JobType {
    private final ConfigurationService m_configurationService;
    private final ServiceStatusWatcher m_statusWatcher;
    private final TimeoutService m_timeoutService;
    private final ObjectMapper m_objectMapper;

    @Autowired
    public ReconfigureJob(JobStepRunner stepRunner, ConfigurationService configurationService,
                          ServiceStatusWatcher statusWatcher, TimeoutService timeoutService, ObjectMapper objectMapper) {
        super(stepRunner);
        m_configurationService = configurationService;
        m_statusWatcher = statusWatcher;
        m_timeoutService = timeoutService;
        m_objectMapper = objectMapper;
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        runUpdateConfiguration(jobInfo);
    }

    /** Applies the pending configuration as the job's parameters say (all services when it has none). */
    public void runUpdateConfiguration(AsyncJobType jobInfo) throws Exception {
        runUpdateConfiguration(jobInfo, (nodeId, service) -> true);
    }

    /** As above, waiting only for the services that pass the filter (those a topology change keeps). */
    public void runUpdateConfiguration(AsyncJobType jobInfo, BiPredicate<String, ServiceIdentity> services) throws Exception {
        ReconfigureJobParam param = ReconfigureJobParam.deserializeInput(jobInfo.getArgs());
        long mtime = m_stepRunner.runStep(jobInfo, ReconfigureJobSteps.ApplyPendingConfiguration,
            Collections.emptyList(), () -> {
                String version = m_configurationService.promotePendingSetRequestedAndUpdateNodes();
                getLogger().info("Applied configuration version {}.", version);
                return m_configurationService.getConfigMtime(version);
            });
        m_stepRunner.runStep(jobInfo, ReconfigureJobSteps.WaitForServices, Collections.emptyList(), () -> {
            ServiceStatusWatcher.Builder wait = m_statusWatcher.getBuilder()
                .withMTime(mtime)
                .withTimeout(m_timeoutService.getServiceConfigurationTimeout());
            if (param != null && !param.getServiceNames().isEmpty()) {
                wait.withServiceFilter(services.and((nodeId, service) -> param.getServiceNames().contains(service.getBaseName())));
            } else {
                // The controller runs this job; it picks up its own configuration when restarted.
                wait.withServiceFilter(services.and((nodeId, service) ->
                    !ServiceConfiguration.TABADMINCONTROLLER.getServiceName().equals(service.getBaseName())));
            }
            wait.waitForServices();
        });
    }

    @Override
    public String serializeInput(List<Object> args) throws Exception {
        if (args == null || args.isEmpty()) {
            return null;
        }
        if (args.size() != 1 || !(args.get(0) instanceof ReconfigureJobParam)) {
            throw new IllegalArgumentException("A reconfigure job takes one ReconfigureJobParam");
        }
        return m_objectMapper.writeValueAsString(args.get(0));
    }

    @Override
    public String getType() {
        return JobDefinitions.ReconfigureJob.toString();
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        return ReconfigureJobSteps.values().length;
    }

    /** The steps a reconfiguration reports, whether or not a restart is part of it (it never is here). */
    public int getTotalSteps(boolean withRestart) {
        return ReconfigureJobSteps.values().length;
    }

    @Override
    public Duration getDefaultTimeout(String serializedJobArgs) {
        return m_timeoutService.getServiceConfigurationTimeout();
    }
}
