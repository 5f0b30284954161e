package com.elverel.domain.materializedviews;

/**
 * A site's limit on the number of views that may be accelerated, and whether the limit applies.
 */
public class MaterializedViewsSiteSettings {
    private final boolean m_viewsLimitPerSiteForAccelerationEnabled;
    private final int m_viewsLimitPerSiteForAcceleration;

    public MaterializedViewsSiteSettings(boolean viewsLimitPerSiteForAccelerationEnabled, int viewsLimitPerSiteForAcceleration) {
        m_viewsLimitPerSiteForAccelerationEnabled = viewsLimitPerSiteForAccelerationEnabled;
        m_viewsLimitPerSiteForAcceleration = viewsLimitPerSiteForAcceleration;
    }

    public boolean getViewsLimitPerSiteForAccelerationEnabled() {
        return m_viewsLimitPerSiteForAccelerationEnabled;
    }

    public int getViewsLimitPerSiteForAcceleration() {
        return m_viewsLimitPerSiteForAcceleration;
    }
}
