package com.elverel.tabsvc;

import com.elverel.frameworks.monitoringshim.Monitoring;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to facilitate sending service crash metrics. This class reports a crash along with its
 * metadata as an event through the monitoring shim.
 */
public class ServiceCrashReporter {
    private static final String SERVICE_NAME_KEY = "service_name";
    private static final String SERVICE_EXIT_CODE_KEY = "service_exit_code";
    private static final String SERVICE_DOWN_TIME_KEY = "service_down_time_seconds";
    private static final String SERVICE_UP_TIME_KEY = "service_up_time_seconds";
    private static final String SERVICE_RESTARTED_SUCCESSFULLY_KEY = "service_restarted_successfully";
    private static final String SERVICE_RESTART_ATTEMPTS_COUNT_KEY = "service_restart_attempts_count";
    private static final String SERVICE_CRASH_EVENT_NAME = "Service_Crash";
    /**
     * Log output from this class is filed under the TabSvcHandler logger name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TabSvcHandler.class);

    /**
     * Report the given crash data as a monitoring event
     * @param crashData the metadata that defines the crash
     */
    public void reportServiceCrash(ServiceCrashMetadata crashData) {
        // Primitive values are boxed into the map and sent as event attributes.
        Map<String, Object> crashAttributes = new HashMap<>();
        crashAttributes.put(SERVICE_NAME_KEY, crashData.getServiceName());
        crashAttributes.put(SERVICE_EXIT_CODE_KEY, crashData.getCrashExitCode());
        // A negative uptime means unknown, so the key is left out rather than sent as -1.
        if (crashData.getServiceUptimeSeconds() >= 0) {
            crashAttributes.put(SERVICE_UP_TIME_KEY, crashData.getServiceUptimeSeconds());
        }
        // The same rule as uptime: an unknown downtime is not reported.
        if (crashData.getServiceDowntimeSeconds() >= 0) {
            crashAttributes.put(SERVICE_DOWN_TIME_KEY, crashData.getServiceDowntimeSeconds());
        }
        crashAttributes.put(SERVICE_RESTARTED_SUCCESSFULLY_KEY, crashData.isServiceRestarted());
        crashAttributes.put(SERVICE_RESTART_ATTEMPTS_COUNT_KEY, crashData.getRestartAttemptsCount());

        // A failed send is logged and swallowed, so callers never get an exception from reporting
        // a crash.
        try {
            Monitoring.addEvent(SERVICE_CRASH_EVENT_NAME, crashAttributes);
        } catch (Exception e) {
            LOGGER.error("Failed to report service crash. Exception occurred.", e);
        }
    }
}
