package com.elverel.cluster.postgres.selection.strategies;

import com.elverel.cluster.zk.postgres.WorkerNode;

import java.util.Optional;
import java.util.Set;

import org.apache.curator.framework.CuratorFramework;

/**
 * Interface for all sorts of available methods for selecting Postgres Database nodes
 */
public interface IPostgresSelectionStrategy {
    /**
     * Return empty to let the next strategy try. A thrown exception ends the whole selection
     * instead.
     */
    Optional<WorkerNode> selectMasterWorkerNode(CuratorFramework client, Set<WorkerNodeInfo> candidateNodes)
            throws Exception;

}
