/*
 * Decides whether telemetry may be sent. A build counts as release stage only when it is none of
 * beta, interim or enhanced-diagnostics.
 */
package com.elverel.api.webclient.util;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.productversion.ProductVersion;

/**
 * Helper for the Analytics Service.
 */
public class AnalyticsServiceHelper {

    @Trace
    public static boolean isReleaseStage() {
        return !ProductVersion.getIsBeta() && !ProductVersion.getIsInterim() && !ProductVersion.getIsEnhancedDiagnostics();
    }

    public static boolean shouldAllowTelemetry(IAppConfig app) {
        // Either config flag allows telemetry even in a release build, and the stage check runs
        // only when both flags are false.
        return app.getBool("saas.enabled") || app.getBool("public.enabled") || !isReleaseStage();
    }

}
