/*
 * Builds telemetry events for services manager activity: JMX jobs, the outcome of one preflight
 * check, cluster properties and node hardware. Each static method creates a ProductUsageEvent
 * under a fixed category and fills in flat properties from its arguments. The methods share no
 * state and do not send anything; they only return the event. Preflight parameter values and error
 * texts are added only when the caller says the build is pre-release.
 */
package com.elverel.tabadmin.telemetry;

import com.elverel.pfc.shared.Check;
import com.elverel.pfc.shared.PreflightCheckParameters;
import com.elverel.pfc.shared.PreflightCheckRunnerResults;
import com.elverel.tabadmin.webapp.asyncjobs.EnableJmxJobParam;
import com.elverel.tabadmin.webapp.viewmodels.AsyncJobType;
import com.elverel.tabadmin.webapp.viewmodels.NodeInfoType;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.TelemetryEventCategory;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

/**
 * Builds the usage events of the services manager.
 */
public final class TSMEventGenerator {
    /**
     * Only static methods follow, so no instance is ever made.
     */
    private TSMEventGenerator() {
    }

    /** ISO-8601 in UTC; null for no time. */
    public static String timestampToString(Instant instant) {
        // ISO_INSTANT always prints in UTC with a trailing Z; for example,
        // Instant.ofEpochSecond(0) gives "1970-01-01T00:00:00Z".
        return instant == null ? null : DateTimeFormatter.ISO_INSTANT.format(instant);
    }

    /** A JMX job: enabling (with its settings) or, without parameters, disabling. */
    public static ProductUsageEvent generateJmxJobEvent(AsyncJobType job, EnableJmxJobParam params) {
        ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory("tsm_jobs"));
        // A null params alone selects the disable case, and jmx_enabled below is computed from the
        // same test, so the job type and the flag always agree.
        event.setProperty("job_type", params == null ? "DisableJmxJob" : "EnableJmxJob");
        // A null job still produces an event, with a null job_id.
        event.setProperty("job_id", job == null ? null : job.getId());
        event.setProperty("jmx_enabled", params != null);
        // A disable event therefore carries only job_type, job_id and jmx_enabled=false.
        if (params != null) {
            event.setProperty("jmx_secure", params.getSecure());
            event.setProperty("jmx_access", params.getAccess());
            event.setProperty("jmx_use_ssl", params.getUseSsl());
            event.setProperty("jmx_use_client_auth", params.getUseClientAuth());
        }
        return event;
    }

    /**
     * The outcome of one preflight check. The parameter names are reported; their values and the
     * error texts (which may name paths and accounts) only from pre-release builds.
     */
    public static ProductUsageEvent generatePFCEvent(Check check, PreflightCheckParameters params,
                                                     PreflightCheckRunnerResults results,
                                                     Map<Check, List<String>> errorMessages,
                                                     boolean isPreRelease, String version) {
        ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory("pfc"));
        // The check name is used both as the reported value and as the key looked up in the
        // results' lists of names, so check must not be null.
        String name = check.name();
        event.setProperty("check", name);
        event.setProperty("version", version);
        // Each flag is tested against its own list, so a check that ran and failed reports
        // ran=true and failed=true. A null results reports all three as false.
        event.setProperty("ran", results != null && results.getChecksRun().contains(name));
        event.setProperty("failed", results != null && results.getChecksFailed().contains(name));
        event.setProperty("warned", results != null && results.getChecksWarned().contains(name));
        if (params != null) {
            // Only the parameter keys are joined, in the order keySet yields them; for example,
            // keys "a" and "b" give "a,b".
            event.setProperty("parameters", String.join(",", params.keySet()));
            if (isPreRelease) {
                // The map's toString includes the values themselves, which is why it is gated on
                // isPreRelease.
                event.setProperty("parameter_values", params.toString());
            }
        }
        // Requires a pre-release build and a non-null message list for this exact check; the
        // messages are joined with newlines, and an empty list gives an empty string.
        if (isPreRelease && errorMessages != null && errorMessages.get(check) != null) {
            event.setProperty("errors", String.join("\n", errorMessages.get(check)));
        }
        return event;
    }

    public static ProductUsageEvent generateClusterPropertiesEvent(String serviceName, String productVersion,
                                                                   String cloudPlatform) {
        ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory("cluster_properties"));
        event.setProperty("service_name", serviceName);
        event.setProperty("product_version", productVersion);
        event.setProperty("cloud_platform", cloudPlatform);
        return event;
    }

    public static ProductUsageEvent generateNodeInfoEvent(String serviceName, String nodeId, NodeInfoType node) {
        ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory("node_info"));
        event.setProperty("service_name", serviceName);
        event.setProperty("node_id", nodeId);
        if (node != null) {
            event.setProperty("processor_count", node.getProcessorCount());
            event.setProperty("available_memory", node.getAvailableMemory());
            event.setProperty("total_disk_space", node.getTotalDiskSpace());
        }
        return event;
    }
}
