/*
 * Serves as a hash key for adding up figures. equals and hashCode use the same five fields, so
 * instances with equal site, workbook, view, status and day reach the same map entry.
 */
package com.elverel.domain.materializedviews;

import java.util.Date;
import java.util.Objects;

/**
 * The key under which a view's performance figures of a day are added up: the view, and whether
 * it was loaded with materialized views. Equal keys add to the same totals.
 */
public class SheetPerformanceStatsDataModel {
    private final int m_siteId;
    private final int m_workbookId;
    private final int m_viewId;
    private final short m_hadMaterializedStatus;
    /**
     * The Date is stored as given, not copied. It must not be changed once the key sits in a hash
     * map, because its hash would then change and the entry could no longer be found.
     */
    private final Date m_dayTimestamp;

    public SheetPerformanceStatsDataModel(int siteId, int workbookId, int viewId, short hadMaterializedStatus, Date dayTimestamp) {
        m_siteId = siteId;
        m_workbookId = workbookId;
        m_viewId = viewId;
        m_hadMaterializedStatus = hadMaterializedStatus;
        m_dayTimestamp = dayTimestamp;
    }

    public int getSiteId() {
        return m_siteId;
    }

    public int getWorkbookId() {
        return m_workbookId;
    }

    public int getViewId() {
        return m_viewId;
    }

    public short getHadMaterializedStatus() {
        return m_hadMaterializedStatus;
    }

    public Date getDayTimestamp() {
        return m_dayTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also returns false for null. An instance of a subclass can still compare
        // equal.
        if (!(o instanceof SheetPerformanceStatsDataModel)) {
            return false;
        }
        final SheetPerformanceStatsDataModel other = (SheetPerformanceStatsDataModel) o;
        // Objects.equals lets two keys whose days are both null match.
        return m_siteId == other.m_siteId && m_workbookId == other.m_workbookId && m_viewId == other.m_viewId
                && m_hadMaterializedStatus == other.m_hadMaterializedStatus && Objects.equals(m_dayTimestamp, other.m_dayTimestamp);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so keys that are equal always land in
        // the same bucket.
        return Objects.hash(m_siteId, m_workbookId, m_viewId, m_hadMaterializedStatus, m_dayTimestamp);
    }
}
