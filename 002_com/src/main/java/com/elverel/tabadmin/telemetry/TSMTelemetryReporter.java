/*
 * Sends services manager usage events only when usage sharing is enabled in the configuration. The
 * constructor reads the enabled and pre-release flags once and, if sharing is enabled, starts the
 * process-wide TelemetryClient with the endpoint, cluster id, product version and pre-release
 * flag. Both report methods check the stored flag and then pass the event to the client's global
 * reporter. Because the client is started only when sharing is enabled, the flag check is also
 * what keeps the reporter from being used before the client is started.
 */
package com.elverel.tabadmin.telemetry;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.telemetry.client.IEventReporter;
import com.elverel.telemetry.client.ProductFamily;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.StartupInfo;
import com.elverel.telemetry.client.TelemetryClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports the usage events of the services manager (installer, controller jobs). Events go out
 * only when the administrator enabled "shareproductusagedata.enabled", to
 * "saas.analytics.endpoint", with the cluster's "shareproductusagedata.cluster.id".
 */
public class TSMTelemetryReporter {
    private static final Logger s_logger = LoggerFactory.getLogger(TSMTelemetryReporter.class);

    static final String SHARE_USAGE_DATA = "shareproductusagedata.enabled";
    static final String CLUSTER_ID = "shareproductusagedata.cluster.id";
    static final String ENDPOINT = "saas.analytics.endpoint";
    /**
     * Read with a false default and exposed through isPreRelease, as well as being passed to the
     * client.
     */
    static final String PRE_RELEASE = "telemetry.prerelease";

    private final boolean m_enabled;
    private final boolean m_preRelease;

    public TSMTelemetryReporter(IConfiguration configuration) {
        // Boolean.TRUE.equals treats a missing or null value as false, so sharing is off unless
        // the key is explicitly true.
        m_enabled = Boolean.TRUE.equals(configuration.getProperty(SHARE_USAGE_DATA, Boolean.class, Boolean.FALSE));
        m_preRelease = Boolean.TRUE.equals(configuration.getProperty(PRE_RELEASE, Boolean.class, Boolean.FALSE));
        // TelemetryClient is shared across the process; a later instance with different settings
        // reuses the client already started and does not restart it.
        if (m_enabled && !TelemetryClient.isStarted()) {
            StartupInfo startupInfo = new StartupInfo(configuration.getProperty(ENDPOINT, String.class, ""));
            startupInfo.getComputedPropertiesSettings().setProductFamily(ProductFamily.SERVER);
            // The cluster id is null when the key is not configured.
            startupInfo.getComputedPropertiesSettings().setClusterId(configuration.getProperty(CLUSTER_ID, String.class, null));
            startupInfo.getComputedPropertiesSettings().setProductVersion(configuration.getProperty(IConfiguration.VERSION));
            startupInfo.getComputedPropertiesSettings().setPreRelease(m_preRelease);
            TelemetryClient.start(startupInfo);
        }
    }

    public boolean isPreRelease() {
        return m_preRelease;
    }

    /** Reports the event from an installed server that has a cluster id. */
    public void reportEventOnPremOnly(ProductUsageEvent event) {
        // Events are dropped, with only a debug log, while sharing is off.
        if (isReporting(event)) {
            reporter().reportEventOnPremOnly(event);
        }
    }

    /** Reports the event from an installed server, with or without a cluster id. */
    public void reportEventOnPremOnlyIgnoreClusterIdCheck(ProductUsageEvent event) {
        if (isReporting(event)) {
            reporter().reportEventOnPremOnlyIgnoreClusterIdCheck(event);
        }
    }

    /**
     * Logs every skipped event at debug level so a suppressed report can be traced.
     */
    private boolean isReporting(ProductUsageEvent event) {
        if (!m_enabled) {
            s_logger.debug("Sharing usage data is off; not reporting {}", event);
        }
        return m_enabled;
    }

    /**
     * Looked up on each call rather than kept, so the reporter is always that of the client
     * currently started.
     */
    private static IEventReporter reporter() {
        return TelemetryClient.getReporter();
    }
}
