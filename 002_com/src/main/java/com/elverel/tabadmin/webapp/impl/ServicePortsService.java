package com.elverel.tabadmin.webapp.impl;

import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ports the cluster's service instances hold, from the ports registry.
 */
public class ServicePortsService {
    private static final Logger s_logger = LoggerFactory.getLogger(ServicePortsService.class);

    private final IServicePortsRegistry m_registry;

    public ServicePortsService(IServicePortsRegistry registry) {
        m_registry = registry;
    }

    /** The registered instances of the service on the node. */
    public List<ServiceInstancePorts> getServiceInstancePorts(String nodeId, String serviceName) {
        return m_registry.getServiceInstancePortsList(node -> node.equalsIgnoreCase(nodeId),
            serviceName::equals, IServicePortsRegistry.ANY_INSTANCE);
    }

    /** The primary port of the instance, or -1 when it holds none. */
    public int getPort(String nodeId, String serviceName, int instanceId) {
        return getServiceInstancePorts(nodeId, serviceName).stream()
            .filter(instance -> instance.getInstanceId() == instanceId)
            .flatMap(instance -> instance.getPorts().stream())
            .mapToInt(descriptor -> descriptor.getPort())
            .findFirst()
            .orElse(-1);
    }

    /** Gives back the ports of every instance of the node. */
    public void removePortsOfNode(String nodeId) {
        for (ServiceInstancePorts instance : m_registry.getServiceInstancePortsList(node -> node.equalsIgnoreCase(nodeId),
                IServicePortsRegistry.ANY_SERVICE, IServicePortsRegistry.ANY_INSTANCE)) {
            m_registry.unregisterServiceInstancePorts(instance.getNodeId(), instance.getServiceName(), instance.getInstanceId());
        }
        s_logger.info("Removed the ports of node {}.", nodeId);
    }
}
