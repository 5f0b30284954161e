package com.elverel.tabadmin.webapp.topology;

import com.google.common.base.Throwables;
import com.elverel.service.NodeIdentifier;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.agent.zookeeper.TabadminZNodeLayout;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.service.state.VersionInfo;
import com.elverel.tabadmin.storage.Versioned;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.topology.ControllerRequestedService.ControllerRequestedServiceState;
import com.elverel.tabadmin.topology.Host;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.exceptions.ValidationException;
import com.elverel.tabadmin.webapp.impl.ClusterPropertiesService;
import com.elverel.tabadmin.webapp.impl.NodeInfoService;
import com.elverel.tabadmin.webapp.impl.TimeoutService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiPredicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The cluster's topology: the pending version ("0") that changes are staged in, and the requested
 * version the nodes' agents carry out. Promoting copies the pending topology into a new version;
 * a node's agent follows the topology version its host record names.
 */
public class TopologyService implements AutoCloseable {
    private static final Logger s_logger = LoggerFactory.getLogger(TopologyService.class);

    private final TopologyStore m_topologyStore;
    private final ServerNodeStore m_serverNodeStore;
    private final NodeInfoService m_nodeInfoService;
    private final ServiceEnvironment m_serviceEnvironment;
    private final ClusterPropertiesService m_clusterPropertiesService;
    private final TimeoutService m_timeoutService;
    private final IConfiguration m_configuration;
    private final TabadminZNodeLayout m_layout;
    private final TopologyRequiredServices m_requiredServices;

    /** The result of storing a pending topology: the topology as it now stands. */
    public static final class PendingTopologyUpdate {
        private final VersionedTopology m_versionedTopology;

        PendingTopologyUpdate(VersionedTopology versionedTopology) {
            m_versionedTopology = versionedTopology;
        }

        public VersionedTopology getVersionedTopology() {
            return m_versionedTopology;
        }
    }

    public TopologyService(TopologyStore topologyStore, ServerNodeStore serverNodeStore, NodeInfoService nodeInfoService,
                           ServiceEnvironment serviceEnvironment, ClusterPropertiesService clusterPropertiesService,
                           TimeoutService timeoutService, IConfiguration configuration, TabadminZNodeLayout layout,
                           TopologyRequiredServices requiredServices) {
        m_topologyStore = topologyStore;
        m_serverNodeStore = serverNodeStore;
        m_nodeInfoService = nodeInfoService;
        m_serviceEnvironment = serviceEnvironment;
        m_clusterPropertiesService = clusterPropertiesService;
        m_timeoutService = timeoutService;
        m_configuration = configuration;
        m_layout = layout;
        m_requiredServices = requiredServices;
    }

    /** The version the nodes are asked to carry out. */
    public String getRequestedVersion() throws Exception {
        return m_topologyStore.getVersionInfo().getRequestedVersion();
    }

    /** The requested topology; empty (named after the requested version) when none is stored. */
    public VersionedTopology getRequestedTopology() throws Exception {
        String version = getRequestedVersion();
        return m_topologyStore.getTopology(version).orElseGet(() -> new VersionedTopology(version, Collections.emptyMap()));
    }

    /** The topology of the version; empty (with no nodes) when the version is not stored. */
    public VersionedTopology getTopology(String version) throws Exception {
        return m_topologyStore.getTopology(version).orElseGet(() -> new VersionedTopology(version, Collections.emptyMap()));
    }

    /**
     * The pending topology. Where nothing is pending yet, it starts as a copy of the requested one,
     * its node records to be created on the first store.
     */
    public VersionedTopology getPendingTopology() throws Exception {
        Optional<VersionedTopology> pending = m_topologyStore.getTopology(TabadminZNodeLayout.STAGED);
        if (pending.isPresent()) {
            return pending.get();
        }
        Map<String, Versioned<ClusterNode>> nodes = new LinkedHashMap<>();
        getRequestedTopology().getUnversionedClusterNodes().forEach((id, node) -> nodes.put(id, Versioned.unversioned(node)));
        return new VersionedTopology(TabadminZNodeLayout.STAGED, nodes);
    }

    /**
     * Stores the topology as the pending one. With {@code removeMissingNodes}, pending nodes the
     * topology no longer holds are marked removed, so promoting leaves them out.
     */
    public PendingTopologyUpdate updatePendingTopology(VersionedTopology topology, boolean removeMissingNodes) throws Exception {
        Map<String, Versioned<ClusterNode>> nodes = new LinkedHashMap<>(topology.getClusterNodes());
        if (removeMissingNodes) {
            Optional<VersionedTopology> stored = m_topologyStore.getTopology(TabadminZNodeLayout.STAGED);
            if (stored.isPresent()) {
                stored.get().getClusterNodes().forEach((id, node) -> {
                    if (!nodes.containsKey(id) && !node.getObject().isRemoved()) {
                        nodes.put(id, new Versioned<>(new ClusterNode.Builder().copyOf(node.getObject())
                            .withRemoved(true).build(), node.getVersion()));
                    }
                });
            }
        }
        m_topologyStore.setTopology(new VersionedTopology(TabadminZNodeLayout.STAGED, nodes));
        return new PendingTopologyUpdate(getPendingTopology());
    }

    /** Adds the services to the pending topology, creating the nodes they are on where needed. */
    public PendingTopologyUpdate addPendingServices(TopologyDeployment deployment) throws Exception {
        return changePendingServices(deployment, true);
    }

    /** Removes the services (matched by node and identity) from the pending topology. */
    public PendingTopologyUpdate removePendingServices(TopologyDeployment deployment) throws Exception {
        return changePendingServices(deployment, false);
    }

    private PendingTopologyUpdate changePendingServices(TopologyDeployment deployment, boolean add) throws Exception {
        VersionedTopology pending = getPendingTopology();
        Map<String, Versioned<ClusterNode>> nodes = pending.getClusterNodes();
        for (String nodeId : deployment.getNodes()) {
            Versioned<ClusterNode> node = nodes.get(nodeId);
            if (!add && (node == null || node.getObject().isRemoved())) {
                continue;
            }
            if (add && node == null && m_nodeInfoService != null && !NodeIdentifier.isExternalNode(nodeId)
                    && !m_nodeInfoService.getNode(nodeId).isPresent()) {
                throw new ValidationException("errors.topology.unknown_node", new ArrayList<>(Collections.singletonList(nodeId)));
            }
            Set<ControllerRequestedService> services = new LinkedHashSet<>();
            if (node != null && !node.getObject().isRemoved()) {
                services.addAll(node.getObject().getServices());
            }
            for (ControllerRequestedService service : deployment.getServices(nodeId)) {
                services.removeIf(existing -> existing.getServiceIdentity().equals(service.getServiceIdentity()));
                if (add) {
                    services.add(service);
                }
            }
            ClusterNode.Builder builder = node == null ? new ClusterNode.Builder() : new ClusterNode.Builder().copyOf(node.getObject());
            ClusterNode changed = builder.withServices(services).withRemoved(false).build();
            nodes.put(nodeId, new Versioned<>(changed, node == null ? Versioned.NEW : node.getVersion()));
        }
        m_topologyStore.setTopology(pending);
        return new PendingTopologyUpdate(getPendingTopology());
    }

    /** Fails when the pending topology differs from the requested one. */
    public void validateNoPendingTopologyChanges() throws Exception {
        if (hasPendingTopologyChanges()) {
            throw new ValidationException("errors.topology.pending_changes", new ArrayList<>());
        }
    }

    public boolean hasPendingTopologyChanges() throws Exception {
        Optional<VersionedTopology> pending = m_topologyStore.getTopology(TabadminZNodeLayout.STAGED);
        return pending.isPresent() && !withoutRemoved(pending.get().getUnversionedClusterNodes())
            .equals(withoutRemoved(getRequestedTopology().getUnversionedClusterNodes()));
    }

    private static Map<String, ClusterNode> withoutRemoved(Map<String, ClusterNode> nodes) {
        Map<String, ClusterNode> result = new LinkedHashMap<>(nodes);
        result.values().removeIf(node -> node == null || node.isRemoved());
        return result;
    }

    /**
     * Copies the pending topology (without removed nodes) into a new version and returns that
     * version; the requested version stays as it is.
     */
    public String promotePendingChanges() throws Exception {
        Map<String, ClusterNode> nodes = withoutRemoved(getPendingTopology().getUnversionedClusterNodes());
        if (m_requiredServices != null) {
            Set<String> missing = m_requiredServices.getMissingRequiredServices(nodes);
            if (!missing.isEmpty()) {
                throw new ValidationException("errors.topology.required_services_missing",
                    new ArrayList<>(Collections.singletonList(String.join(", ", missing))));
            }
        }
        AtomicInteger next = new AtomicInteger();
        m_topologyStore.updateVersionInfoAtomically(info -> {
            next.set(info.getNextVersion());
            return new VersionInfo(info.getRequestedVersion(), info.getNextVersion() + 1);
        });
        String version = Integer.toString(next.get());
        Map<String, Versioned<ClusterNode>> versioned = new LinkedHashMap<>();
        nodes.forEach((id, node) -> versioned.put(id, Versioned.unversioned(node)));
        m_topologyStore.setTopology(new VersionedTopology(version, versioned));
        s_logger.info("Promoted the pending topology to version {}.", version);
        return version;
    }

    /** Makes the version the requested one. */
    public void setRequestedVersion(String version) throws Exception {
        m_topologyStore.updateVersionInfoAtomically(info -> new VersionInfo(version, info.getNextVersion()));
    }

    /** Points the host record of every node of the version (the external one included) at it. */
    public void updateNodesToVersion(String version) throws Exception {
        if (m_serverNodeStore == null) {
            throw new IllegalStateException("No server node store to update the nodes with");
        }
        VersionedTopology topology = m_topologyStore.getTopology(version)
            .orElseThrow(() -> new IllegalStateException("No topology version " + version));
        for (String nodeId : topology.getClusterNodes().keySet()) {
            Optional<ZNode<Host>> host = m_serverNodeStore.getServerNode(nodeId);
            Host.Builder builder = host.isPresent() && host.get().getData() != null
                ? new Host.Builder().copyOf(host.get().getData()) : new Host.Builder();
            m_serverNodeStore.createOrSetServerNode(nodeId, builder.withTopologyVersion(version).build(),
                host.isPresent() ? host.get().getVersion() : -1);
        }
    }

    /** Promotes the pending topology, makes it the requested one and points the nodes at it. */
    public String promotePendingSetRequestedAndUpdateNodes() throws Exception {
        String version = promotePendingChanges();
        setRequestedVersion(version);
        updateNodesToVersion(version);
        return version;
    }

    /** Asks for the matching service instances to run, in a new requested version. */
    public String enableServiceInstances(BiPredicate<String, ServiceIdentity> filter) throws Exception {
        return setServiceInstancesState(filter, ControllerRequestedServiceState.ENABLED);
    }

    /** Asks for the matching service instances to stop, in a new requested version. */
    public String disableServiceInstances(BiPredicate<String, ServiceIdentity> filter) throws Exception {
        return setServiceInstancesState(filter, ControllerRequestedServiceState.DISABLED);
    }

    private String setServiceInstancesState(BiPredicate<String, ServiceIdentity> filter,
                                            ControllerRequestedServiceState state) throws Exception {
        validateNoPendingTopologyChanges();
        VersionedTopology pending = getPendingTopology();
        for (Map.Entry<String, Versioned<ClusterNode>> node : pending.getClusterNodes().entrySet()) {
            ClusterNode clusterNode = node.getValue().getObject();
            if (clusterNode.isRemoved()) {
                continue;
            }
            Set<ControllerRequestedService> services = new LinkedHashSet<>();
            for (ControllerRequestedService service : clusterNode.getServices()) {
                services.add(filter.test(node.getKey(), service.getServiceIdentity())
                    ? new ControllerRequestedService.Builder().copyOf(service).withRequestedDeploymentState(state).build()
                    : service);
            }
            node.setValue(new Versioned<>(new ClusterNode.Builder().copyOf(clusterNode).withServices(services).build(),
                node.getValue().getVersion()));
        }
        m_topologyStore.setTopology(pending);
        return promotePendingSetRequestedAndUpdateNodes();
    }

    /** The services and stores are owned by whoever made them. */
    @Override
    public void close() {
    }
}
