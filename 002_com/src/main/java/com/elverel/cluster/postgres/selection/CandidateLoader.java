/*
 * Narrows the configured Postgres hosts down to those that may become master, and records each
 * one's timestamp and state. The builder calls first collect excluded hosts and set a minimum
 * state. loadValidCandidates then builds a WorkerNode per host, reads its timestamp and state
 * through the Curator client and wraps them in a WorkerNodeInfo. It keeps the infos that pass the
 * enabled, excluded and state checks. Hosts that fail those checks still count toward the newest
 * timestamp, which is written onto every kept info at the end.
 */
package com.elverel.cluster.postgres.selection;

import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.postgres.selection.strategies.WorkerNodeInfo;
import com.elverel.cluster.postgres.util.IPostgresHosts;
import com.elverel.cluster.util.ConfigUtils;
import com.elverel.cluster.zk.postgres.NodeState;
import com.elverel.cluster.zk.postgres.WorkerNode;

import java.util.HashSet;
import java.util.Set;

import org.apache.curator.framework.CuratorFramework;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that loads available candidates for becoming Postgres Master and provides all needed data about them
 */
public class CandidateLoader {

    public static final Logger S_LOGGER = LoggerFactory.getLogger(CandidateLoader.class);

    private final IAppConfig m_appConfig;
    private final IPostgresHosts m_postgresHosts;
    /**
     * Only ever grows, so exclusions from repeated calls build up on the same loader.
     */
    private final Set<String> m_excludedPgsqlHosts = new HashSet<>();
    /**
     * Candidates whose state orders below this value by compareTo are rejected.
     */
    private NodeState m_minimumState = NodeState.CONNECTED;


    public CandidateLoader(IAppConfig appConfig, IPostgresHosts postgresHosts) {
        m_appConfig = appConfig;
        m_postgresHosts = postgresHosts;
    }

    /**
     * Builder-style exclusion of target Postgres host
     *
     * @param excludedHost
     *            host name to be excluded
     * @return this CandidateLoader instance
     */
    @SuppressWarnings("WeakerAccess")
    public CandidateLoader withExcludedHost(String excludedHost) {
        m_excludedPgsqlHosts.add(excludedHost);
        return this;
    }


    CandidateLoader withExcludedHosts(Set<String> excludedHosts) {
        m_excludedPgsqlHosts.addAll(excludedHosts);
        return this;
    }

    public CandidateLoader withMinimalState(NodeState minimalState) {
        m_minimumState = minimalState;
        return this;
    }

    public Set<WorkerNodeInfo> loadValidCandidates(CuratorFramework client) {
        Set<String> enabledDbHosts = m_postgresHosts.getEnabledDbHosts();
        // Starts at -1 so the first real timestamp replaces it; it can stay -1 only if no host was
        // read, and then the returned set is empty.
        long newestTimestamp = -1;

        Set<WorkerNodeInfo> potentialWorkerNodeInfos = new HashSet<>();
        for (WorkerNode workerNode : buildWorkerNodes()) {
            try {
                long timestamp = workerNode.getTimestamp(client);
                newestTimestamp = Math.max(newestTimestamp, timestamp);
                NodeState nodeState = workerNode.getState(client);
                WorkerNodeInfo workerNodeInfo = new WorkerNodeInfo(workerNode, timestamp, nodeState, newestTimestamp);

                if (meetsMinimalRequirements(workerNodeInfo, enabledDbHosts)) {
                    potentialWorkerNodeInfos.add(workerNodeInfo);
                }
            } catch (Exception e) {
                // Any failure skips that host. If getState threw, its timestamp is already counted
                // in the maximum.
                S_LOGGER.warn("Could not get get information for pgsql node {}", workerNode.getName());
            }
        }

        // The lambda needs an effectively final copy of the variable.
        long finalNewestTimestamp = newestTimestamp;
        // Rewrites the newest timestamp now that every host has been read, so relative ages share
        // one reference point.
        potentialWorkerNodeInfos.forEach(nodeContext -> nodeContext.setNewestNodeTimestamp(finalNewestTimestamp));
        return potentialWorkerNodeInfos;
    }

    /**
     * Builds a {@link WorkerNode} instance for every known PostgreSQL node.
     *
     * @return the set of already created {@link WorkerNode} whose database is potentially a valid target of
     *         being a master.
     */
    private Set<WorkerNode> buildWorkerNodes() {
        Set<WorkerNode> allWorkerNodes = new HashSet<>();

        for (String hostName : m_postgresHosts.getAllDbHosts()) {
            // Each host gets its own port from the configuration.
            allWorkerNodes.add(new WorkerNode(hostName, ConfigUtils.getPgsqlPort(m_appConfig, hostName)));
        }

        return allWorkerNodes;
    }

    /**
     * All three checks run even after one fails, so every reason for rejection is logged.
     */
    private boolean meetsMinimalRequirements(WorkerNodeInfo context, Set<String> enabledDbHosts) {
        boolean validCandidate = true;
        String nodeName = context.getNodeName();

        if (!enabledDbHosts.contains(nodeName)) {
            validCandidate = false;
            S_LOGGER.info("Node {} is not enabled, so is not a candidate for master", nodeName);
        }

        if (m_excludedPgsqlHosts.contains(nodeName)) {
            validCandidate = false;
            S_LOGGER.info(
                    "Node {} is in the excluded hostname set ({}), so is not a candidate for master",
                    nodeName, m_excludedPgsqlHosts);
        }

        NodeState nodeState = context.getNodeState();
        if (nodeState.compareTo(m_minimumState) < 0) {
            validCandidate = false;
            S_LOGGER.info(
                    "Node {} has NodeState {}, which does not meet the minimum required state of {}, so is not a candidate for master",
                    nodeName, nodeState, m_minimumState);
        }

        return validCandidate;
    }

}
