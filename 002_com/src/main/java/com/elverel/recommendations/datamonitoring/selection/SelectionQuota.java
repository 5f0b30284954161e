package com.elverel.recommendations.datamonitoring.selection;

/**
 * The current selection quota is computed based on the total number of views for a single site and from the current
 * quota parameters.
  */
public class SelectionQuota {
    private final int m_viewsInSite;
    private final int m_minimumSheetsMonitored;
    private final float m_siteMonitoringRatio;
    private final int m_quota;

    public SelectionQuota(int viewsInSite, int minimumSheetsMonitored, float siteMonitoringRatio) {
        m_viewsInSite = viewsInSite;
        m_minimumSheetsMonitored = minimumSheetsMonitored;
        m_siteMonitoringRatio = siteMonitoringRatio;
        // quota = min(views, (int)(minimum + ratio * views)), and the cast truncates. With
        // views=200, minimum=10 and ratio=0.05 this gives min(200, 20) = 20. With views=5 it gives
        // min(5, 10) = 5, so the quota never exceeds the view count.
        m_quota = Math.min(viewsInSite, (int)(minimumSheetsMonitored + siteMonitoringRatio * viewsInSite));
    }

    public int getViewsInSite() {
        return m_viewsInSite;
    }

    public int getMinimumSheetsMonitored() {
        return m_minimumSheetsMonitored;
    }

    public float getSiteMonitoringRatio() {
        return m_siteMonitoringRatio;
    }

    public int getQuota() {
        return m_quota;
    }
}
