package com.elverel.cluster.postgres.selection.strategies.constraints;

import com.elverel.cluster.postgres.selection.strategies.WorkerNodeInfo;

/**
 * The constraint interface for selecting a master
 */
public interface IPostgresMasterSelectionConstraint {

    /**
     * Returns true when the given worker passes this rule for master selection.
     */
    boolean meetsConstraint(WorkerNodeInfo workerNodeInfo);
}
