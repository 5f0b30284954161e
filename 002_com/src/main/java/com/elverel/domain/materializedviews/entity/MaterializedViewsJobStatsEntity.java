package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * An entity representing aggregated job stats for a materialized view, aggregated by day
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views_job_stats")
public class MaterializedViewsJobStatsEntity implements Serializable
{
    /** Primary key for this entity */
    private int m_id;

    /** Site this entity applies to */
    private int m_siteId;

    /** Materialized view ID this entity applies to */
    private int m_viewId;

    /** The day the jobs were completed */
    private Date m_completedAtDay;

    /**
     * Number of jobs folded into this day's row. Together with m_jobTotalRunTimeSec it gives the
     * mean run time: 3 jobs totalling 4.5 s average 1.5 s.
     */
    private int m_jobCount;

    /**
     * Sum of the run times of all m_jobCount jobs in seconds, stored as a float. It is a total,
     * not a per-job average.
     */
    private float m_jobTotalRunTimeSec;


    /**
     * Default constructor needed for Hibernate. Used internally
     */
    public MaterializedViewsJobStatsEntity()
    {
        // Nothing to do
    }

    /**
     * Create a materialized views job stats entity
     *
     * @param siteId id of the site
     * @param viewId view id of the materialized view
     * @param completedAtDay day the jobs were completed
     * @param jobCount number of jobs
     * @param jobTotalRunTimeSec total run time of the jobs in seconds
     */
    public MaterializedViewsJobStatsEntity(final int siteId, final int viewId, final Date completedAtDay,
        final int jobCount, final float jobTotalRunTimeSec)
    {
        // The id stays 0 here; the sequence generator assigns it when the entity is persisted.
        m_siteId = siteId;
        m_viewId = viewId;
        // The Date is stored as passed. It is neither copied nor cut to midnight, so the caller
        // supplies a day-level value and must not change it afterwards.
        m_completedAtDay = completedAtDay;
        m_jobCount = jobCount;
        m_jobTotalRunTimeSec = jobTotalRunTimeSec;
    }

    /**
     * Returns materialized views job stats id
     *
     * @return int
     */
    @Id
    @SequenceGenerator(name = "materializedViewsJobStatsIdGen",
        sequenceName = "materialized_views_job_stats_id_seq")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "materializedViewsJobStatsIdGen")
    public int getId()
    {
        // No allocationSize is set on the generator, so the JPA default of 50 governs how ids are
        // drawn from materialized_views_job_stats_id_seq.
        return m_id;
    }

    /**
     * Sets the ID for this entity
     *
     * @param id new id
     */
    public void setId(final int id)
    {
        m_id = id;
    }

    /**
     * @return the siteId
     */
    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    /**
     * @param siteId the siteId to set
     */
    public void setSiteId(final int siteId)
    {
        m_siteId = siteId;
    }

    /**
     * @return the viewId
     */
    @Column(name = "view_id")
    public int getViewId()
    {
        return m_viewId;
    }

    /**
     * @param viewId the viewId to set
     */
    public void setViewId(final int viewId)
    {
        m_viewId = viewId;
    }

    /**
     * @return the completedAtDay
     */
    @Column(name = "completed_at_day")
    public Date getCompletedAtDay()
    {
        return m_completedAtDay;
    }

    /**
     * @param completedAtDay the completedAtDay to set
     */
    public void setCompletedAtDay(final Date completedAtDay)
    {
        m_completedAtDay = completedAtDay;
    }

    /**
     * @return the jobTotalRunTimeSec
     */
    @Column(name = "job_total_run_time_sec")
    public float getJobTotalRunTimeSec()
    {
        return m_jobTotalRunTimeSec;
    }

    /**
     * @param jobTotalRunTimeSec the jobTotalRunTimeSec to set
     */
    public void setJobTotalRunTimeSec(final float jobTotalRunTimeSec)
    {
        m_jobTotalRunTimeSec = jobTotalRunTimeSec;
    }

    /**
     * @return the jobCount
     */
    @Column(name = "job_count")
    public int getJobCount()
    {
        return m_jobCount;
    }

    /**
     * @param jobCount the jobCount to set
     */
    public void setJobCount(final int jobCount)
    {
        m_jobCount = jobCount;
    }
}
