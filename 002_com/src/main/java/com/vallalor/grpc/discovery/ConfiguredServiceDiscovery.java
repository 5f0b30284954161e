package com.vallalor.grpc.discovery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Finds services from the configuration: an instance of service {@code s} runs on each worker
 * {@code N} that has a {@code workerN.s.port}, at host {@code workerN.host}. A service configured
 * with {@code s.host} and {@code s.port} has that one instance only.
 */
class ConfiguredServiceDiscovery implements IServiceDiscovery {

    private static final int MAX_WORKERS = 1000;

    private final Function<String, String> m_properties;

    ConfiguredServiceDiscovery(Function<String, String> properties) {
        m_properties = properties;
    }

    @Override
    public IServiceLocation getSingleInstance(String serviceName) {
        final List<IServiceLocation> instances = getAllInstances(serviceName);
        return instances.isEmpty() ? null : instances.get(0);
    }

    @Override
    public List<IServiceLocation> getAllInstances(String serviceName) {
        final String host = m_properties.apply(serviceName + ".host");
        final String port = m_properties.apply(serviceName + ".port");
        if (host != null && port != null) {
            return Collections.singletonList(new ServiceLocation(host, Integer.parseInt(port.trim())));
        }
        final List<IServiceLocation> instances = new ArrayList<>();
        for (int worker = 0; worker < MAX_WORKERS; worker++) {
            final String workerHost = m_properties.apply("worker" + worker + ".host");
            if (workerHost == null) {
                break;
            }
            final String workerPort = m_properties.apply("worker" + worker + "." + serviceName + ".port");
            if (workerPort != null) {
                instances.add(new ServiceLocation(workerHost, Integer.parseInt(workerPort.trim())));
            }
        }
        return instances;
    }
}
