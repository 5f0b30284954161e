package com.elverel.cluster.postgres.selection.strategies;

import com.google.common.collect.ImmutableSet;
import com.elverel.cluster.postgres.selection.strategies.constraints.EqualNodeStateConstraint;
import com.elverel.cluster.postgres.selection.strategies.constraints.IPostgresMasterSelectionConstraint;
import com.elverel.cluster.zk.postgres.NodeState;

import java.util.Set;

import org.apache.curator.framework.CuratorFramework;

/**
 * If we still have the currently active upstream Postgres master, continue using that instance (only if it is viable).
 */
public class CurrentlyActiveMasterStrategy extends ConstraintStrategy {

    @Override
    public Set<IPostgresMasterSelectionConstraint> getConstraints(CuratorFramework client) {
        // The only constraint is the AVAILABLE state. No timestamp-age constraint is added here.
        return ImmutableSet.of(new EqualNodeStateConstraint(NodeState.AVAILABLE));
    }
}
