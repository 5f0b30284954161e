/*
 * Adds an Independent Gateway to the pending topology and configuration, then applies it. run()
 * parses the job args into EnableIndependentGatewayJobParam with the shared ObjectMapper, checks
 * the license and verifies there are no pending changes. It then runs the add, configure and apply
 * steps, with one TopologyDeployment shared between the add and apply steps. If any of these three
 * steps throws, rollback removes the gateway from pending, sets the configuration for disable,
 * applies again, and the original exception is rethrown. serializeInput writes the JSON that run()
 * later reads back.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.exceptions.InsufficientLicenseException;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.asyncjobs.steps.EnableIndependentGatewayJobSteps;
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

import java.time.Duration;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * EnableIndependentGatewayJob
 * Enables the Independent Gateway.
 *
 * If this job succeeds the pending configuration/topology is applied.
 * Otherwise it rolls back.
 */
@Component
public class EnableIndependentGatewayJob
  extends AbstractIndependentGatewayJob {
  /**
   * Returned by getLogger, so logging done through the base class uses this class's name.
   */
  private static Logger s_logger = LoggerFactory.getLogger(EnableIndependentGatewayJob.class);

  @Autowired
  public EnableIndependentGatewayJob(JobStepRunner stepRunner,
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
    // Everything is handed to the base class; this subclass keeps no fields of its own besides the
    // logger.
    super(stepRunner, timeoutService, mapper, topologyService, reconfigureJob, serviceStatusWatcher, productKeyService,
        verifyNoPendingConfigurationChanges, configurationService, nodeInfoService, serviceEnvironment, topologyStore, serverNodeStore, topologyValidator, deploymentHelper);
  }

  @Override
  Logger getLogger() {
    return s_logger;
  }

  @Override
  public String getType() {
    return JobDefinitions.EnableIndependentGatewayJob.toString();
  }

  @Override
  public void run(AsyncJobType jobInfo) throws Exception {
    // Parsed before the license check, so malformed args fail even on an unlicensed server.
    EnableIndependentGatewayJobParam params =
      m_mapper.readValue(jobInfo.getArgs(), EnableIndependentGatewayJobParam.class);

    if (!m_productKeyService.isLicensedForITManagementBundle()) {
      throw new InsufficientLicenseException(CommonErrorCode.UNLICENSED_SERVER,
        "The server is not licensed for the Server Management Add-on, which includes support for Independent Gateway.");
    }

    // This step is outside the try, so a failure here skips rollback: nothing has been added to
    // pending yet.
    m_stepRunner.runStep(jobInfo, EnableIndependentGatewayJobSteps.VerifyNoPendingChanges, ImmutableList.of(), () -> verifyNoPendingChanges());

    try {
      // The same deployment object is passed to the add step and then to the apply step.
      TopologyDeployment independentGatewayDeployment = new TopologyDeployment();

      m_stepRunner.runStep(jobInfo, EnableIndependentGatewayJobSteps.AddIndependentGateway,
          ImmutableList.of(), () -> addIndependentGatewayToPending(independentGatewayDeployment));

      m_stepRunner.runStep(jobInfo, EnableIndependentGatewayJobSteps.ConfigureIndependentGateway,
          ImmutableList.of(), () -> configurePendingConfigurationForEnable(params.getIndependentGatewayGroup()));

      m_stepRunner.runStep(jobInfo, EnableIndependentGatewayJobSteps.ApplyPendingChanges, ImmutableList.of(), () -> applyPendingChanges(jobInfo,
          Optional.of(independentGatewayDeployment)));
    } catch (Exception e) {
      // Empty marker steps bracket the rollback for progress reporting; getTotalSteps subtracts
      // both.
      m_stepRunner.runStep(jobInfo, EnableIndependentGatewayJobSteps.StartRollback, ImmutableList.of(), () -> {
      });

      // If rollback itself throws, that exception propagates in place of e.
      rollback(jobInfo, params);

      m_stepRunner.runStep(jobInfo, EnableIndependentGatewayJobSteps.FinishRollback, ImmutableList.of(), () -> {
      });

      throw e;
    }
  }

  /**
   * Reverses the enable by removing the gateway from pending (with the flag true), setting the
   * pending configuration for disable, and applying it with the topology returned by the removal.
   */
  @VisibleForTesting
  protected void rollback(AsyncJobType jobInfo, EnableIndependentGatewayJobParam params) throws Exception {
    s_logger.info("In rollback()");
    TopologyDeployment pendingTopology = removeIndependentGatewayFromPending(true);
    configurePendingConfigurationForDisable();

    applyPendingChanges(jobInfo, Optional.of(pendingTopology));
  }

  /**
   * Accepts exactly one EnableIndependentGatewayJobParam and returns it as JSON, the form run()
   * reads from the job args; any other count or type throws IllegalArgumentException.
   */
  public String serializeInput(List<Object> args) throws Exception {
    if (args.size() != 1) {
      throw new IllegalArgumentException("Only one argument expected");
    }
    Object arg1 = args.get(0);
    if (!(arg1 instanceof EnableIndependentGatewayJobParam)) {
      throw new IllegalArgumentException("Argument must be a EnableIndependentGatewayJobParam");
    }
    EnableIndependentGatewayJobParam param = (EnableIndependentGatewayJobParam) arg1;
    return m_mapper.writeValueAsString(param);
  }

  /**
   * Rollback markers are excluded. Example: 6 enum values give 4 steps, plus the reconfigure job's
   * count for this jobInfo.
   */
  @Override
  public int getTotalSteps(AsyncJobType jobInfo) throws Exception {
    return EnableIndependentGatewayJobSteps.values().length - 2 + m_reconfigureJob.getTotalSteps(jobInfo);
  }

  /**
   * The timeout comes from TimeoutService and does not depend on the arguments.
   */
  public Duration getDefaultTimeout(String serializedJobArgs) {
    return m_timeoutService.getIndependentGatewayJobTimeout();
  }
}
