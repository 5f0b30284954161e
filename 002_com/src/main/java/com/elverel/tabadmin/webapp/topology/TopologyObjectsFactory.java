/*
 * Builds the REST answers for a topology and its broken constraints. The topology is walked node
 * by node, grouping each node's instances under their service name. Constraint violations are
 * copied into a list of key and parameter pairs. Both methods accept a null input and return an
 * empty result for it.
 */
package com.elverel.tabadmin.webapp.topology;

import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.Host;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.viewmodels.InstanceDataType;
import com.elverel.tabadmin.webapp.viewmodels.NodeTopologyType;
import com.elverel.tabadmin.webapp.viewmodels.ServiceStateType;
import com.elverel.tabadmin.webapp.viewmodels.ServiceSummaryType;
import com.elverel.tabadmin.webapp.viewmodels.TopologyVersionType;
import com.elverel.tabadmin.webapp.viewmodels.ViolatedTopologyConstraintType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns topologies into the objects the controller's REST API answers with.
 */
public final class TopologyObjectsFactory {
    private TopologyObjectsFactory() {
    }

    /**
     * The topology as its clients see it: for each node (removed ones left out) the instances of
     * each service, and the node's role (from the hosts, where given, when the topology has none).
     */
    public static TopologyVersionType convertVersionedTopologyToClientObject(String apiVersion, String version,
                                                                          VersionedTopology topology,
                                                                          Map<String, Host> hosts) {
        TopologyVersionType result = new TopologyVersionType().setVersion(version);
        // With no topology the answer carries only the version and no nodes.
        if (topology == null) {
            return result;
        }
        for (Map.Entry<String, Versioned<ClusterNode>> entry : topology.getClusterNodes().entrySet()) {
            ClusterNode node = entry.getValue() == null ? null : entry.getValue().getObject();
            if (node == null || node.isRemoved()) {
                continue;
            }
            String role = node.getRole();
            // The topology's own role wins. Otherwise the first role of the node's host record is
            // used; with no host or no roles, the role stays null.
            if (role == null && hosts != null && hosts.get(entry.getKey()) != null
                    && hosts.get(entry.getKey()).getRoles() != null && !hosts.get(entry.getKey()).getRoles().isEmpty()) {
                role = hosts.get(entry.getKey()).getRoles().get(0);
            }
            NodeTopologyType nodeType = new NodeTopologyType().setRole(role);
            for (ControllerRequestedService service : node.getServices()) {
                // Instances of the same service on a node share one summary, created when the name
                // is first seen.
                ServiceSummaryType summary = nodeType.getServices().computeIfAbsent(service.getName(), name -> new ServiceSummaryType());
                ControllerRequestedService.ControllerRequestedServiceState state = service.getRequestedDeploymentState();
                summary.addInstance(new InstanceDataType()
                    .setInstanceId(Integer.toString(service.getInstanceId()))
                    .setBinaryVersion(service.getVersion())
                    .setRequestedDeploymentState(state != null && state.shouldProcessBeRunning()
                        ? ServiceStateType.Enabled : ServiceStateType.Disabled));
            }
            result.getNodes().put(entry.getKey(), nodeType);
        }
        return result;
    }

    /** The broken constraints, by message key with their parameters, as the API answers them. */
    public static List<ViolatedTopologyConstraintType> convertViolatedTopologyConstraintsToClientObject(
            Map<String, List<Object>> violatedConstraints) {
        List<ViolatedTopologyConstraintType> result = new ArrayList<>();
        if (violatedConstraints != null) {
            violatedConstraints.forEach((key, params) -> result.add(new ViolatedTopologyConstraintType()
                .setKey(key).setParams(params == null ? new ArrayList<>() : new ArrayList<>(params))));
        }
        return result;
    }
}
