package com.elverel.domain.materializedviews;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How the queries of one view (sheet) were materialized: how many went to Hyper, how many to the
 * external query cache, and how many were skipped for each reason.
 */
public class ViewAccelerationStatus {
    private final String m_viewName;
    private int m_materializedToHyperCount;
    private int m_materializedToEqcCount;
    private final Map<String, Integer> m_skipReasonCounts = new LinkedHashMap<>();

    public ViewAccelerationStatus(String viewName) {
        m_viewName = viewName;
    }

    public String getViewName() {
        return m_viewName;
    }

    public int getMaterializedToHyperCount() {
        return m_materializedToHyperCount;
    }

    public void setMaterializedToHyperCount(int count) {
        m_materializedToHyperCount = count;
    }

    public int getMaterializedToEqcCount() {
        return m_materializedToEqcCount;
    }

    public void setMaterializedToEqcCount(int count) {
        m_materializedToEqcCount = count;
    }

    /**
     * Adds to the count of the reason; a reason seen twice adds up.
     */
    public void addSkipReasonCount(String reason, int count) {
        m_skipReasonCounts.merge(reason, count, Integer::sum);
    }

    public Map<String, Integer> getSkipResonCounts() {
        return m_skipReasonCounts;
    }

    /**
     * A view counts as accelerated when at least one of its queries was materialized.
     */
    public Boolean isAccelerated() {
        return m_materializedToHyperCount + m_materializedToEqcCount > 0;
    }
}
