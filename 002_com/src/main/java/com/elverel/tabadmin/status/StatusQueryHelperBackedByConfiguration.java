package com.elverel.tabadmin.status;

import com.vallalor.service.discovery.StandardPort;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Finds the status ports of this node's service instances in the workgroup configuration (see
 * {@link PortConfigurationExtractor}), for services that run without the agent's registries. An
 * instance's id is {@code "N:i"}, its worker number and instance id, as the port configuration
 * registry names it.
 */
public class StatusQueryHelperBackedByConfiguration implements IStatusQueryHelper {
    private static final int MAX_WORKERS = 1000;

    private final IConfigurationSettings m_config;
    private final PortConfigurationExtractor m_ports;

    public StatusQueryHelperBackedByConfiguration(IConfigurationSettings config) {
        m_config = config;
        m_ports = new PortConfigurationExtractor(config);
    }

    /** The service's status port; a service with no port of its own for status answers on its primary port. */
    @Override
    public Optional<Integer> getStatusPort(ServiceEnvironment environment) {
        Optional<Integer> status = getPort(environment, StandardPort.STATUS.toString());
        return status.isPresent() ? status : getPort(environment, StandardPort.PRIMARY.toString());
    }

    @Override
    public String getTargetId(ServiceEnvironment environment) {
        Object workerId = m_config.get("worker_id");
        return workerId == null ? null : workerId + ":" + environment.getInstanceId();
    }

    @Override
    public List<String> getGatewayHosts() {
        String gateway = ServiceConfiguration.GATEWAY.getServiceName();
        List<String> hosts = new ArrayList<>();
        for (int worker = 0; worker < MAX_WORKERS; worker++) {
            String host = m_config.getString("worker" + worker + ".host");
            if (host == null) {
                break;
            }
            String key = PortConfigurationExtractor.getPortKey(gateway, "worker" + worker, StandardPort.STATUS.toString(), 0);
            if (m_config.get(key) != null) {
                hosts.add("http://" + host + ":" + m_ports.getPortForServiceInstance(gateway, "worker" + worker,
                    StandardPort.STATUS.toString()));
            }
        }
        return hosts;
    }

    @Override
    public Optional<Integer> getPort(ServiceEnvironment serviceEnvironment, String portType) {
        if (m_config.get("worker_id") == null) {
            return Optional.empty();
        }
        String key = PortConfigurationExtractor.getPortKey(serviceEnvironment.getBaseName(), m_ports.getLocalWorkerN(),
            portType, serviceEnvironment.getInstanceId());
        if (m_config.get(key) == null) {
            return Optional.empty();
        }
        return Optional.of(m_ports.getPortForServiceInstance(serviceEnvironment.getBaseName(), portType,
            serviceEnvironment.getInstanceId()));
    }

    @Override
    public Optional<Integer> getZookeeperClientPort(ServiceEnvironment serviceEnvironment, boolean useSecure) {
        return getPort(serviceEnvironment, useSecure ? "secure_client" : "client");
    }
}
