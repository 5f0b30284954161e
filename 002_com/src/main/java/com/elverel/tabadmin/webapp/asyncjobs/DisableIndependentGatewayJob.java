/*
 * Disables the independent gateway as a stepped async job with rollback. Before making any change,
 * it saves the requested gateway group setting, which is stored as JSON. It then removes the
 * gateway from the pending topology, stages disable configuration and applies the pending changes.
 * If any of these steps fails, it re-adds the gateway, stages enable configuration from the saved
 * group, applies that, and rethrows. The pending-state helpers are inherited.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.steps.DisableIndependentGatewayJobSteps;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.deployment.DeploymentHelper;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.ProductKeyService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.init.VerifyNoPendingConfigurationChanges;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;
import com.elverel.tabadmin.webapp.topology.TopologyService;
import com.elverel.tabadmin.webapp.topology.validation.TopologyValidator;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.IndependentGatewayGroupType;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DisableIndependentGatewayJob extends AbstractIndependentGatewayJob {
	/**
	 * Returned by getLogger, so log lines from this job carry this class's name.
	 */
	private static Logger s_logger = LoggerFactory.getLogger(DisableIndependentGatewayJob.class);
    @Autowired
    public DisableIndependentGatewayJob(JobStepRunner stepRunner,
                                        TimeoutService timeoutService,
                                        ObjectMapper mapper,
                                        TopologyService topologyService,
                                        ReconfigureJob reconfigureJob,
                                        ServiceStatusWatcher serviceStatusWatcher,
                                        ProductKeyService productKeyService,
                                        VerifyNoPendingConfigurationChanges verifyNoPendingConfigurationChanges,
                                        ConfigurationService configurationService,
                                        NodeInfoService nodeInfoService,
                                        ServiceEnvironment serviceEnvironment,
                                        TopologyStore topologyStore,
                                        ServerNodeStore serverNodeStore,
                                        TopologyValidator topologyValidator,
                                        DeploymentHelper deploymentHelper) {
        super(stepRunner, timeoutService, mapper, topologyService, reconfigureJob, serviceStatusWatcher,
                productKeyService, verifyNoPendingConfigurationChanges, configurationService, nodeInfoService,
                serviceEnvironment, topologyStore, serverNodeStore, topologyValidator, deploymentHelper);
    }

    @Override
	Logger getLogger() {
		return s_logger;
	}

    @Override
    public String getType() { return JobDefinitions.DisableIndependentGatewayJob.toString(); }

    @Override
    public void run(final AsyncJobType jobInfo) throws Exception {
    	//Prepare for rollback
        m_stepRunner.runStep(jobInfo, DisableIndependentGatewayJobSteps.VerifyNoPendingChanges, ImmutableList.of(), () ->  verifyNoPendingChanges());
        // The snapshot is read from the requested configuration before any step changes it, so
        // rollback can restore the earlier gateway group. It sits outside the try, so a parse
        // failure ends the job before any change and without rollback.
        IndependentGatewayGroupType gatewayGroupType = m_mapper.readValue(m_configurationService
                .getRequestedConfiguration()
                .getString("gateway.tsig.gateways"), IndependentGatewayGroupType.class);

        try {
            m_stepRunner.runStep(jobInfo, DisableIndependentGatewayJobSteps.RemoveGateway, ImmutableList.of(), () -> removeIndependentGatewayFromPending(false));
            m_stepRunner.runStep(jobInfo, DisableIndependentGatewayJobSteps.Configure, ImmutableList.of(), () -> configurePendingConfigurationForDisable());
            m_stepRunner.runStep(jobInfo, DisableIndependentGatewayJobSteps.ApplyPendingChanges, ImmutableList.of(), () -> applyPendingChanges(jobInfo, Optional.empty()));
        } catch (Exception e1) {
            // Rollback runs between two empty marker steps. If rollback itself throws, that
            // exception propagates instead of e1.
            m_stepRunner.runStep(jobInfo, DisableIndependentGatewayJobSteps.StartRollback, ImmutableList.of(), () -> {});
            rollback(jobInfo, gatewayGroupType);
            m_stepRunner.runStep(jobInfo, DisableIndependentGatewayJobSteps.FinishRollback, ImmutableList.of(), () -> {});
            throw e1;
        }
    }

    @VisibleForTesting
    protected void rollback(AsyncJobType jobInfo, IndependentGatewayGroupType independentGatewayGroupType) throws Exception {
    	s_logger.info("In rollback()");
    	final TopologyDeployment pendingTopology = new TopologyDeployment();
    	addIndependentGatewayToPending(pendingTopology);
        configurePendingConfigurationForEnable(independentGatewayGroupType);
    	applyPendingChanges(jobInfo, Optional.of(pendingTopology));
    }

    /**
     * This job serializes no input, so null is returned for any args.
     */
    public String serializeInput(List<Object> args) throws Exception {
        return null;
    }

    /**
     * For example, with 7 enum values and 4 reconfigure steps this reports 7 - 2 + 4 = 9.
     * StartRollback and FinishRollback are left out because they run only on failure.
     */
    @Override
    public int getTotalSteps(AsyncJobType jobInfo) throws Exception {
        // -2 for rollback steps
        return DisableIndependentGatewayJobSteps.values().length - 2 + m_reconfigureJob.getTotalSteps(jobInfo);
    }

    /**
     * The timeout is the same for every job of this type, whatever its args.
     */
    public Duration getDefaultTimeout(String serializedJobArgs) {
    	return m_timeoutService.getIndependentGatewayJobTimeout();
    }
}
