package com.elverel.tabadmin.topology;

import com.elverel.service.hosts.HostIdentifier;
import com.elverel.tabadmin.service.hosts.HostServiceSummary;
import com.elverel.tabadmin.service.state.ServerNodeStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * What the cluster runs where: every host (external ones included) with the services its current
 * topology version requests of it.
 */
public class ServiceState {

    private final ServerNodeStore m_serverNodeStore;
    private final TopologyStore m_topologyStore;

    public ServiceState(ServerNodeStore serverNodeStore, TopologyStore topologyStore) {
        m_serverNodeStore = serverNodeStore;
        m_topologyStore = topologyStore;
    }

    /**
     * Each host with the number of instances of each service requested of it in the topology
     * version the host is on. Services requested to be removed (state none) do not count.
     */
    public HostServiceSummary getAllHostsAndServices() throws Exception {
        HostServiceSummary summary = new HostServiceSummary();
        Map<String, Optional<VersionedTopology>> topologies = new HashMap<>();
        for (Map.Entry<String, Host> entry : m_serverNodeStore.getServerNodesIncludingExternal().entrySet()) {
            String nodeId = entry.getKey();
            Host host = entry.getValue();
            SortedMap<String, Integer> counts = new TreeMap<>();
            String version = host.getTopologyVersion();
            if (version != null) {
                Optional<VersionedTopology> topology = topologies.get(version);
                if (topology == null) {
                    topology = m_topologyStore.getTopology(version);
                    topologies.put(version, topology);
                }
                ClusterNode node = topology
                    .map(t -> t.getClusterNodes().get(nodeId))
                    .map(versioned -> versioned.getObject())
                    .orElse(null);
                if (node != null) {
                    for (ControllerRequestedService service : node.getServices()) {
                        if (service.getState() != ControllerRequestedService.ControllerRequestedServiceState.NONE) {
                            counts.merge(service.getName(), 1, Integer::sum);
                        }
                    }
                }
            }
            summary.addHost(new HostIdentifier(nodeId), host, counts);
        }
        return summary;
    }
}
