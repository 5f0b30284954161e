/*
 * Turns JMX on for the server. run() parses a JSON EnableJmxJobParam, in the form serializeInput
 * produces, and sends a telemetry event before any step. It then runs the configuration step, the
 * reconfigure step and a controller restart, strictly in that order. Telemetry errors are logged
 * and swallowed so they cannot fail the job.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.telemetry.TSMEventGenerator;
import com.elverel.tabadmin.telemetry.TSMTelemetryReporter;
import com.elverel.tabadmin.webapp.asyncjobs.steps.EnableJmxSteps;
import com.elverel.tabadmin.webapp.asyncjobs.steps.common.RestartControllerStep;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * EnableJmxJob Enables jmx
 *
 * Merges the JMX settings into the pending configuration, reconfigures
 * the services and restarts the controller.
 */
@Component
public class EnableJmxJob extends JobType {

  private static Logger s_logger = LoggerFactory.getLogger(EnableJmxJob.class);
  private final TimeoutService m_timeoutService;
  private final ObjectMapper m_objectMapper;
  private final ConfigurationService m_configurationService;
  private final ReconfigureJob m_reconfigureJob;
  private final TSMTelemetryReporter m_telemetryReporter;

  @Autowired
  public EnableJmxJob(final JobStepRunner stepRunner,
                      final TimeoutService timeoutService,
                      final ObjectMapper objectMapper,
                      final ConfigurationService configurationService,
                      final ReconfigureJob reconfigureJob,
                      final TSMTelemetryReporter telemetryReporter) {
    super(stepRunner);
    m_timeoutService = timeoutService;
    m_objectMapper = objectMapper;
    m_configurationService = configurationService;
    m_reconfigureJob = reconfigureJob;
    m_telemetryReporter = telemetryReporter;
  }

  @Override
  public void run(final AsyncJobType jobInfo) throws Exception {
    // Null or empty args throw IllegalArgumentException before telemetry or any step runs.
    final EnableJmxJobParam jobParam = deserializeInput(jobInfo.getArgs());
    reportJobsEventSafe(jobInfo, jobParam);

    // Make the configuration changes
    m_stepRunner.runStep(jobInfo, EnableJmxSteps.UpdateConfiguration, Collections.emptyList(), () -> {
        final IConfigurationSettings newConfigValues = ConfigurationSettingsImpl.newConfigurationSettings();

        // The JMX switch is always true; the other four keys are copied straight from the param.
        newConfigValues.putBoolean("service.jmx_enabled", true);
        newConfigValues.putBoolean("jmx.security.enabled", jobParam.getSecure());
        newConfigValues.putString("jmx.user.access", jobParam.getAccess());
        newConfigValues.putBoolean("jmx.ssl.enabled", jobParam.getUseSsl());
        newConfigValues.putBoolean("jmx.ssl.require_client_auth", jobParam.getUseClientAuth());

        // The settings are only merged into the pending configuration; the next step is the one
        // that pushes them to the services.
        m_configurationService.mergePendingConfiguration(newConfigValues);
      });

    // Reconfigure the services with the new configuration
    m_stepRunner.runStep(jobInfo, EnableJmxSteps.ReconfigureServices, Collections.emptyList(), () -> {
        // Reuses the reconfigure job's flow inside this single step, with the same jobInfo.
        m_reconfigureJob.runUpdateConfiguration(jobInfo);
      });

    //reload configuration for tabadm server
    final RestartControllerStep restartControllerStep = new RestartControllerStep(m_configurationService);
    m_stepRunner.runStep(jobInfo, restartControllerStep, Collections.emptyList(), restartControllerStep);
  }

  public String serializeInput(final List<Object> args) throws Exception {
    // Each check throws IllegalArgumentException: null list, a count other than one, or a wrong
    // element type.
    Preconditions.checkArgument(args != null);
    Preconditions.checkArgument(args.size() == 1);
    Preconditions.checkArgument(args.get(0) instanceof EnableJmxJobParam);

    return m_objectMapper.writeValueAsString(args.get(0));
  }

  @Override
  public String getType() {
    return JobDefinitions.EnableJmxJob.toString();
  }

  @Override
  public int getTotalSteps(final AsyncJobType jobInfo) {
    // The +1 covers the controller restart, which runs as a RestartControllerStep rather than an
    // EnableJmxSteps value. Example: 2 enum values and a reconfigure count of 5 give 8.
    return EnableJmxSteps.values().length + m_reconfigureJob.getTotalSteps(jobInfo) + 1;
  }

  public Duration getDefaultTimeout(final String serializedJobArgs) {
    // The timeout does not depend on the serialized arguments.
    return m_timeoutService.getUpdateJmxTimeout();
  }

  /**
   * Counterpart of serializeInput: it rejects null or empty input, then parses the JSON.
   */
  private EnableJmxJobParam deserializeInput(final String serialized) throws IOException {
    Preconditions.checkArgument(serialized != null);
    Preconditions.checkArgument(!serialized.isEmpty());

    return m_objectMapper.readValue(serialized, EnableJmxJobParam.class);
  }

  /**
   * Any exception from building or reporting the event is logged as a warning and never rethrown.
   */
  private void reportJobsEventSafe(final AsyncJobType job, final EnableJmxJobParam params) {
    try {
      m_telemetryReporter.reportEventOnPremOnly(TSMEventGenerator.generateJmxJobEvent(job, params));
    } catch (Exception ex) {
      s_logger.warn("Error writing to TSMTelemetryReporter", ex);
    }
  }
}
