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
 * Entity class for performance analysis mechanism.
 * The class represent a single day's aggregated performance analysis for worksheet and materialized views.
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views_sheet_performance")
public class MaterializedViewsSheetPerformanceEntity implements Serializable
{
    /**
     * Primary key for this entity
     */
    private int m_id;

    /**
     * The site id that the entity belongs to.
     */
    private int m_siteId;

    /**
     * The workbook id that the entity belongs to.
     */
    private int m_workbookId;

    /**
     * The view id that the entity represents.
     */
    private int m_viewId;

    /**
     * The day time stamp for the aggregated data point.
     */
    private Date m_dayTimestamp;

    /**
     * The total load time in seconds.
     */
    private double m_totalLoadTimeInSeconds;

    /**
     * The total number of views that were loaded.
     */
    private int m_loadCount;

    /**
     *  The total time of all the query batch time in seconds.
     */
    private double m_totalQueryBatchTimeInSeconds;

    /**
    * The total number of query batches.
    */
    private int m_queryBatchCount;

    /**
     * The materialized status of the queries
     */
    private short m_materializedStatus;

    /**
     * Default constructor, used by internal systems.
     */
    public MaterializedViewsSheetPerformanceEntity()
    {
        // Nothing to do here.
    }

    /**
     * Returns db Id.
     *
     * @return int
     */
    @Id
    @SequenceGenerator(name = "materializedViewsSheetPerformanceIDGen",
        sequenceName = "materialized_views_sheet_performance_id_seq")
    @GeneratedValue(generator = "materializedViewsSheetPerformanceIDGen")
    public int getId()
    {
        // The primitive int id is 0 until the sequence generator assigns one on persist. No
        // allocationSize is set, so the JPA default of 50 applies.
        return m_id;
    }

    /**
     * Sets the db Id of this entity.
     *
     * @param id new id
     */
    public void setId(final int id)
    {
        m_id = id;
    }

    /**
     * Only the getters carry mapping annotations. The entity uses property access, so Hibernate
     * reads and writes through these getter/setter pairs rather than the fields.
     */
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

    @Column(name= "view_id")
    public int getViewId()
    {
        return m_viewId;
    }

    public void setViewId(final int viewId)
    {
        m_viewId = viewId;
    }

    /**
     * Nothing here truncates the value to a day. Each row holds one day's aggregate, so callers
     * supply a value that marks that day.
     */
    @Column(name = "day_timestamp")
    public Date getDayTimestamp()
    {
        return m_dayTimestamp;
    }

    public void setDayTimestamp(final Date dayTimestamp)
    {
        m_dayTimestamp = dayTimestamp;
    }

    /**
     * Sum over all loads of the day. Dividing by m_loadCount gives the mean, e.g. 7.5 s over 3
     * loads is 2.5 s each; with a count of 0 there is no mean.
     */
    @Column(name = "total_load_time_in_seconds")
    public double getTotalLoadTimeInSeconds()
    {
        return m_totalLoadTimeInSeconds;
    }

    public void setTotalLoadTimeInSeconds(final double totalLoadTimeInSeconds)
    {
        m_totalLoadTimeInSeconds = totalLoadTimeInSeconds;
    }

    @Column(name = "load_count")
    public int getLoadCount()
    {
        return m_loadCount;
    }

    public void setLoadCount(final int loadCount)
    {
        m_loadCount = loadCount;
    }

    /**
     * Follows the same pattern for query batches: 1.2 s over 4 batches is 0.3 s per batch.
     */
    @Column(name = "total_query_batch_time_in_seconds")
    public double getTotalQueryBatchTimeInSeconds()
    {
        return m_totalQueryBatchTimeInSeconds;
    }

    public void setTotalQueryBatchTimeInSeconds(final double totalQueryBatchTimeInSeconds)
    {
        m_totalQueryBatchTimeInSeconds = totalQueryBatchTimeInSeconds;
    }

    @Column(name = "query_batch_count")
    public int getQueryBatchCount()
    {
        return m_queryBatchCount;
    }

    public void setQueryBatchCount(final int queryBatchCount)
    {
        m_queryBatchCount = queryBatchCount;
    }

    /**
     * No meaning or range is attached to this code here; any short is stored as given.
     */
    @Column(name = "materialized_status")
    public short getMaterializedStatus()
    {
        return m_materializedStatus;
    }

    public void setMaterializedStatus(final short materializedStatus)
    {
        m_materializedStatus = materializedStatus;
    }
}
