/*
 * Accepts a worker node as a master candidate only when its target node's name exactly equals the
 * host name given at construction. With no host name, it rejects every node.
 */
package com.elverel.cluster.postgres.selection.strategies.constraints;

import com.elverel.cluster.postgres.selection.strategies.WorkerNodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostNameConstraint implements IPostgresMasterSelectionConstraint {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(HostNameConstraint.class);

    private final String m_targetHostName;

    public HostNameConstraint(String hostName) {
        m_targetHostName = hostName;
    }

    @Override
    public boolean meetsConstraint(WorkerNodeInfo targetWorkerNodeInfo) {
        // A null target means no host was asked for, so the check fails without reading the
        // worker.
        if (m_targetHostName == null) {
            return false;
        }
        String workerHostName = targetWorkerNodeInfo.getTargetNode().getName();
        // The match is an exact, case-sensitive String comparison, so "db1" and "DB1" do not
        // match.
        if (workerHostName.equals(m_targetHostName)) {
            S_LOGGER.info("Matched hostName {}", workerHostName);
            return true;
        }
        S_LOGGER.info("Did not match potential host hostName {} with target {}",
            workerHostName, m_targetHostName);
        return false;
    }
}
