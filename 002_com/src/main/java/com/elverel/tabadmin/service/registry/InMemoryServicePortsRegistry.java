/*
 * Keeps the ports of registered instances in a list in memory and filters them with the
 * interface's matches. Register, unregister and the three-filter query are synchronized on the
 * registry, so each sees the list whole, and queries return a new list. The two-filter query
 * limits results to this node's id from the node info provider, compared without case.
 */
package com.elverel.tabadmin.service.registry;

import com.elverel.service.INodeInfoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * A ports registry kept in memory, for a node setting itself up before the cluster's registry
 * exists.
 */
public class InMemoryServicePortsRegistry implements IServicePortsRegistry {
    private final INodeInfoProvider m_nodeInfoProvider;
    private final List<ServiceInstancePorts> m_instances = new ArrayList<>();

    public InMemoryServicePortsRegistry(INodeInfoProvider nodeInfoProvider) {
        m_nodeInfoProvider = nodeInfoProvider;
    }

    @Override
    public synchronized List<ServiceInstancePorts> getServiceInstancePortsList(Predicate<String> nodeFilter,
                                                                               Predicate<String> serviceFilter,
                                                                               Predicate<String> instanceFilter) {
        return m_instances.stream()
            .filter(instance -> IServicePortsRegistry.matches(instance, nodeFilter, serviceFilter, instanceFilter))
            .collect(Collectors.toList());
    }

    @Override
    public List<ServiceInstancePorts> getServiceInstancePortsList(Predicate<String> serviceFilter,
                                                                  Predicate<String> instanceFilter) {
        String localNode = m_nodeInfoProvider.getUniqueNodeIdentifier();
        // This method is not synchronized itself; it delegates to the synchronized three-filter
        // query.
        return getServiceInstancePortsList(localNode::equalsIgnoreCase, serviceFilter, instanceFilter);
    }

    @Override
    public synchronized void registerServiceInstancePorts(ServiceInstancePorts ports) {
        // Any entry of the same node (compared without case), service and instance is removed
        // before adding. That keeps each instance listed once, and registering it again replaces
        // its ports.
        m_instances.removeIf(instance -> instance.isInstance(ports.getNodeId(), ports.getServiceName(), ports.getInstanceId()));
        m_instances.add(ports);
    }

    @Override
    public synchronized void unregisterServiceInstancePorts(String nodeId, String serviceName, int instanceId) {
        m_instances.removeIf(instance -> instance.isInstance(nodeId, serviceName, instanceId));
    }
}
