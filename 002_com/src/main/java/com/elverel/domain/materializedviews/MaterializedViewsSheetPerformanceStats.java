/*
 * Carries four totals as one immutable value. The times are sums in seconds, not averages, so a
 * mean comes from dividing a time by its matching count.
 */
package com.elverel.domain.materializedviews;

/**
 * Totals of a view's page loads and query batches: the time they took and how many there were.
 */
public class MaterializedViewsSheetPerformanceStats {
    /**
     * A sum over all loads. Together with m_loadCount it gives the mean load time; for example,
     * 30.0 seconds over 12 loads is 2.5 seconds per load.
     */
    private final double m_totalLoadTimeInSeconds;
    private final long m_loadCount;
    private final double m_totalQueryBatchTimeInSeconds;
    private final long m_queryBatchCount;

    public MaterializedViewsSheetPerformanceStats(double totalLoadTimeInSeconds, long loadCount,
                                                  double totalQueryBatchTimeInSeconds, long queryBatchCount) {
        m_totalLoadTimeInSeconds = totalLoadTimeInSeconds;
        m_loadCount = loadCount;
        m_totalQueryBatchTimeInSeconds = totalQueryBatchTimeInSeconds;
        m_queryBatchCount = queryBatchCount;
    }

    public double getTotalLoadTimeInSeconds() {
        return m_totalLoadTimeInSeconds;
    }

    public long getLoadCount() {
        return m_loadCount;
    }

    public double getTotalQueryBatchTimeInSeconds() {
        return m_totalQueryBatchTimeInSeconds;
    }

    public long getQueryBatchCount() {
        return m_queryBatchCount;
    }
}
