package com.elverel.cluster.postgres.selection;

import com.google.common.collect.ImmutableList;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.postgres.selection.strategies.CurrentlyActiveMasterStrategy;
import com.elverel.cluster.postgres.selection.strategies.IPostgresSelectionStrategy;
import com.elverel.cluster.postgres.selection.strategies.LastMasterStrategy;
import com.elverel.cluster.postgres.selection.strategies.NewestTimestampStrategy;
import com.elverel.cluster.postgres.selection.strategies.PreferredPostgresHostStrategy;
import com.elverel.cluster.postgres.selection.strategies.WorkerNodeInfo;
import com.elverel.cluster.postgres.util.IPostgresHosts;
import com.elverel.cluster.zk.postgres.NodeState;
import com.elverel.cluster.zk.postgres.WorkerNode;
import com.elverel.cluster.zk.utils.ZKConnectionBuilder;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.curator.framework.CuratorFramework;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class is responsible for selecting the best WorkerNode that also hosts the currently active upstream Postgres
 * master DB. In order to select the upstream PostgreSQL node, the class loops through the list of known database
 * hosts. It finds the "youngest" database that is a valid candidate to be a master,
 * then returns the corresponding WorkerNode.<br>
 * <br>
 * The strategies used here, from highest priority to lowest priority, are:
 * <ol>
 * <li>Is node's database the currently active master DB?</li>
 * <li>Is node's database the preferred master DB (per config file)?</li>
 * <li>Is node's database the last previous master DB (from postgres zk nodes)?</li>
 * <li>Is node's database the most up-to-date database we can find?</li>
 * </ol>
 * If none of the nodes meet any of the previous criteria, an empty Optional<WorkerNode> will be returned.
 */
@Component
public class PostgresSelector {

    private static final Logger LOGGER = LoggerFactory.getLogger(PostgresSelector.class);

    private final IAppConfig m_appConfig;
    private final IPostgresHosts m_postgresHosts;
    private final List<IPostgresSelectionStrategy> m_strategyList;
    private final NodeState m_minimumState;
    private final Set<String> m_excludedHosts;

    @Autowired
    public PostgresSelector(IAppConfig appConfig, ZKConnectionBuilder zkConnBuilder,
            IPostgresHosts postgresHosts) {
        m_appConfig = appConfig;
        m_postgresHosts = postgresHosts;
        // The shared empty set is never modified. Copies that add a host get their own HashSet.
        m_excludedHosts = Collections.emptySet();
        // List order is the strategy priority. The first strategy that returns a node wins, and
        // later ones are not consulted. Derived instances share this immutable list.
        m_strategyList = ImmutableList.of(
                new CurrentlyActiveMasterStrategy(),
                new PreferredPostgresHostStrategy(appConfig, zkConnBuilder.getSessionTimeout()),
                new LastMasterStrategy(zkConnBuilder.getSessionTimeout()),
                new NewestTimestampStrategy(zkConnBuilder.getSessionTimeout())
        );
        m_minimumState = NodeState.CONNECTED;
    }

    /**
     * The with* methods build new instances through these constructors, so this bean never
     * changes. Callers cannot affect one another through it.
     */
    private PostgresSelector(PostgresSelector original, NodeState minimumState) {
        m_appConfig = original.m_appConfig;
        m_postgresHosts = original.m_postgresHosts;
        m_strategyList = original.m_strategyList;
        m_excludedHosts = original.m_excludedHosts;
        m_minimumState = minimumState;
    }

    private PostgresSelector(PostgresSelector original, String excludedHost) {
        m_appConfig = original.m_appConfig;
        m_postgresHosts = original.m_postgresHosts;
        m_strategyList = original.m_strategyList;
        m_minimumState = original.m_minimumState;

        // The original's set is copied before adding. Chained calls accumulate exclusions without
        // changing the instance they were called on.
        m_excludedHosts = new HashSet<>(original.m_excludedHosts);
        m_excludedHosts.add(excludedHost);
    }

    /**
     * Builder-style setter for minimal state of candidate
     *
     * @param nodeState
     *            minimal node state
     * @return Postgres Selector instance with minimal state set
     */
    @SuppressWarnings("WeakerAccess")
    public PostgresSelector withMinimalState(NodeState nodeState) {
        // The result must be used. Calling this alone leaves the current instance unchanged.
        return new PostgresSelector(this, nodeState);
    }

    /**
     * Builder-style exclusion of target Postgres host
     *
     * @param excludedHost
     *            host name to be excluded
     * @return new Postgres Selector instance
     */
    @SuppressWarnings("WeakerAccess")
    public PostgresSelector withExcludedHost(String excludedHost) {
        // Returns a new instance. Ignoring the return value means the host is not excluded.
        return new PostgresSelector(this, excludedHost);
    }

    /**
     * Selects the WorkerNode for the currently active upstream Postgres master
     *
     * @param client
     *            target Zk client
     * @return selected workerNode to become Postgres master
     * @throws Exception
     *             if error happens during master loading
     */
    @SuppressWarnings("WeakerAccess")
    public Optional<WorkerNode> selectPostgresMaster(CuratorFramework client) throws Exception {
        // A fresh loader is created per call because CandidateLoader's with* methods mutate it. A
        // shared loader would keep exclusions and state from earlier selections.
        CandidateLoader loader = new CandidateLoader(m_appConfig, m_postgresHosts);
        Set<WorkerNodeInfo> workerNodeInfos = loader
                .withMinimalState(m_minimumState)
                .withExcludedHosts(m_excludedHosts)
                .loadValidCandidates(client);

        // Empty when no host is enabled, all are excluded or below the minimum state, or every
        // ZooKeeper read failed.
        if (workerNodeInfos.isEmpty()) {
            LOGGER.info("No WorkerNodes to choose from");
            return Optional.empty();
        }

        // If we make it here, we have at least one node left.
        // Loop through the strategies (starting with the most preferred strategy), seeing if one of the nodes will work.
        for (IPostgresSelectionStrategy strategy : m_strategyList) {
            LOGGER.info("Trying to select postgres master using strategy {}", strategy.getClass().getSimpleName());
            // An exception from a strategy stops the loop and leaves this method. Lower-priority
            // strategies are then not tried.
            Optional<WorkerNode> workerNode = strategy.selectMasterWorkerNode(client, workerNodeInfos);
            if (workerNode.isPresent()) {
                LOGGER.info("Found target postgres master node {} using strategy {}", workerNode.get().getName(),
                        strategy.getClass().getSimpleName());
                return workerNode;
            }
        }

        // If we make it here, none of the nodes matched any of the strategies. Return empty.
        return Optional.empty();
    }

}
