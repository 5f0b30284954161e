package com.elverel.tabadmin.webapp.deployment;

import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.impl.ServicePortsService;
import com.elverel.tabadmin.webapp.impl.status.ServiceStatusWatcher;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;
import com.elverel.tabadmin.webapp.topology.TopologyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carries a promoted topology version out: points the nodes at it, waits for the services to get
 * there, and removes the nodes the version no longer has.
 */
public class DeploymentHelper {
    private static final Logger s_logger = LoggerFactory.getLogger(DeploymentHelper.class);

    private final TopologyService m_topologyService;
    private final ServerNodeStore m_serverNodeStore;
    private final ServiceStatusWatcher m_statusWatcher;
    private final ServicePortsService m_servicePortsService;

    public DeploymentHelper(TopologyService topologyService, ServerNodeStore serverNodeStore,
                            ServiceStatusWatcher statusWatcher, ServicePortsService servicePortsService) {
        m_topologyService = topologyService;
        m_serverNodeStore = serverNodeStore;
        m_statusWatcher = statusWatcher;
        m_servicePortsService = servicePortsService;
    }

    /** Makes the version the requested one and points every node at it. */
    public void updateNodeTopologyVersion(String version) throws Exception {
        m_topologyService.setRequestedVersion(version);
        m_topologyService.updateNodesToVersion(version);
    }

    /**
     * Points the nodes at the version, as {@link #updateNodeTopologyVersion}; the services it holds
     * that the requested version before it did not.
     */
    public TopologyDeployment deployTopologyVersion(String version) throws Exception {
        Map<String, ClusterNode> before = nodes(m_topologyService.getRequestedTopology());
        updateNodeTopologyVersion(version);
        return TopologyDeployment.between(before, nodes(m_topologyService.getTopology(version)));
    }

    private static Map<String, ClusterNode> nodes(VersionedTopology topology) {
        Map<String, ClusterNode> nodes = new HashMap<>();
        if (topology != null) {
            topology.getClusterNodes().forEach((id, node) -> nodes.put(id, node == null ? null : node.getObject()));
        }
        return nodes;
    }

    /** Waits until the services of the deployment have reached the state requested of them. */
    public void waitForUpdateTopologies(TopologyDeployment deployment) throws Exception {
        m_statusWatcher.getBuilder().withServiceFilter(deployment.getServicePredicate()).waitForServices();
    }

    /** The nodes with a host record that the topology version does not have (or has as removed). */
    public List<String> getNodesToDelete(String version) throws Exception {
        VersionedTopology topology = m_topologyService.getTopology(version);
        List<String> toDelete = new ArrayList<>();
        for (String nodeId : m_serverNodeStore.getServerNodesIncludingExternal().keySet()) {
            Versioned<ClusterNode> node = topology.getClusterNodes().get(nodeId);
            if (node == null || node.getObject() == null || node.getObject().isRemoved()) {
                toDelete.add(nodeId);
            }
        }
        return toDelete;
    }

    /** Deletes the nodes' host records and gives back their ports. */
    public void deleteNodesAndRemovePorts(List<String> nodeIds) throws Exception {
        for (String nodeId : nodeIds) {
            s_logger.info("Removing node {}.", nodeId);
            m_serverNodeStore.deleteServerNode(nodeId);
            if (m_servicePortsService != null) {
                m_servicePortsService.removePortsOfNode(nodeId);
            }
        }
    }
}
