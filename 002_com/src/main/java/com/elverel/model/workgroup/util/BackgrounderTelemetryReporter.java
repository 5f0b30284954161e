/*
 * Sends a product-usage telemetry event recording how long a job spent in the overflow queue,
 * tagged with the job and site luids. Nothing is sent unless the OnPremiseGovernance feature flag
 * is set and neither saas.enabled nor public.enabled is true. Any exception while building or
 * reporting the event is logged at info level and swallowed, so callers never see a reporting
 * failure.
 */
package com.elverel.model.workgroup.util;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;
import com.elverel.telemetry.helper.TelemetryHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BackgrounderTelemetryReporter implements IBackgrounderTelemetryReporter {
    private static final Logger LOGGER = LoggerFactory.getLogger(BackgrounderTelemetryReporter.class);
    private static final String GOVERNANCE_TIME_DELAY = "governance_time_delay";
    private static final String JOB_LUID = "job_luid";
    private static final String SITE_LUID = "site_luid";
    private static final String TIME_IN_OVERFLOW_QUEUE = "time_in_overflow_queue";
    private static final String ON_PREMISE_GOVERNANCE = "OnPremiseGovernance";
    private static final TelemetryEventCategory GOVERNANCE_TIME_DELAY_EVENT = new TelemetryEventCategory(GOVERNANCE_TIME_DELAY);
    private final IAppConfig m_appConfig;
    private final TelemetryHelper m_telemetryHelper;

    @Autowired
    public BackgrounderTelemetryReporter(final IAppConfig appConfig) {
        m_appConfig = appConfig;
        // The helper is obtained once from the injected config and reused for every report.
        m_telemetryHelper = TelemetryHelper.getInstance(m_appConfig);
    }

    @Override
    public void reportGovernanceTimeInOverflowQueue(String jobLuid, String siteLuid, Integer timeInOverflowQueue) {
        if (isOnlineOrFeatureFlagOff()) {
            return;
        }

        try {
            final ProductUsageEvent event = new ProductUsageEvent(GOVERNANCE_TIME_DELAY_EVENT);
            event.setProperty(JOB_LUID, jobLuid);
            event.setProperty(SITE_LUID, siteLuid);
            // Unboxing means a null timeInOverflowQueue throws NullPointerException, which the
            // catch below logs instead of propagating.
            event.setProperty(TIME_IN_OVERFLOW_QUEUE, timeInOverflowQueue.intValue());
            m_telemetryHelper.getEventReporter().report(event);
        } catch (Exception e) {
            LOGGER.info("tableau-caching-policies: unable to report domain.backgroundjobs to telemetry. Error: {}", e.getMessage());
        }
    }

    private boolean isOnlineOrFeatureFlagOff() {
        // Absent saas.enabled or public.enabled properties count as false, so with the flag set
        // and neither property present, reporting goes ahead.
        return !FeatureFlags.isFeatureFlagSet(m_appConfig, ON_PREMISE_GOVERNANCE) ||
               m_appConfig.getProperty("saas.enabled", Boolean.class).orElse(false) ||
               m_appConfig.getProperty("public.enabled", Boolean.class).orElse(false);
    }
}
