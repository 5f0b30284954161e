/*
 * Maps one row of datasource_metrics_aggregations: a view count for a datasource on a site, tied
 * to a day, month and year index. Because @Id is on a getter, Hibernate uses property access and
 * moves every column through these getters and setters. @DynamicInsert omits null columns from the
 * INSERT, and @DynamicUpdate writes only the columns that changed.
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
@Table(name = "datasource_metrics_aggregations")
public class DatasourceMetricsAggregation implements Serializable {
    Integer m_id;
    Integer m_datasourceId;
    Integer m_dayIndex;
    Integer m_monthIndex;
    Integer m_yearIndex;
    Integer m_viewCount;
    Integer m_siteId;

    /**
     * The id is filled from datasource_metrics_aggregations_id_seq when the entity is persisted.
     */
    @Id
    @SequenceGenerator(name="DatasourceMetricsAggregationGen",
                       sequenceName="datasource_metrics_aggregations_id_seq")
    @GeneratedValue(generator="DatasourceMetricsAggregationGen")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    @Column(name = "datasource_id")
    public Integer getDatasourceId() {
        return m_datasourceId;
    }

    /**
     * Accepts a primitive int, so a datasource id cannot be cleared to null through this setter.
     */
    public void setDatasourceId(int datasourceId) {
        this.m_datasourceId = datasourceId;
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

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }
}
