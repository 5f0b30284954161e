package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.webapp.asyncjobs.steps.DeploymentsJobSteps;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.deployment.DeploymentHelper;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BiPredicate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Carries out a promoted configuration version and topology version (its {@link DeploymentsJobParam}):
 * makes them the requested ones, points the nodes at them, and waits until the services run with them.
 */
@Component
public class DeploymentsJob extends JobType {
    private final ConfigurationService m_configurationService;
    private final DeploymentHelper m_deploymentHelper;
    private final ServiceStatusWatcher m_statusWatcher;
    private final TimeoutService m_timeoutService;

    @Autowired
    public DeploymentsJob(JobStepRunner stepRunner, ConfigurationService configurationService,
                          DeploymentHelper deploymentHelper, ServiceStatusWatcher statusWatcher, TimeoutService timeoutService) {
        super(stepRunner);
        m_configurationService = configurationService;
        m_deploymentHelper = deploymentHelper;
        m_statusWatcher = statusWatcher;
        m_timeoutService = timeoutService;
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        DeploymentsJobParam param = DeploymentsJobParam.deserializeInput(jobInfo.getArgs());
        if (param == null) {
            throw new IllegalArgumentException("A deployments job needs the versions to deploy");
        }
        String configurationVersion = param.getRequestedConfigurationVersion();
        long mtime = m_stepRunner.runStep(jobInfo, DeploymentsJobSteps.DeployConfiguration,
            Collections.singletonList(configurationVersion), () -> {
                m_configurationService.setRequestedVersion(configurationVersion);
                m_configurationService.updateNodesToVersion(configurationVersion);
                return m_configurationService.getConfigMtime(configurationVersion);
            });
        TopologyDeployment added = m_stepRunner.runStep(jobInfo, DeploymentsJobSteps.DeployTopology,
            Collections.singletonList(param.getRequestedTopologyVersion()),
            () -> m_deploymentHelper.deployTopologyVersion(param.getRequestedTopologyVersion()));
        // The controller runs this job; it picks up its own configuration when restarted. A service
        // the topology adds is installed with the configuration as it is and reports no configuration
        // time of its own (the agent configures the services it runs): it is waited for in its state.
        BiPredicate<String, ServiceIdentity> addedService = added.getServicePredicate();
        m_stepRunner.runStep(jobInfo, DeploymentsJobSteps.WaitForServices, Collections.emptyList(), () -> {
            m_statusWatcher.getBuilder()
                .withMTime(mtime)
                .withTimeout(m_timeoutService.getServiceConfigurationTimeout())
                .withServiceFilter((nodeId, service) -> !addedService.test(nodeId, service)
                    && !ServiceConfiguration.TABADMINCONTROLLER.getServiceName().equals(service.getBaseName()))
                .waitForServices();
            if (!added.isEmpty()) {
                m_deploymentHelper.waitForUpdateTopologies(added);
            }
        });
    }

    @Override
    public String getType() {
        return JobDefinitions.DeploymentsJob.toString();
    }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        return DeploymentsJobSteps.values().length;
    }

    @Override
    public Duration getDefaultTimeout(String serializedJobArgs) {
        return m_timeoutService.getServiceConfigurationTimeout();
    }
}
