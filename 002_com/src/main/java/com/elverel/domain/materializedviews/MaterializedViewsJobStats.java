package com.elverel.domain.materializedviews;

/**
 * The materialization jobs of a view over a period: how many ran and their average run time.
 */
public class MaterializedViewsJobStats {
    private final int m_siteId;
    private final int m_viewId;
    private final int m_jobCount;
    private final float m_averageJobRunTimeInSeconds;

    public MaterializedViewsJobStats(int siteId, int viewId, int jobCount, float averageJobRunTimeInSeconds) {
        m_siteId = siteId;
        m_viewId = viewId;
        m_jobCount = jobCount;
        m_averageJobRunTimeInSeconds = averageJobRunTimeInSeconds;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public int getViewId() {
        return m_viewId;
    }

    public int getJobCount() {
        return m_jobCount;
    }

    public float getAverageJobRunTimeInSeconds() {
        return m_averageJobRunTimeInSeconds;
    }
}
