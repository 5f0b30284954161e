package com.elverel.cluster.postgres.selection.strategies;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.cluster.postgres.selection.strategies.constraints.HostNameConstraint;
import com.elverel.cluster.postgres.selection.strategies.constraints.IPostgresMasterSelectionConstraint;
import com.elverel.cluster.postgres.selection.strategies.constraints.MaxTimestampAgeConstraint;
import com.elverel.cluster.util.ConfigUtils;

import java.util.Set;

import org.apache.curator.framework.CuratorFramework;

/**
 * If we have no currently active master, use the preferred master database from the configuration. If that node was
 * down more than one heartbeat period ago, then wait until the holdoff period has expired before switching to a new
 * node.
 */
public class PreferredPostgresHostStrategy extends ConstraintStrategy {

    /**
     * Assigned only in the constructor.
     */
    private IAppConfig m_appConfig;
    private final long m_zkSessionTimeout;

    public PreferredPostgresHostStrategy(IAppConfig appConfig, long zkSessionTimeout) {
        m_appConfig = appConfig;
        m_zkSessionTimeout = zkSessionTimeout;
    }

    @Override
    public Set<IPostgresMasterSelectionConstraint> getConstraints(CuratorFramework client) {
        // Both the preferred host and the holdoff period are read from config on each call, so
        // config changes apply at the next selection. The holdoff period replaces the session
        // timeout as the second age argument.
        return Sets.newHashSet(new HostNameConstraint(ConfigUtils.getPreferredDBMasterHost(m_appConfig)),
                new MaxTimestampAgeConstraint(m_zkSessionTimeout, ConfigUtils.getHoldoffPeriodMs(m_appConfig)));
    }
}
