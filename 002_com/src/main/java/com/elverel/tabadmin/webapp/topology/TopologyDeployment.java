/*
 * Collects service instances grouped by node id, as a set per node in insertion order, so the same
 * service added twice to a node is held once. Deployments are built either from every live node of
 * a topology, from the difference between two topologies, or from the versions the host records
 * follow. They are then narrowed with filter methods, each of which returns a new deployment. They
 * are finally read back as nodes, entries, or a predicate over node id and service identity.
 */
package com.elverel.tabadmin.webapp.topology;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;
import com.elverel.service.NodeIdentifier;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.topology.VersionedTopology;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Service instances by the node they are (to be) deployed on.
 */
public class TopologyDeployment {
    /**
     * Keys are node ids; values are kept by their own equality, in the order they were first
     * added.
     */
    private final SetMultimap<String, ControllerRequestedService> m_services = LinkedHashMultimap.create();

    public TopologyDeployment() {
    }

    /** The services of the topology's nodes; removed nodes are left out. */
    public static TopologyDeployment fromVersionedTopology(Map<String, Versioned<ClusterNode>> clusterNodes) {
        // Null entries, nodes without an object, and nodes marked removed add nothing, so such
        // nodes never appear in getNodes.
        TopologyDeployment deployment = new TopologyDeployment();
        clusterNodes.forEach((nodeId, node) -> {
            if (node != null && node.getObject() != null && !node.getObject().isRemoved()) {
                node.getObject().getServices().forEach(service -> deployment.addService(nodeId, service));
            }
        });
        return deployment;
    }

    /** The services of {@code after} that {@code before} does not hold as they are. */
    public static TopologyDeployment between(Map<String, ClusterNode> before, Map<String, ClusterNode> after) {
        TopologyDeployment deployment = new TopologyDeployment();
        // Only nodes of after are visited, so a node or service that after drops is not reported.
        after.forEach((nodeId, node) -> {
            if (node == null || node.isRemoved()) {
                return;
            }
            ClusterNode old = before.get(nodeId);
            // A node that is new, or that was removed before, counts as having no services, so all
            // its services are reported. For example, before n1 {a} and after n1 {a, b} gives n1
            // {b}.
            Set<ControllerRequestedService> oldServices = old == null || old.isRemoved()
                ? Set.of() : old.getServices();
            node.getServices().stream()
                .filter(service -> !oldServices.contains(service))
                .forEach(service -> deployment.addService(nodeId, service));
        });
        return deployment;
    }

    /**
     * The services requested of every node, the external pseudo-node included, each from the
     * topology version its host record follows.
     */
    public static TopologyDeployment enumerateServicesOnNodesIncludingExternal(ServerNodeStore serverNodeStore,
                                                                               TopologyStore topologyStore) throws Exception {
        TopologyDeployment deployment = new TopologyDeployment();
        for (Map.Entry<String, com.elverel.tabadmin.topology.Host> host
                : serverNodeStore.getServerNodesIncludingExternal().entrySet()) {
            String version = host.getValue().getTopologyVersion();
            // A host that follows no version, or a version no longer stored, contributes nothing.
            if (version == null) {
                continue;
            }
            java.util.Optional<VersionedTopology> topology = topologyStore.getTopology(version);
            if (!topology.isPresent()) {
                continue;
            }
            // The node is looked up in the host's own topology version under the host's key, so
            // different hosts may come from different versions.
            Versioned<ClusterNode> node = topology.get().getClusterNodes().get(host.getKey());
            if (node != null && node.getObject() != null && !node.getObject().isRemoved()) {
                node.getObject().getServices().forEach(service -> deployment.addService(host.getKey(), service));
            }
        }
        return deployment;
    }

    public TopologyDeployment addService(String nodeId, ControllerRequestedService service) {
        m_services.put(nodeId, service);
        return this;
    }

    public TopologyDeployment filter(BiPredicate<String, ControllerRequestedService> predicate) {
        // The result is a fresh deployment; this one is left unchanged.
        TopologyDeployment deployment = new TopologyDeployment();
        m_services.entries().stream()
            .filter(entry -> predicate.test(entry.getKey(), entry.getValue()))
            .forEach(entry -> deployment.addService(entry.getKey(), entry.getValue()));
        return deployment;
    }

    public TopologyDeployment filterByServiceName(Predicate<String> serviceName) {
        return filter((nodeId, service) -> serviceName.test(service.getName()));
    }

    public TopologyDeployment filterByServiceName(String serviceName) {
        return filterByServiceName(serviceName::equals);
    }

    public TopologyDeployment filterByNode(String nodeId) {
        return filter((node, service) -> node.equals(nodeId));
    }

    public boolean isEmpty() {
        return m_services.isEmpty();
    }

    public boolean contains(String nodeId, ServiceIdentity identity) {
        // An unknown node gives an empty set, so the answer is false.
        return m_services.get(nodeId).stream().anyMatch(service -> identity.equals(service.getServiceIdentity()));
    }

    /** The node ids that have services here. */
    public Set<String> getNodes() {
        // This is a copy, so changing it does not touch the deployment.
        return new LinkedHashSet<>(m_services.keySet());
    }

    public Set<NodeIdentifier> getNodeIdentifiers() {
        return m_services.keySet().stream().map(NodeIdentifier::new).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    public Set<ControllerRequestedService> getServices(String nodeId) {
        // The multimap's view for the node: an empty set for an unknown node, and it follows later
        // additions.
        return m_services.get(nodeId);
    }

    public Collection<Map.Entry<String, ControllerRequestedService>> getEntries() {
        return m_services.entries();
    }

    /** Matches the service instances held here, by node id and identity. */
    public BiPredicate<String, ServiceIdentity> getServicePredicate() {
        // The identities are taken at call time; services added afterwards are not matched by the
        // returned predicate.
        SetMultimap<String, ServiceIdentity> identities = LinkedHashMultimap.create();
        m_services.forEach((nodeId, service) -> identities.put(nodeId, service.getServiceIdentity()));
        return (nodeId, identity) -> identities.containsEntry(nodeId, identity);
    }

    @Override
    public String toString() {
        return m_services.toString();
    }
}
