package com.elverel.tabadmin.configuration.ports;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * The ports a service prefers before any of the port range: the web gateway the standard HTTP
 * port. Other services have none.
 */
public final class DefaultPorts {
    private static final Map<String, List<Integer>> DEFAULT_PORTS = ImmutableMap.of(
        "gateway", ImmutableList.of(80));

    private DefaultPorts() {
    }

    public static List<Integer> getDefaultPortsForService(String serviceName) {
        return DEFAULT_PORTS.getOrDefault(serviceName, ImmutableList.of());
    }
}
