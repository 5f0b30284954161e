/*
 * Lists the Postgres database hosts in two ways. All hosts are read from application configuration
 * once, at construction, and kept as a set. Enabled hosts are worked out on each call from the
 * cluster node reader. Each node's services are scanned for pgsql instance 0, and that service's
 * requested target deployment state is recorded under the host's canonical address. Only hosts
 * whose state is ENABLED are returned.
 */
package com.elverel.cluster.postgres.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.service.CurrentDeploymentState;
import com.elverel.service.ServiceConfiguration;
import com.elverel.tabadmin.topology.ClusterNode;
import com.elverel.tabadmin.topology.Host;
import com.elverel.tabadmin.topology.IClusterNodeReader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TSMPostgresHosts implements IPostgresHosts {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(TSMPostgresHosts.class);

    private final IClusterNodeReader m_clusterNodeReader;
    /**
     * This is filled once in the constructor, and getAllDbHosts returns this same instance.
     */
    private final Set<String> m_allDBHosts;

    public TSMPostgresHosts(IAppConfig appConfig, IClusterNodeReader clusterNodeReader) {
        // Copying into a HashSet drops any host name that appears more than once in the
        // configuration.
        m_allDBHosts = Sets.newHashSet(ConfigUtils.getAllDBHosts(appConfig));
        m_clusterNodeReader = clusterNodeReader;
    }

    /**
     * Returns all db hosts for which the target deployment state is enabled.
     */
    @Override
    public Set<String> getEnabledDbHosts() {
        // The topology is read again on every call, so repeated calls can return different sets.
        Map<String, CurrentDeploymentState> states = getPostgresTargetDeploymentStates();

        return states.entrySet()
            .stream()
            .filter(entry -> CurrentDeploymentState.ENABLED.equals(entry.getValue()))
            .map(entry -> entry.getKey())
            .collect(Collectors.toSet());
    }

    /**
     * Returns all db hosts in the tsm configuration.
     */
    @Override
    public Set<String> getAllDbHosts() {
        return m_allDBHosts;
    }

    /**
     * Returns a Map of all nodes/hosts and their requested/target deployment states that are running
     * a pgsql service.
     *
     * @return a Map of host/target deployment state pairs
     */
    @VisibleForTesting
    Map<String, CurrentDeploymentState> getPostgresTargetDeploymentStates() {
        Map<String, CurrentDeploymentState> rVal = new HashMap<>();

        Map<Host, ClusterNode> clusterNodes = m_clusterNodeReader.getClusterNodes();
        // Entries are keyed by canonical address. If two puts land on the same address, the later
        // one overwrites the earlier, and the cluster map's iteration order decides which remains.
        clusterNodes.forEach((host, clusterNode) -> clusterNode.getServices()
            .stream()
            .filter(crs -> crs.getName().equals(ServiceConfiguration.PGSQL.getServiceName()))
            .filter(crs -> crs.getInstanceId() == 0)
            .map(crs -> crs.getRequestedDeploymentState().getTargetDeploymentState())
            .forEach(
                targetDeploymentState -> rVal.put(host.getCanonicalAddress(), targetDeploymentState)));
        // The guard avoids walking the map at all when info logging is off.
        if (S_LOGGER.isInfoEnabled()) {
            rVal.forEach((host, targetDeploymentState) -> S_LOGGER.info(
                "Postgres host {} has target deployment state {}", host, targetDeploymentState));
        }
        // Nodes with no pgsql instance 0 are absent from the map, so getEnabledDbHosts never lists
        // them.
        return rVal;
    }
}
