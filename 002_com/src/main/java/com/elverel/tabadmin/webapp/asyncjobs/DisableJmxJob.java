/*
 * Turns JMX off in three ordered steps: it stages service.jmx_enabled=false in pending
 * configuration, reconfigures services from that pending state, and restarts the controller so it
 * loads the new configuration. Before the steps, it sends a telemetry event whose failures are
 * only logged.
 */
package com.elverel.tabadmin.webapp.asyncjobs;

import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.telemetry.TSMEventGenerator;
import com.elverel.tabadmin.telemetry.TSMTelemetryReporter;
import com.elverel.tabadmin.webapp.asyncjobs.steps.DisableJmxSteps;
import com.elverel.tabadmin.webapp.asyncjobs.steps.common.RestartControllerStep;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Disables JMX by setting service.jmx_enabled to false, reconfiguring the services
 * and restarting the controller.
 */
@Component
public class DisableJmxJob extends JobType {
    /**
     * The fields are set once in the constructor. The reconfigure job is used both for running the
     * job and for counting its steps.
     */
    private static Logger s_logger = LoggerFactory.getLogger(DisableJmxJob.class);
    private final TimeoutService m_timeoutService;
    private final ConfigurationService m_configurationService;
    private final ReconfigureJob m_reconfigureJob;
    private final TSMTelemetryReporter m_telemetryReporter;

    @Autowired
    public DisableJmxJob(
                        JobStepRunner stepRunner,
                        TimeoutService timeoutService,
                        ConfigurationService configurationService,
                        ReconfigureJob reconfigureJob,
                        TSMTelemetryReporter telemetryReporter) {
        super(stepRunner);
        m_timeoutService = timeoutService;
        m_configurationService = configurationService;
        m_reconfigureJob = reconfigureJob;
        m_telemetryReporter = telemetryReporter;
    }

    @Override
    public void run(AsyncJobType jobInfo) throws Exception {
        // Telemetry failures are caught and logged, so they never stop JMX from being disabled.
        reportJobsEventSafe(jobInfo);

        // Update (pending) config.
        m_stepRunner.runStep(jobInfo, DisableJmxSteps.UpdateConfiguration, Collections.emptyList(), () -> {
            // The settings object holds only this one key. Merging it changes service.jmx_enabled
            // and leaves other pending values as they are.
            IConfigurationSettings newConfigValues = ConfigurationSettingsImpl.newConfigurationSettings();
            newConfigValues.putBoolean("service.jmx_enabled", false);
            m_configurationService.mergePendingConfiguration(newConfigValues);
        });

        // Now that config is pending, reconfigure service properties etc
        m_stepRunner.runStep(jobInfo, DisableJmxSteps.ReconfigureServices, Collections.emptyList(), () -> m_reconfigureJob.runUpdateConfiguration(jobInfo));

        // Now restart controller so that it can pick up the new configuration
        final RestartControllerStep restartControllerStep = new RestartControllerStep(m_configurationService);
        // The restart step object serves both as the step identifier and as the work that runs.
        m_stepRunner.runStep(jobInfo, restartControllerStep, Collections.emptyList(), restartControllerStep);
    }

    /**
     * This job takes no serialized input, so any call fails with UnsupportedOperationException.
     */
    public String serializeInput(List<Object> args) throws Exception {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType() { return JobDefinitions.DisableJmxJob.toString(); }

    @Override
    public int getTotalSteps(AsyncJobType jobInfo) {
        // For example, with 2 enum values and 4 reconfigure steps this reports 2 + 4 + 1 = 7. The
        // extra 1 is the controller restart, whose step is not part of DisableJmxSteps.
        return DisableJmxSteps.values().length
                + m_reconfigureJob.getTotalSteps(jobInfo)
                + 1; // for the restart controller step
    }

    /**
     * Uses the shared JMX update timeout and ignores the args.
     */
    public Duration getDefaultTimeout(String serializedJobArgs) {
        return m_timeoutService.getUpdateJmxTimeout();
    }

    /**
     * Catches any Exception from building or sending the event and logs it as a warning instead of
     * letting it reach run.
     */
    private void reportJobsEventSafe(AsyncJobType job) {
        try {
            m_telemetryReporter.reportEventOnPremOnly(
                    TSMEventGenerator.generateJmxJobEvent(job, null));
        } catch (Exception ex){
            s_logger.warn("Error writing to TSMTelemetryReporter", ex);
        }
    }
}
