/*
 * Lets a subclass supply the constraint set, then picks the candidate that meets all of them and
 * has the smallest relative age, i.e. the most up-to-date database. With an empty constraint set,
 * allMatch is true for every node, so all candidates qualify. When no node qualifies, it returns
 * empty so the caller can try the next strategy.
 */
package com.elverel.cluster.postgres.selection.strategies;

import com.elverel.cluster.postgres.selection.strategies.constraints.IPostgresMasterSelectionConstraint;
import com.elverel.cluster.zk.postgres.WorkerNode;

import java.util.Comparator;
import java.util.Optional;
import java.util.Set;

import org.apache.curator.framework.CuratorFramework;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base-class for Constraint Based Selection Strategies. These strategies look at a list of available WorkerNodes
 * and return one if it meets all defined constraints. See {@link IPostgresMasterSelectionConstraint}.
 */
public abstract class ConstraintStrategy implements IPostgresSelectionStrategy {

    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    public abstract Set<IPostgresMasterSelectionConstraint> getConstraints(CuratorFramework client);

    @Override
    public Optional<WorkerNode> selectMasterWorkerNode(CuratorFramework client, Set<WorkerNodeInfo> nodeInfos)
            throws Exception {
        m_logger.info("Attempting to find master WorkerNode");

        // Fetched once per selection, because subclasses may read from ZooKeeper through the
        // client here.
        Set<IPostgresMasterSelectionConstraint> constraints = getConstraints(client);
        // With a newest timestamp of 500 and qualifying nodes at 500 and 420, the relative ages
        // are 0 and 80, so the node at 500 wins. Ties go to whichever node min meets first.
        Optional<WorkerNodeInfo> youngestValid = nodeInfos.stream()
                .filter(workerNodeInfo -> meetsConstraints(constraints, workerNodeInfo))
                .min(Comparator.comparingLong(WorkerNodeInfo::getRelativeAgeMillis));

        if (youngestValid.isPresent()) {
            m_logger.info("Found valid candidate master WorkerNode");
            return Optional.of(youngestValid.get().getTargetNode());
        }

        m_logger.info("Did not find a valid master WorkerNode");
        return Optional.empty();
    }

    boolean meetsConstraints(Set<IPostgresMasterSelectionConstraint> constraints, WorkerNodeInfo workerNodeInfo) {
        return constraints.stream().allMatch(constraint -> constraint.meetsConstraint(workerNodeInfo));
    }
}
