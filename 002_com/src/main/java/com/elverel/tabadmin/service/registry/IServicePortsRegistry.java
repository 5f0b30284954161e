package com.elverel.tabadmin.service.registry;

import java.util.List;
import java.util.function.Predicate;

/**
 * Which ports the instances of the cluster's services have, by node, service and instance.
 * Instance ids are matched as text ("0", "1", ...).
 */
public interface IServicePortsRegistry {
    Predicate<String> ANY_NODE = node -> true;
    Predicate<String> ANY_SERVICE = service -> true;
    Predicate<String> ANY_INSTANCE = instance -> true;

    /** The registered instances whose node, service and instance the filters accept. */
    List<ServiceInstancePorts> getServiceInstancePortsList(Predicate<String> nodeFilter,
                                                           Predicate<String> serviceFilter,
                                                           Predicate<String> instanceFilter);

    /** The registered instances of this node whose service and instance the filters accept. */
    List<ServiceInstancePorts> getServiceInstancePortsList(Predicate<String> serviceFilter,
                                                           Predicate<String> instanceFilter);

    /** All registered instances. */
    default List<ServiceInstancePorts> getServiceInstancePortsList() {
        return getServiceInstancePortsList(ANY_NODE, ANY_SERVICE, ANY_INSTANCE);
    }

    /** Registers the ports of an instance, replacing those it had. */
    void registerServiceInstancePorts(ServiceInstancePorts ports);

    /** Removes the ports of an instance. */
    void unregisterServiceInstancePorts(String nodeId, String serviceName, int instanceId);

    /** Whether the node's instances hold the port, for any service. */
    default boolean isPortRegistered(String nodeId, int port) {
        return getServiceInstancePortsList(node -> node.equalsIgnoreCase(nodeId), ANY_SERVICE, ANY_INSTANCE).stream()
            .flatMap(instance -> instance.getPorts().stream())
            .anyMatch(descriptor -> descriptor.getPort() == port);
    }

    /** Whether an instance is accepted by the filters. */
    static boolean matches(ServiceInstancePorts instance, Predicate<String> nodeFilter,
                           Predicate<String> serviceFilter, Predicate<String> instanceFilter) {
        return nodeFilter.test(instance.getNodeId()) && serviceFilter.test(instance.getServiceName())
            && instanceFilter.test(Integer.toString(instance.getInstanceId()));
    }
}
