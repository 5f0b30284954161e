/*
 * Accepts a worker node as a master candidate only when its timestamp lags the newest timestamp by
 * no more than a set age. Both timestamps and the age limit are in milliseconds. They are
 * truncated to one coarse unit before comparing, so differences inside one unit are ignored. The
 * unit is minutes or seconds, picked once from the session timeout passed to the constructor.
 */
package com.elverel.cluster.postgres.selection.strategies.constraints;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.cluster.postgres.selection.strategies.WorkerNodeInfo;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MaxTimestampAgeConstraint implements IPostgresMasterSelectionConstraint {

    private static final Logger S_LOGGER = LoggerFactory.getLogger(MaxTimestampAgeConstraint.class);

    /**
     * This is fixed in the constructor and applied alike to both timestamps and to the limit in
     * every check.
     */
    private final TimeUnit m_comparisonTimeUnit;

    /**
     * This is the largest allowed lag in milliseconds, before conversion.
     */
    private final long m_maxTimestampAge;

    public MaxTimestampAgeConstraint(long zkSessionTimeout, long maxTimestampAge) {
        m_maxTimestampAge = maxTimestampAge;
        m_comparisonTimeUnit = calculateConversionTimeUnit(zkSessionTimeout);
    }

    /**
     * The threshold is 120000 ms. A timeout of 120000 gives MINUTES, and 119999 gives SECONDS.
     */
    @VisibleForTesting
    public static TimeUnit calculateConversionTimeUnit(long sessionTimeout) {
        // if the session timeout is at least 2 minutes, the comparison timeunit will be in minutes
        // otherwise it defaults to seconds
        return (sessionTimeout >= TimeUnit.MILLISECONDS.convert(2, TimeUnit.MINUTES))
            ? TimeUnit.MINUTES
            : TimeUnit.SECONDS;
    }

    @Override
    public boolean meetsConstraint(WorkerNodeInfo targetWorkerNodeInfo) {
        long targetNodeTimestamp = targetWorkerNodeInfo.getNodeTimestamp();
        long newestNodeTimestamp = targetWorkerNodeInfo.getNewestNodeTimestamp();
        // TimeUnit.convert truncates toward zero. With MINUTES, a limit of 90000 ms becomes 1, and
        // any limit under 60000 ms becomes 0, which lets only timestamps in the same truncated
        // minute pass.
        long maxDiff = m_comparisonTimeUnit.convert(m_maxTimestampAge, TimeUnit.MILLISECONDS);

        long convertedTargetNodeTimestamp =
            m_comparisonTimeUnit.convert(targetNodeTimestamp, TimeUnit.MILLISECONDS);
        long convertedNewestNodeTimestamp =
            m_comparisonTimeUnit.convert(newestNodeTimestamp, TimeUnit.MILLISECONDS);

        // Each timestamp is converted before subtracting, so a tiny gap can cross a unit boundary.
        // In SECONDS, 1999 and 2000 ms become 1 and 2, a one-unit lag from 1 ms. A target newer
        // than the newest gives a negative lag and passes.
        boolean meetsAgeCriteria = (convertedNewestNodeTimestamp - convertedTargetNodeTimestamp) <= maxDiff;

        S_LOGGER.info(
            "WorkerNode {} with workerNodeTimestamp {} (converted: {}), compared against newestNodeTimestamp {} (converted: {})"
                + " , using maxDiff {} from absolute age limit {}; {} target age limit",
            targetWorkerNodeInfo.getTargetNode().getName(), targetNodeTimestamp,
            convertedTargetNodeTimestamp,
            newestNodeTimestamp, convertedNewestNodeTimestamp, maxDiff, m_maxTimestampAge,
            meetsAgeCriteria ? "meets" : "does not meet");

        return meetsAgeCriteria;
    }
}
