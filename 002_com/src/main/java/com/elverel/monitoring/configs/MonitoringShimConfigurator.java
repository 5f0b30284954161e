/*
 * Turns a map of enabled flags into monitoring shims and installs them as the global shim.
 * initMonitoringShimForService checks its arguments, then fetchMonitoringShims builds a list in a
 * fixed order: NewRelic, then the log shim, then one OpenTelemetry variant. initializeShim then
 * passes a lone shim to Monitoring.initShim as it is, wraps two or more in a MultiplexingShim, or
 * installs nothing when the list is empty. Both OpenTelemetry variants are wrapped in an
 * AttributeFilter that shares one key predicate.
 */
package com.elverel.monitoring.configs;

import com.google.common.base.Preconditions;
import com.elverel.frameworks.monitoringshim.AttributeFilter;
import com.elverel.frameworks.monitoringshim.IMonitoringShim;
import com.elverel.frameworks.monitoringshim.LogShim;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.frameworks.monitoringshim.MultiplexingShim;
import com.elverel.frameworks.monitoringshim.NewRelicShim;
import com.elverel.frameworks.monitoringshim.OpenTelemetryShim;
import com.elverel.frameworks.monitoringshim.SalesforceOpenTelemetryShim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility that builds the enabled monitoring shims for a service and installs them
 * as the global monitoring shim.
 */
public final class MonitoringShimConfigurator {
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitoringShimConfigurator.class);

    private MonitoringShimConfigurator() {
    }

    /**
     * Initializes the monitoring shim if MonitoringShim properties are provided.
     *
     * @param monitoringProperties flags keyed by config suffix telling which shims are enabled
     * @param serviceName the name of the service
     */
    public static void initMonitoringShimForService(final Map<String, Boolean> monitoringProperties,
                                                    final String serviceName) {
        Preconditions.checkArgument(monitoringProperties != null, "monitoringProperties cannot be null");
        Preconditions.checkArgument(!monitoringProperties.isEmpty(), "monitoringProperties cannot be empty");
        Preconditions.checkArgument(serviceName != null, "serviceName cannot be null");

        final List<IMonitoringShim> shims =
                fetchMonitoringShims(monitoringProperties, serviceName);
        initializeShim(shims, serviceName);
    }


    /**
     * With all flags off the list is empty, and Monitoring.initShim is not called at all.
     */
    private static void initializeShim(final List<IMonitoringShim> shims, final String serviceName) {
        if (shims.size() == 1) {
            LOGGER.info("Initializing monitoring shim for service: " + serviceName);
            Monitoring.initShim(shims.get(0));
        } else if (shims.size() > 1) {
            LOGGER.info("Initializing multiplexing monitoring shim for service: " + serviceName);
            // MultiplexingShim gets the list in the order it was built, for example NewRelic first
            // and the OTel filter last when all three are enabled.
            Monitoring.initShim(new MultiplexingShim(shims));
        } else {
            LOGGER.info("Defaulting to noop monitoring shim for service: " + serviceName);
        }
    }

    /**
     * Each flag is unboxed straight from map.get, so the map must hold every key read here. A
     * missing key returns null and unboxing it throws NullPointerException.
     */
    private static List<IMonitoringShim> fetchMonitoringShims(final Map<String, Boolean> monitoringProperties,
                                                              final String serviceName) {
        final List<IMonitoringShim> shims = new ArrayList<>();
        if (monitoringProperties.get(".newrelic_enabled")) {
            LOGGER.info("Adding NewRelic monitoring shim for service: " + serviceName);
            shims.add(new NewRelicShim());
        }
        if (monitoringProperties.get(".logshim_enabled")) {
            LOGGER.info("Adding Logshim monitoring shim for service: " + serviceName);
            shims.add(new LogShim());
        }
        // The ".otel.sfdc.enabled" flag is read only when ".otel.enabled" is true, and it picks
        // which single OTel shim is added. With OTel off, the sfdc flag has no effect.
        if (monitoringProperties.get(".otel.enabled")) {
            if (monitoringProperties.get(".otel.sfdc.enabled")) {
                LOGGER.info("Adding OTEL monitoring shim for service: " + serviceName);
                shims.add(salesforceOtelShim());
            }
            else {
                LOGGER.info("Adding OTEL monitoring shim for service: " + serviceName);
                shims.add(otelShim());
            }
        }
        return shims;
    }

    /**
     * asPredicate uses find, so "name" matches anywhere in a string and in any case. For example,
     * "userName" and "NAME_ID" both match, while "status" does not.
     */
    private static final Pattern HAS_NAME =
            Pattern.compile("name", Pattern.CASE_INSENSITIVE);
    /**
     * After negate, the predicate is true only for strings that contain no form of "name". The
     * same instance is shared by both OTel filters.
     */
    static final Predicate<String> EXCLUDE_NAME_KEYS =
            HAS_NAME.asPredicate().negate();

    /**
     * Wraps a plain OpenTelemetryShim in an AttributeFilter that has the single name-excluding
     * predicate.
     */
    private static IMonitoringShim otelShim() {
        AttributeFilter shimFilter = new AttributeFilter(new OpenTelemetryShim(),
                    Arrays.asList(EXCLUDE_NAME_KEYS));
        return shimFilter;
    }

    /**
     * Same wrapping as otelShim, but around SalesforceOpenTelemetryShim.
     */
    private static IMonitoringShim salesforceOtelShim() {
        AttributeFilter shimFilter = new AttributeFilter(new SalesforceOpenTelemetryShim(),
            Arrays.asList(EXCLUDE_NAME_KEYS));
        return shimFilter;
    }
}
