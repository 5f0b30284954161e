/*
 * Reports which required services a topology lacks. Every live, non-external node must run the
 * agent, and the controller and coordination service must each appear on at least one such node.
 * Removed nodes, null nodes and the external pseudo-node are ignored for all three checks.
 */
package com.elverel.tabadmin.webapp.topology;

import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The services a topology may not go without: the agent on every node, and the controller and the
 * coordination service somewhere in the cluster.
 */
public class TopologyRequiredServices {
    private final IConfiguration m_configuration;

    public TopologyRequiredServices(ServiceEnvironment serviceEnvironment, IConfiguration configuration,
                                    NodeInfoService nodeInfoService, ServerNodeStore serverNodeStore,
                                    TopologyStore topologyStore) {
        m_configuration = configuration;
    }

    public IConfiguration getConfiguration() {
        return m_configuration;
    }

    /** The required services the topology lacks, as {@code service} or {@code service on node}. */
    public Set<String> getMissingRequiredServices(Map<String, ClusterNode> topology) {
        // A TreeSet keeps the messages sorted and free of duplicates.
        Set<String> missing = new TreeSet<>();
        boolean hasController = false;
        boolean hasCoordination = false;
        for (Map.Entry<String, ClusterNode> node : topology.entrySet()) {
            // Services on the external node do not count toward the controller or coordination
            // service either.
            if (node.getValue() == null || node.getValue().isRemoved()
                    || com.elverel.service.NodeIdentifier.isExternalNode(node.getKey())) {
                continue;
            }
            boolean hasAgent = false;
            for (ControllerRequestedService service : node.getValue().getServices()) {
                String name = service.getName();
                hasAgent |= ServiceConfiguration.TABADMINAGENT.getServiceName().equals(name);
                hasController |= ServiceConfiguration.TABADMINCONTROLLER.getServiceName().equals(name);
                hasCoordination |= ServiceConfiguration.ZOOKEEPER.getServiceName().equals(name);
            }
            // For example, with n1 {agent, controller} and n2 {coordination}, only the agent on n2
            // is reported.
            if (!hasAgent) {
                missing.add(ServiceConfiguration.TABADMINAGENT.getServiceName() + " on " + node.getKey());
            }
        }
        // An empty map reports nothing. A map with only removed or external nodes still reports
        // the controller and coordination service as missing.
        if (!topology.isEmpty()) {
            if (!hasController) {
                missing.add(ServiceConfiguration.TABADMINCONTROLLER.getServiceName());
            }
            if (!hasCoordination) {
                missing.add(ServiceConfiguration.ZOOKEEPER.getServiceName());
            }
        }
        return missing;
    }
}
