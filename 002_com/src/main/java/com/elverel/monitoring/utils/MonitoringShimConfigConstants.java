/*
 * Holds the property-key suffixes for monitoring flags. The configuration class reads one property
 * for each suffix in the list.
 */
package com.elverel.monitoring.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Contains string constants needed for configuring the monitoring shim
 */
public final class MonitoringShimConfigConstants {
    private MonitoringShimConfigConstants() {}

    public static final String NEWRELIC_ENABLED_SUFFIX = ".newrelic_enabled";
    public static final String LOGSHIM_ENABLED_SUFFIX = ".logshim_enabled";
    public static final String OTEL_ENABLED_SUFFIX = ".otel.enabled";
    public static final String OTEL_SFDC_ENABLED_SUFFIX = ".otel.sfdc.enabled";

    /**
     * The list order sets the order the flags are read in. Arrays.asList gives a fixed-size list,
     * so entries cannot be added or removed at runtime.
     */
    public static final List<String> MONITORING_SHIM_CONFIG_SUFFIXES = Arrays.asList(
            NEWRELIC_ENABLED_SUFFIX,
            LOGSHIM_ENABLED_SUFFIX,
            OTEL_ENABLED_SUFFIX,
            OTEL_SFDC_ENABLED_SUFFIX
    );
}
