/*
 * Finds where the repository runs: which node holds the active PostgreSQL master, and which
 * repository instance the requested topology places on a given node. getMasterNodeId asks the
 * master retriever, giving it the requested configuration, then turns the returned host name into
 * a node id through the server node store. getPgsqlIdentity looks that node up in the requested
 * topology and picks its PGSQL service. Callers chain the two, passing the master node id into
 * getPgsqlIdentity. The four collaborators are set once in the constructor and never changed.
 */
package com.elverel.tabadmin.webapp.postgres;

import com.elverel.cluster.zk.IMasterNodeRetriever;
import com.elverel.cluster.zk.IMasterNodeValue;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.service.state.ServerNodeStore;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.ControllerRequestedService;
import com.elverel.tabadmin.webapp.config.ConfigurationService;
import com.elverel.tabadmin.webapp.topology.TopologyService;

import java.util.HashMap;
import java.util.Optional;

/**
 * Where the repository runs: the node of the active repository (the PostgreSQL master) and the
 * repository instance there.
 */
public class PostgresTopologyHelper {
    private final IMasterNodeRetriever m_masterNodeRetriever;
    private final ConfigurationService m_configurationService;
    private final ServerNodeStore m_serverNodeStore;
    private final TopologyService m_topologyService;

    public PostgresTopologyHelper(IMasterNodeRetriever masterNodeRetriever, ConfigurationService configurationService,
                                  ServerNodeStore serverNodeStore, TopologyService topologyService) {
        m_masterNodeRetriever = masterNodeRetriever;
        m_configurationService = configurationService;
        m_serverNodeStore = serverNodeStore;
        m_topologyService = topologyService;
    }

    /** The node id of the active repository. */
    public String getMasterNodeId() throws Exception {
        // The requested configuration goes in as a new HashMap copy, so the retriever never works
        // on the map the configuration service returned.
        IMasterNodeValue master = m_masterNodeRetriever.getPgsqlMasterWithConfigFallback(
            new HashMap<>(m_configurationService.getRequestedConfiguration()));
        // A missing value or a missing host leaves nothing to resolve, so this throws instead of
        // returning null; callers never get a null id.
        if (master == null || master.getHost() == null) {
            throw new IllegalStateException("The active repository is not known");
        }
        // The host name is resolved to its server node record, and only that record's id is
        // returned.
        return m_serverNodeStore.resolveHostByName(master.getHost()).getId();
    }

    /** The repository instance the requested topology has on the node, if any. */
    public Optional<ServiceIdentity> getPgsqlIdentity(String nodeId) throws Exception {
        ClusterNode node = m_topologyService.getRequestedTopology().getClusterNode(nodeId);
        // A node that the requested topology lacks, or marks as removed, counts as having no
        // repository instance: the result is empty, not an error.
        if (node == null || node.isRemoved()) {
            return Optional.empty();
        }
        // Services are matched by name against the PGSQL service name; if a node listed several,
        // only the first in getServices order is returned.
        return node.getServices().stream()
            .filter(service -> ServiceConfiguration.PGSQL.getServiceName().equals(service.getName()))
            .map(ControllerRequestedService::getServiceIdentity)
            .findFirst();
    }
}
