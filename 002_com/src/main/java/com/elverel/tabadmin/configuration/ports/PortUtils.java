/*
 * Builds the optional JMX and JMX RMI port selectors shared by several services, which are
 * switched on by one configuration flag.
 */
package com.elverel.tabadmin.configuration.ports;

import com.google.common.collect.ImmutableList;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

import java.util.List;

/**
 * Port selectors that several services share.
 */
public final class PortUtils {
    /**
     * Read as a boolean that defaults to false, so JMX ports are chosen only when this is set.
     */
    public static final String JMX_ENABLED_KEY = "service.jmx_enabled";
    public static final String JMX_PORT_TYPE = "jmx";
    public static final String JMX_RMI_PORT_TYPE = "jmx.rmi";

    private PortUtils() {
    }

    /** The JMX and JMX RMI ports, when JMX is enabled. */
    public static List<PortSelector> getJmxPortSelectors(IConfigurationSettings config) {
        return getJmxPortSelectors(config, false);
    }

    public static List<PortSelector> getJmxPortSelectors(IConfigurationSettings config, boolean forcePortReuse) {
        // A null configuration counts as disabled, and an empty list means the caller selects no
        // JMX ports.
        if (config == null || !config.getBoolean(JMX_ENABLED_KEY, false)) {
            return ImmutableList.of();
        }
        // Neither selector has default ports, so each new port comes from the configured range
        // unless an existing one is kept.
        return ImmutableList.of(
            PortSelector.builder(JMX_PORT_TYPE).setForcePortReuse(forcePortReuse).build(),
            PortSelector.builder(JMX_RMI_PORT_TYPE).setForcePortReuse(forcePortReuse).build());
    }
}
