package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Class for representing a materialized views sheet status, which is used to store status information
 * for a view of a workbook.
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views_sheet_status")
public class MaterializedViewsSheetStatusEntity implements Serializable
{
    /**
     * The view id
     */
    private int m_viewId;

    /**
     * The workbook id
     */
    private int m_workbookId;

    /**
     * The site id
     */
    private int m_siteId;

    /**
     * The current state of the view
     */
    private short m_state;

    /**
     * The time that the current state was set
     */
    private Date m_changeTime;

    /**
     * The primary id of the database row
     */
    private int m_id;

    /**
     * A serialized version of the sheetStats for the view, kept as a single string.
     */
    private String m_sheetStats;

    /**
     * This is a long, unlike the other numeric fields, so estimates above 2,147,483,647 bytes fit:
     * 3 GiB is 3,221,225,472 bytes.
     */
    private long m_estimatedDiskUsageBytes;

    public MaterializedViewsSheetStatusEntity()
    {
        // Nothing to do
    }

    public MaterializedViewsSheetStatusEntity(final int siteId, final int workbookId, final int viewId)
    {
        m_siteId = siteId;
        m_workbookId = workbookId;
        m_viewId = viewId;
    }

    /**
     * The id is 0 until the sequence assigns one when the entity is persisted.
     */
    @Id
    @SequenceGenerator(name = "materializedViewsSheetStatusIDGen",
        sequenceName = "materialized_views_sheet_status_id_seq")
    @GeneratedValue(generator = "materializedViewsSheetStatusIDGen")
    public int getId()
    {
        return m_id;
    }

    public void setId(final int id)
    {
        m_id = id;
    }

    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(final int siteId)
    {
        m_siteId = siteId;
    }

    @Column(name = "workbook_id")
    public int getWorkbookId()
    {
        return m_workbookId;
    }

    public void setWorkbookId(final int workbookId)
    {
        m_workbookId = workbookId;
    }

    @Column(name = "view_id")
    public int getViewId()
    {
        return m_viewId;
    }

    public void setViewId(final int viewId)
    {
        m_viewId = viewId;
    }

    @Column(name = "state")
    public short getState()
    {
        return m_state;
    }

    /**
     * The change time is not touched here, so set it together with the state.
     */
    public void setState(final short mvState)
    {
        m_state = mvState;
    }

    @Column(name = "change_timestamp")
    public Date getChangeTime()
    {
        return m_changeTime;
    }

    public void setChangeTime(final Date timestamp)
    {
        m_changeTime = timestamp;
    }

    /**
     * Holds the view's serialized stats in one string, which this class neither parses nor checks.
     */
    @Column(name = "sheet_stats")
    public String getSheetStats()
    {
        return m_sheetStats;
    }

    public void setSheetStats(final String sheetStats)
    {
        m_sheetStats = sheetStats;
    }

    @Column(name = "estimated_disk_usage_bytes")
    public long getEstimatedDiskUsageBytes()
    {
        return m_estimatedDiskUsageBytes;
    }

    public void setEstimatedDiskUsageBytes(final long diskUsageBytes)
    {
        m_estimatedDiskUsageBytes = diskUsageBytes;
    }
}
