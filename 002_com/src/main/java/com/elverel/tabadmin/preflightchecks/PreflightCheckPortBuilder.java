package com.elverel.tabadmin.preflightchecks;

import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.cli.ServerApi;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Builds the port parameters of the ports preflight check: the ports the requested configuration
 * gives the instances of a service (keys {@code worker<n>.<service>[_<instance>][.<type>].port}).
 */
public class PreflightCheckPortBuilder {
    private final ServerApi m_serverApi;
    private final Optional<Path> m_environmentRoot;
    private Map<String, Object> m_configuration;

    public PreflightCheckPortBuilder(ServerApi serverApi, Optional<Path> environmentRoot) {
        m_serverApi = serverApi;
        m_environmentRoot = environmentRoot;
    }

    /** The environment root of the node the check runs for, when one was given. */
    public Optional<Path> getEnvironmentRoot() {
        return m_environmentRoot;
    }

    /** The ports of the service's instances, comma separated and in order; empty when it has none. */
    public String getAddressesToService(ServiceConfiguration service) {
        if (m_configuration == null) {
            m_configuration = m_serverApi.getRequestedConfiguration().getConfigKeys();
        }
        Pattern key = Pattern.compile("worker\\d+\\." + Pattern.quote(service.getServiceName())
            + "(_\\d+)?(\\.[a-z_]+)?\\.port");
        Set<Integer> ports = new TreeSet<>();
        m_configuration.forEach((name, value) -> {
            if (value != null && key.matcher(name).matches() && value.toString().trim().matches("\\d{1,5}")) {
                ports.add(Integer.valueOf(value.toString().trim()));
            }
        });
        StringBuilder result = new StringBuilder();
        for (Integer port : ports) {
            result.append(result.length() == 0 ? "" : ",").append(port);
        }
        return result.toString();
    }
}
