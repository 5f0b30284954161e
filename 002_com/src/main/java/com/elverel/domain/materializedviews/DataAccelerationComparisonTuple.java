/*
 * Pairs the average page load times with and without acceleration for one sheet or one view, with
 * the number of sessions behind each average. The constructor chosen fixes the identity: either
 * the sheet URI and site name, or the view id, with the other side left null. The averages start
 * null and the counts start at zero until their setters are called.
 */
package com.elverel.domain.materializedviews;

/**
 * Page load times of one sheet (by URI) or view (by id) with and without acceleration, and how
 * many sessions each average covers.
 */
public class DataAccelerationComparisonTuple {
    private final String m_sheetUri;
    private final String m_siteName;
    private final Integer m_viewId;
    /**
     * Null until setAverageAcceleratedPLT is called; being a Double, it can tell "not measured"
     * apart from zero.
     */
    private Double m_averageAcceleratedPLT;
    private Double m_averageNonAcceleratedPLT;
    /**
     * Zero until set, so a fresh tuple reports no accelerated bootstraps.
     */
    private long m_acceleratedSessionCount;
    private long m_unacceleratedSessionCount;

    public DataAccelerationComparisonTuple(String sheetUri, String siteName) {
        m_sheetUri = sheetUri;
        m_siteName = siteName;
        m_viewId = null;
    }

    public DataAccelerationComparisonTuple(Integer viewId) {
        // Null here because this tuple is identified by view id only.
        m_sheetUri = null;
        m_siteName = null;
        m_viewId = viewId;
    }

    public String getSheetUri() {
        return m_sheetUri;
    }

    public String getSiteName() {
        return m_siteName;
    }

    public Integer getViewId() {
        return m_viewId;
    }

    public Double getAverageAcceleratedPLT() {
        return m_averageAcceleratedPLT;
    }

    public void setAverageAcceleratedPLT(Double averageAcceleratedPLT) {
        m_averageAcceleratedPLT = averageAcceleratedPLT;
    }

    public Double getAverageNonAcceleratedPLT() {
        return m_averageNonAcceleratedPLT;
    }

    public void setAverageNonAcceleratedPLT(Double averageNonAcceleratedPLT) {
        m_averageNonAcceleratedPLT = averageNonAcceleratedPLT;
    }

    public long getAcceleratedSessionCount() {
        return m_acceleratedSessionCount;
    }

    public void setAcceleratedSessionCount(long acceleratedSessionCount) {
        m_acceleratedSessionCount = acceleratedSessionCount;
    }

    /**
     * Whether any session loaded the sheet with acceleration.
     */
    public boolean hasAcceleratedBootstraps() {
        // A count of zero, including the unset default, gives false even if an accelerated average
        // was set.
        return m_acceleratedSessionCount > 0;
    }

    public long getUnacceleratedSessionCount() {
        return m_unacceleratedSessionCount;
    }

    public void setUnacceleratedSessionCount(long unacceleratedSessionCount) {
        m_unacceleratedSessionCount = unacceleratedSessionCount;
    }
}
