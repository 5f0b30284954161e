package com.elverel.domain.materializedviews;

/**
 * A site's limit on the number of views that may be accelerated, and whether the limit applies.
 * Either value may be null when it comes from a request that left it out.
 */
public class MaterializedViewsSiteSettings {
    private final Boolean m_viewsLimitPerSiteForAccelerationEnabled;
    private final Integer m_viewsLimitPerSiteForAcceleration;

    public MaterializedViewsSiteSettings(Boolean viewsLimitPerSiteForAccelerationEnabled, Integer viewsLimitPerSiteForAcceleration) {
        m_viewsLimitPerSiteForAccelerationEnabled = viewsLimitPerSiteForAccelerationEnabled;
        m_viewsLimitPerSiteForAcceleration = viewsLimitPerSiteForAcceleration;
    }

    public Boolean getViewsLimitPerSiteForAccelerationEnabled() {
        return m_viewsLimitPerSiteForAccelerationEnabled;
    }

    public Integer getViewsLimitPerSiteForAcceleration() {
        return m_viewsLimitPerSiteForAcceleration;
    }
}
