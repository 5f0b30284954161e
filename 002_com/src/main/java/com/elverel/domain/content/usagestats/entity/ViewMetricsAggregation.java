/*
 * Maps one row of view_metrics_aggregations: a view count for a view on a site, split by device
 * type as well as by day, month and year index. The mapping annotations sit on the getters, so
 * Hibernate uses property access and moves each column through these accessors. @DynamicInsert
 * omits null columns from the INSERT, and @DynamicUpdate writes only the columns that changed.
 */
package com.elverel.domain.content.usagestats.entity;

import java.io.Serializable;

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
@Table(name = "view_metrics_aggregations")
public class ViewMetricsAggregation implements Serializable {
    Integer m_id;
    Integer m_viewId;
    /**
     * The device type is the one column here that the other aggregation entities lack; it is a
     * free string, and a null value leaves device_type out of the INSERT.
     */
    String m_deviceType;
    Integer m_dayIndex;
    Integer m_monthIndex;
    Integer m_yearIndex;
    Integer m_viewCount;
    Integer m_siteId;

    /**
     * The id is drawn from view_metrics_aggregations_id_seq when Hibernate persists the entity.
     */
    @Id
    @SequenceGenerator(name="ViewMetricsAggregationGen",
                       sequenceName="view_metrics_aggregations_id_seq")
    @GeneratedValue(generator="ViewMetricsAggregationGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "view_id")
    public Integer getViewId() {
        return m_viewId;
    }

    /**
     * Takes a primitive int, so the view id reads as null only until it is first set and cannot be
     * cleared here.
     */
    public void setViewId(int viewId) {
        this.m_viewId = viewId;
    }

    @Column(name = "device_type")
    public String getDeviceType() {
        return m_deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.m_deviceType = deviceType;
    }

    @Column(name = "day_index")
    public Integer getDayIndex() {
        return m_dayIndex;
    }

    public void setDayIndex(Integer dayIndex) {
        this.m_dayIndex = dayIndex;
    }

    @Column(name = "month_index")
    public Integer getMonthIndex() {
        return m_monthIndex;
    }

    public void setMonthIndex(Integer monthIndex) {
        this.m_monthIndex = monthIndex;
    }

    @Column(name = "year_index")
    public Integer getYearIndex() {
        return m_yearIndex;
    }

    public void setYearIndex(Integer yearIndex) {
        this.m_yearIndex = yearIndex;
    }

    @Column(name = "view_count")
    public Integer getViewCount() {
        return m_viewCount;
    }

    /**
     * setViewCount also takes an int, so a stored count is never set back to null through this
     * setter.
     */
    public void setViewCount(int viewCount) {
        this.m_viewCount = viewCount;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }
}
