/*
 * Carries three values fixed at construction: whether a per-site limit on accelerated views is on,
 * the value of that limit, and the number of enabled sheets.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

public class AcceleratedViewLimitViewModel {
    /**
     * This is only a flag, and the class itself never compares the sheet count with the limit.
     */
    private final boolean m_viewsLimitPerSiteForAccelerationEnabled;
    private final int m_viewsLimitPerSiteForAcceleration;
    private final int m_numOfEnabledSheets;

    public AcceleratedViewLimitViewModel(boolean viewsLimitPerSiteForAccelerationEnabled, int viewsLimitPerSiteForAcceleration, int numOfEnabledSheets) {
        m_viewsLimitPerSiteForAccelerationEnabled = viewsLimitPerSiteForAccelerationEnabled;
        m_viewsLimitPerSiteForAcceleration = viewsLimitPerSiteForAcceleration;
        m_numOfEnabledSheets = numOfEnabledSheets;
    }

    public boolean getViewsLimitPerSiteForAccelerationEnabled() {
        return m_viewsLimitPerSiteForAccelerationEnabled;
    }
    public int getViewsLimitPerSiteForAcceleration() {
        return m_viewsLimitPerSiteForAcceleration;
    }
    public int getNumOfEnabledSheets() {
        return m_numOfEnabledSheets;
    }
}
