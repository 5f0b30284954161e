/*
 * Maps one row of custom_views_metrics_aggregations: a view count for a custom view on a site,
 * tied to a day, month and year index. Mapping annotations sit on the getters, so Hibernate uses
 * property access and loads and stores every column through these accessors. With @DynamicInsert a
 * null column is left out of the INSERT, and with @DynamicUpdate only modified columns appear in
 * the UPDATE.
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
@Table(name = "custom_views_metrics_aggregations")
public class CustomViewMetricsAggregation implements Serializable {
    /**
     * The fields are private, so every read and write, Hibernate's included, goes through the
     * accessors.
     */
    private Integer m_id;
    private Integer m_customViewId;
    private Integer m_siteId;
    private Integer m_dayIndex;
    private Integer m_monthIndex;
    private Integer m_yearIndex;
    private Integer m_viewCount;

    /**
     * The id comes from custom_views_metrics_aggregations_id_seq on persist and stays null before
     * that.
     */
    @Id
    @SequenceGenerator(name="CustomViewMetricsAggregationGen",
                       sequenceName = "custom_views_metrics_aggregations_id_seq")
    @GeneratedValue(generator="CustomViewMetricsAggregationGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "custom_view_id")
    public Integer getCustomViewId() {
        return m_customViewId;
    }

    /**
     * This setter, setSiteId and setViewCount take primitive int, so those values cannot be reset
     * to null through them, although their getters return null until first set.
     */
    public void setCustomViewId(int customViewId) {
        this.m_customViewId = customViewId;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(int siteId) {
        this.m_siteId = siteId;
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

    public void setViewCount(int viewCount) {
        this.m_viewCount = viewCount;
    }
}
