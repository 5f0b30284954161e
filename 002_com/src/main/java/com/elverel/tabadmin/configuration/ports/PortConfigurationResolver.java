package com.elverel.tabadmin.configuration.ports;

import com.elverel.service.INodeInfoProvider;
import com.elverel.service.NodeIdentifier;
import com.elverel.tabadmin.configuration.ConfigurationSettingsImpl;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.service.registry.IServicePortsRegistry;
import com.elverel.tabadmin.service.registry.PortDescriptor;
import com.elverel.tabadmin.service.registry.ServiceInstancePorts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns the ports registry into the port configuration the services read (the format of
 * {@link PortConfigurationExtractor}): the cluster's nodes are the workers in the order of their
 * node ids (the external pseudo-node left out), and each registered port of an instance on one of
 * them becomes a key of its worker.
 */
public class PortConfigurationResolver {
    private final IServicePortsRegistry m_registry;
    private final Map<String, String> m_nodeIdAddressMap;
    private final INodeInfoProvider m_nodeInfoProvider;

    public PortConfigurationResolver(IServicePortsRegistry registry, Map<String, String> nodeIdAddressMap,
                                     INodeInfoProvider nodeInfoProvider) {
        m_registry = registry;
        m_nodeIdAddressMap = nodeIdAddressMap;
        m_nodeInfoProvider = nodeInfoProvider;
    }

    /** The worker name of each node, by node id. */
    public Map<String, String> getWorkerNames() {
        List<String> nodeIds = new ArrayList<>(m_nodeIdAddressMap.keySet());
        nodeIds.removeIf(NodeIdentifier::isExternalNode);
        nodeIds.sort(String.CASE_INSENSITIVE_ORDER);
        Map<String, String> workers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < nodeIds.size(); i++) {
            workers.put(nodeIds.get(i), "worker" + i);
        }
        return workers;
    }

    /** The worker name of this node. */
    public String getLocalWorkerName() {
        String worker = getWorkerNames().get(m_nodeInfoProvider.getUniqueNodeIdentifier());
        if (worker == null) {
            throw new IllegalStateException("This node " + m_nodeInfoProvider.getUniqueNodeIdentifier() + " is not one of the cluster's nodes");
        }
        return worker;
    }

    public IConfigurationSettings getPortConfiguration() {
        Map<String, String> workers = getWorkerNames();
        IConfigurationSettings config = ConfigurationSettingsImpl.newConfigurationSettings();
        for (ServiceInstancePorts instance : m_registry.getServiceInstancePortsList()) {
            String worker = workers.get(instance.getNodeId());
            if (worker == null) {
                continue;
            }
            for (PortDescriptor port : instance.getPorts()) {
                config.put(PortConfigurationExtractor.getPortKey(instance.getServiceName(), worker, port.getType(),
                    instance.getInstanceId()), port.getPort());
            }
        }
        return config;
    }
}
