/*
 * Holds the lower and upper size bounds of a materialized query's result, in bytes, and its run
 * time in seconds, each set once by the constructor.
 */
package com.elverel.domain.materializedviews;

public class MaterializedQueryStatistics implements IMaterializedQueryStatistics {
    private final long m_queryResultSizeLowerBoundInBytes;
    private final long m_queryResultSizeUpperBoundInBytes;
    private final float m_queryExecutionTimeSeconds;

    /**
     * Values are stored as given, with no check on the order of the bounds or on their sign.
     */
    public MaterializedQueryStatistics(long queryResultSizeLowerBoundInBytes, long queryResultSizeUpperBoundInBytes,
                                       float queryExecutionTimeSeconds) {
        m_queryResultSizeLowerBoundInBytes = queryResultSizeLowerBoundInBytes;
        m_queryResultSizeUpperBoundInBytes = queryResultSizeUpperBoundInBytes;
        m_queryExecutionTimeSeconds = queryExecutionTimeSeconds;
    }

    @Override
    public long getQueryResultSizeLowerBoundInBytes() {
        // A long, so the bound is not limited to the int range that other byte totals in this
        // package use.
        return m_queryResultSizeLowerBoundInBytes;
    }

    @Override
    public long getQueryResultSizeUpperBoundInBytes() {
        return m_queryResultSizeUpperBoundInBytes;
    }

    @Override
    public float getQueryExecutionTimeSeconds() {
        // Seconds as a float, which MaterializedView.getQueryExecutionTimeSeconds reads through.
        return m_queryExecutionTimeSeconds;
    }
}
