/*
 * Turns the ids of one data acceleration task into strings and holds them with its status, its
 * last-month job statistics, its estimated disk usage, and its average load times with and without
 * materialization. The constructor fixes every value, and plain getters return them.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

public class DataAccelerationTaskViewModel {
    private final String m_projectId;
    private final String m_userId;
    private final String m_viewId;
    private final String m_workbookId;
    private final String m_siteId;
    private final String m_accelerationStatus;
    private final int m_lastMonthJobCount;
    private final double m_lastMonthJobAvgTimeInSec;
    /**
     * A long, so sizes beyond the int range, such as 3,000,000,000 bytes, still fit.
     */
    private final long m_estimatedDiskUsageBytes;
    private final double m_avgLoadTimeWithMaterialization;
    private final double m_avgLoadTimeWithoutMaterialization;
    /**
     * The arguments run userId, viewId, siteId, workbookId, which differs from the field order, so
     * swapping two int ids still compiles and stores each under the wrong name.
     */
    public DataAccelerationTaskViewModel(Integer projectId, int userId, int viewId,
                                               int siteId, int workbookId, final String accelerationStatus,
                                               final int lastMonthJobCount, final double lastMonthJobAvgTimeInSec,
                                               final long estimatedDiskUsageBytes,
                                               final double avgLoadTimeWithMaterialization,
                                               final double avgLoadTimeWithoutMaterialization) {
        // projectId is boxed and may be null: null stays null, while 12 becomes "12".
        m_projectId = projectId == null ? null : String.valueOf(projectId);
        // Primitive ids cannot be null; for example, String.valueOf(42) gives "42".
        m_userId = String.valueOf(userId);
        m_viewId = String.valueOf(viewId);
        m_workbookId = String.valueOf(workbookId);
        m_siteId = String.valueOf(siteId);
        m_lastMonthJobCount = lastMonthJobCount;
        m_lastMonthJobAvgTimeInSec = lastMonthJobAvgTimeInSec;
        m_accelerationStatus = accelerationStatus;
        m_estimatedDiskUsageBytes = estimatedDiskUsageBytes;
        m_avgLoadTimeWithMaterialization = avgLoadTimeWithMaterialization;
        m_avgLoadTimeWithoutMaterialization = avgLoadTimeWithoutMaterialization;
    }
    public long getEstimatedDiskUsageBytes() { return m_estimatedDiskUsageBytes; }
    public String getAccelerationStatus() { return m_accelerationStatus; }

    public int getLastMonthJobCount() { return m_lastMonthJobCount; }
    public double getLastMonthJobAvgTimeInSec() { return m_lastMonthJobAvgTimeInSec; }

    public String getSiteId() { return m_siteId; }
    public String getProjectId() { return m_projectId; }
    public String getUserId() { return m_userId; }
    public String getViewId() { return m_viewId; }
    public String getWorkbookId() { return m_workbookId; }

    public double getAvgLoadTimeWithMaterialization() { return m_avgLoadTimeWithMaterialization; }
    public double getAvgLoadTimeWithoutMaterialization() { return m_avgLoadTimeWithoutMaterialization; }
}
