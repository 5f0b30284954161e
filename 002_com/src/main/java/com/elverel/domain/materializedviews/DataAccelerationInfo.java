/*
 * Holds one view's acceleration facts in one of two shapes, chosen by the constructor. The
 * nine-argument constructor leaves the acceleration state null and disallowed false. The
 * three-argument constructor sets only the view id, the state and the flag, leaving the other
 * wrapper fields null and the job count and disk bytes at zero. Getters of the shape not in use
 * return these defaults rather than failing, so a caller must know which shape it holds.
 */
package com.elverel.domain.materializedviews;

import com.elverel.domain.materializedviews.service.IMaterializedViewService.AccelerationState;

/**
 * The acceleration of one view: either the administrator's row (status, jobs of the last month,
 * disk use, load times) or the user's state of the view and whether an administrator disallowed it.
 */
public class DataAccelerationInfo {
    /**
     * Null in the user's shape, as are the workbook id, the admin status and all Double fields.
     */
    private final Integer m_siteId;
    private final Integer m_workbookId;
    private final Integer m_viewId;
    private final String m_adminAccelerationStatus;
    /**
     * Zero in the user's shape, which looks the same as an administrator's row that had no jobs
     * last month.
     */
    private final int m_lastMonthJobCount;
    private final Double m_lastMonthJobAvgTimeInSec;
    private final long m_estimatedDiskUsageBytes;
    private final Double m_avgLoadTimeWithMaterialization;
    private final Double m_avgLoadTimeWithoutMaterialization;
    /**
     * Null in the administrator's shape.
     */
    private final AccelerationState m_accelerationState;
    private final boolean m_disallowed;

    public DataAccelerationInfo(Integer siteId, Integer workbookId, Integer viewId, String adminAccelerationStatus,
                                int lastMonthJobCount, Double lastMonthJobAvgTimeInSec, long estimatedDiskUsageBytes,
                                Double avgLoadTimeWithMaterialization, Double avgLoadTimeWithoutMaterialization) {
        m_siteId = siteId;
        m_workbookId = workbookId;
        m_viewId = viewId;
        m_adminAccelerationStatus = adminAccelerationStatus;
        m_lastMonthJobCount = lastMonthJobCount;
        m_lastMonthJobAvgTimeInSec = lastMonthJobAvgTimeInSec;
        m_estimatedDiskUsageBytes = estimatedDiskUsageBytes;
        m_avgLoadTimeWithMaterialization = avgLoadTimeWithMaterialization;
        m_avgLoadTimeWithoutMaterialization = avgLoadTimeWithoutMaterialization;
        // Left null here, which is how a reader tells this shape apart, unless the other
        // constructor was given a null state.
        m_accelerationState = null;
        m_disallowed = false;
    }

    public DataAccelerationInfo(Integer viewId, AccelerationState accelerationState, boolean disallowed) {
        m_siteId = null;
        m_workbookId = null;
        m_viewId = viewId;
        m_adminAccelerationStatus = null;
        // Primitive fields cannot hold null, so zero stands for "not applicable" in this shape.
        m_lastMonthJobCount = 0;
        m_lastMonthJobAvgTimeInSec = null;
        m_estimatedDiskUsageBytes = 0;
        m_avgLoadTimeWithMaterialization = null;
        m_avgLoadTimeWithoutMaterialization = null;
        m_accelerationState = accelerationState;
        m_disallowed = disallowed;
    }

    public Integer getSiteId() {
        return m_siteId;
    }

    public Integer getWorkbookId() {
        return m_workbookId;
    }

    public Integer getViewId() {
        return m_viewId;
    }

    public String getAdminAccelerationStatus() {
        return m_adminAccelerationStatus;
    }

    public int getLastMonthJobCount() {
        return m_lastMonthJobCount;
    }

    public Double getLastMonthJobAvgTimeInSec() {
        return m_lastMonthJobAvgTimeInSec;
    }

    public long getEstimatedDiskUsageBytes() {
        return m_estimatedDiskUsageBytes;
    }

    public Double getAvgLoadTimeWithMaterialization() {
        return m_avgLoadTimeWithMaterialization;
    }

    public Double getAvgLoadTimeWithoutMaterialization() {
        return m_avgLoadTimeWithoutMaterialization;
    }

    public AccelerationState getAccelerationState() {
        return m_accelerationState;
    }

    public boolean isDisallowed() {
        return m_disallowed;
    }
}
