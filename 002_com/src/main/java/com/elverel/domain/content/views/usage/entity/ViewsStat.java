/*
 * JPA entity for one stored row of views_stats, which holds a hit count (nviews) and a time for a
 * user, view, site and device type. Mapping annotations sit on the getters, so the provider reads
 * and writes state through the getter and setter pairs. Hibernate's dynamic insert and update put
 * only non-null columns into INSERT and only changed columns into UPDATE. ViewsStatDaoJpa also
 * builds unsaved instances to carry aggregated sums.
 */
package com.elverel.domain.content.views.usage.entity;

import com.elverel.domain.content.views.usage.IViewsStat;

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

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "views_stats")
public class ViewsStat implements Serializable, IViewsStat
{

    /**
     * Null until the views_stats_id_seq generator assigns a value when the entity is persisted.
     */
    protected Integer m_id;
    protected Integer m_userId;
    protected Integer m_viewId;
    protected String m_deviceType;
    /**
     * Hit count; the aggregate queries in ViewsStatDaoJpa sum this column.
     */
    protected Integer m_nViews;
    protected Date m_time;
    protected Integer m_siteId;

    /** Required no-arg constructor. */
    public ViewsStat()
    {
    }

    /**
     * Leaves the id null so the sequence can assign it; deviceLayout is stored as the device_type
     * column.
     */
    public ViewsStat(Integer userId, Integer viewId, Integer siteId, String deviceLayout, Integer numHits, Date time)
    {
        this.m_userId = userId;
        this.m_viewId = viewId;
        this.m_siteId = siteId;
        this.m_deviceType = deviceLayout;
        this.m_nViews = numHits;
        this.m_time = time;
    }

    @Id
    @SequenceGenerator(name = "viewsStatsIdGen", sequenceName = "views_stats_id_seq")
    @GeneratedValue(generator = "viewsStatsIdGen")
    public Integer getId()
    {
        return m_id;
    }

    public void setId(Integer id)
    {
        m_id = id;
    }

    @Override
    @Column(name = "user_id")
    public Integer getUserId()
    {
        return m_userId;
    }

    public void setUserId(Integer userId)
    {
        m_userId = userId;
    }

    @Override
    @Column(name = "view_id")
    public Integer getViewId()
    {
        return m_viewId;
    }

    public void setViewId(Integer viewId)
    {
        m_viewId = viewId;
    }

    @Column(name = "device_type")
    public String getDeviceType()
    {
        return m_deviceType;
    }

    public void setDeviceType(String deviceType)
    {
        m_deviceType = deviceType;
    }

    @Column(name = "nviews")
    public Integer getNViews()
    {
        return m_nViews;
    }

    public void setNViews(Integer nViews)
    {
        m_nViews = nViews;
    }

    @Column(name = "time")
    public Date getTime()
    {
        return m_time;
    }

    public void setTime(Date time)
    {
        m_time = time;
    }

    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(Integer siteId)
    {
        m_siteId = siteId;
    }

}
