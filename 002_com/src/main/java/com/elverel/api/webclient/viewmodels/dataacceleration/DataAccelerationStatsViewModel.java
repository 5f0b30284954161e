/*
 * Carries the last-month job count, the average job time in seconds, and the view id, all stored
 * as passed in.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

public class DataAccelerationStatsViewModel {
    /**
     * These fields are not final, but only the constructor sets them because the class has no
     * setters.
     */
    private int m_lastMonthJobCount;
    private double m_lastMonthJobAvgTimeSec;
    private int m_viewId;

    public DataAccelerationStatsViewModel(final int lastMonthJobCount, final double lastMonthJobAvgTimeSec, final int viewId) {
        m_lastMonthJobCount = lastMonthJobCount;
        m_lastMonthJobAvgTimeSec = lastMonthJobAvgTimeSec;
        m_viewId = viewId;
    }

    public int getLastMonthJobCount() { return m_lastMonthJobCount; }
    public double getLastMonthJobAvgTimeSec() { return m_lastMonthJobAvgTimeSec; }
    public int getViewId() { return m_viewId; }
}
