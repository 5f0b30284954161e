package com.elverel.cluster.postgres.selection.strategies;

import com.google.common.collect.Sets;
import com.elverel.cluster.postgres.selection.strategies.constraints.HostNameConstraint;
import com.elverel.cluster.postgres.selection.strategies.constraints.IPostgresMasterSelectionConstraint;
import com.elverel.cluster.postgres.selection.strategies.constraints.MaxTimestampAgeConstraint;
import com.elverel.cluster.zk.postgres.PostgresZkInterface;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Set;

import org.apache.curator.framework.CuratorFramework;

/**
 * If we no longer have the currently active upstream Postgres master (or it is no longer viable), use the node that was
 * used before that. If the last master node has missed more than one heartbeat, then it is probably not viable, so
 * switch to the current best node (using the last heartbeat) if the last master node is down.
 */
public class LastMasterStrategy extends ConstraintStrategy {

    private final long m_zkSessionTimeout;

    public LastMasterStrategy(long zkSessionTimeout) {
        m_zkSessionTimeout = zkSessionTimeout;
    }

    @Override
    public Set<IPostgresMasterSelectionConstraint> getConstraints(CuratorFramework client) {
        // The last master's host name is read from ZooKeeper on every call. Both age arguments are
        // the session timeout, unlike the preferred-host strategy, which passes the holdoff period
        // as the second.
        return Sets.newHashSet(new HostNameConstraint(getTargetHostName(client)),
                new MaxTimestampAgeConstraint(m_zkSessionTimeout, m_zkSessionTimeout));
    }

    /**
     * Finds the last Postgres Master host
     *
     * @param client
     *            target Zk client
     * @return host name of found last Master host
     */
    String getTargetHostName(CuratorFramework client) {
        // Any failure of the ZooKeeper read becomes an unchecked TableauRuntimeException. This
        // aborts the whole selection rather than falling through to NewestTimestampStrategy.
        try {
            return PostgresZkInterface.getLastMasterNodeString(client);
        } catch (Exception e) {
            throw new TableauRuntimeException(new ServerStatusInfo(new TableauErrorCode(
                    1370187427),
                    TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }
    }
}
