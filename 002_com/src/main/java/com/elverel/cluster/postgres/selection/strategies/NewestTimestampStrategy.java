package com.elverel.cluster.postgres.selection.strategies;

import com.google.common.collect.Sets;
import com.elverel.cluster.postgres.selection.strategies.constraints.IPostgresMasterSelectionConstraint;
import com.elverel.cluster.postgres.selection.strategies.constraints.MaxTimestampAgeConstraint;

import java.util.Set;

import org.apache.curator.framework.CuratorFramework;

/**
 * If all other cases fail, then we try to find the "younger" child that is as up-to-date as the most up-to-date
 * instance
 */
public class NewestTimestampStrategy extends ConstraintStrategy {

    private final long m_zkSessionTimeout;

    public NewestTimestampStrategy(long zkSessionTimeout) {
        m_zkSessionTimeout = zkSessionTimeout;
    }

    @Override
    public Set<IPostgresMasterSelectionConstraint> getConstraints(CuratorFramework client) {
        // No host name constraint applies, so any candidate within the age limit qualifies. The
        // newest timestamp may come from a rejected node, so even the best remaining candidate can
        // have a nonzero relative age.
        return Sets.newHashSet(new MaxTimestampAgeConstraint(m_zkSessionTimeout, m_zkSessionTimeout));
    }
}
