/*
 * Shared topology utilities for upgrade operations, built on a TopologyStore and a
 * ServerNodeStore. The pending topology lives under key "0"; callers edit it, save it with
 * setTopology, then call promotePendingToRequestedAndMakeCurrentForAll. Promotion runs in a fixed
 * order: it reserves the next version number, copies the pending nodes into a topology at that
 * version, points the requested version at it, and finally sets that topology version on each
 * server node. The service checks filter the pending topology's deployment by service name.
 */
package com.elverel.installer.operations;

import com.google.common.base.Throwables;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.agent.zookeeper.ZNode;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.service.state.VersionInfo;
import com.elverel.tabadmin.topology.Host;
import com.elverel.tabadmin.topology.TopologyStore;
import com.elverel.tabadmin.topology.VersionedTopology;
import com.elverel.tabadmin.webapp.topology.TopologyDeployment;

import java.util.Collection;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * This class holds topology utilities and provides a place to share them
 */
public class UpdateTopologyHelper {

    private final TopologyStore m_topologyStore;
    private final ServerNodeStore m_serverNodeStore;

    /**
     * Throws instead of returning empty, so every caller can assume a pending topology exists.
     */
    public VersionedTopology getPendingTopology() throws Exception {
        Optional<VersionedTopology> pendingTopology = m_topologyStore.getTopology("0");

        if (!pendingTopology.isPresent()){
            throw new RuntimeException("Failed to load pending topology during upgrade operation.");
        }

        return pendingTopology.get();
    }

    public UpdateTopologyHelper(InstallerConfiguration configuration, TopologyStore topologyStore, ServerNodeStore serverNodeStore) {
        m_topologyStore = topologyStore;
        m_serverNodeStore = serverNodeStore;
    }

    /**
     * Unchecked exceptions pass through unchanged. Checked ones, such as those from loading the
     * topology, are wrapped in RuntimeException so the method needs no throws clause.
     */
    public boolean checkIfServicesPresent(Predicate<String> filterPredicate){

        try {
            TopologyDeployment topologyDeployment = TopologyDeployment.fromVersionedTopology(getPendingTopology().getClusterNodes());
            TopologyDeployment filteredInstances = topologyDeployment.filterByServiceName(filterPredicate);

            // True when at least one service instance in the pending topology has a name the
            // predicate accepts.
            return !filteredInstances.isEmpty();
        } catch (Exception e) {
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }

    public boolean areRepositoryServicesPresent() {
        // Matches the PGSQL service's name exactly.
        return this.checkIfServicesPresent(name -> name.equals(ServiceConfiguration.PGSQL.getServiceName()));
    }

    private String getNextVersionAndIncrement() throws Exception {
        // The lambda cannot assign a local variable, so this holder carries the reserved number
        // out. It stays at -1 only if the update never runs the lambda.
        AtomicInteger intHolder = new AtomicInteger(-1);

        m_topologyStore.updateVersionInfoAtomically(versionInfo -> {
            int nextVersion = versionInfo.getNextVersion();
            intHolder.set(nextVersion);
            // Keeps the requested version and bumps the counter. For example, a next version of 7
            // returns "7" and stores 8 as the next, so a later call gets "8".
            return new VersionInfo(versionInfo.getRequestedVersion(), nextVersion + 1);
        });

        return String.valueOf(intHolder.get());
    }

    public void promotePendingToRequestedAndMakeCurrentForAll() throws Exception {
        String nextVersion = getNextVersionAndIncrement();

        // Now that we have the version, create an updated topology at that version
        Optional<VersionedTopology> pending= m_topologyStore.getTopology("0");
        if (pending.isPresent()) {
            // The copy takes the reserved number as its id and the pending nodes as its content.
            VersionedTopology updatedTopology = new VersionedTopology(nextVersion, pending.get().getClusterNodes());
            m_topologyStore.setTopology(updatedTopology);
        } else {
            // When this throws, the reserved number has already been consumed, because the counter
            // was bumped first.
            throw new RuntimeException("Failed to load pending topology while promoting.");
        }

        // Now that the topology is saved, advance the requested version to it
        m_topologyStore.updateVersionInfoAtomically(oldInfo -> new VersionInfo(nextVersion, oldInfo.getNextVersion()));

        // Then advance every node to the new topology version
        this.setCurrentTopologyVersion(nextVersion);
    }

    /**
     * Saves whatever topology is given, including the pending one, without touching the version
     * info.
     */
    public void setTopology(VersionedTopology updatedTopology){
        m_topologyStore.setTopology(updatedTopology);
    }

    private void writeHostNode(String nodeId, Host host, Optional<ZNode<Host>> hostZNode) throws Exception{
        // The value stays -1 only when no ZNode was read. setCurrentTopologyVersion checks
        // presence first, so it always passes the stat version read with the node.
        int version = -1;
        if (hostZNode.isPresent()) {
            version = hostZNode.get().getStat().getVersion();
        }

        // The id is lowercased for the write even though it was read in its original case.
        m_serverNodeStore.createOrSetServerNode(nodeId.toLowerCase(), host, version);
    }

    private void setCurrentTopologyVersion(String version) throws Exception {
        // Confirms a topology was saved at this version before any node is pointed at it.
        Optional<VersionedTopology> topology = m_topologyStore.getTopology(version);

        if (!topology.isPresent()) {
            throw new RuntimeException("Could not find the current revision to set all nodes to.");
        }

        // Includes external nodes as well, so they are moved to the new topology version too.
        Collection<String> nodeIds = m_serverNodeStore.getServerNodesIncludingExternal().keySet();
        for (String nodeId : nodeIds) {
            Optional<ZNode<Host>> hostZNode = m_serverNodeStore.getServerNode(nodeId);

            // Ensure the node is present before setting it, so no new nodes get created
            if (!hostZNode.isPresent()) {
                throw new IllegalArgumentException("Unable to update topology for missing node " + nodeId);
            }

            // Copies the node's Host and changes only its topology version. Nodes updated before a
            // later failure keep the new version.
            final Host host = new Host.Builder().copyOf(hostZNode.get().getData()).withTopologyVersion(version).build();
            writeHostNode(nodeId, host, hostZNode);
        }
    }
}
