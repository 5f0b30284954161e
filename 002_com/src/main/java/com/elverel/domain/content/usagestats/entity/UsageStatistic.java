/*
 * Maps one row of usage_statistics: an access count for a single content item, identified by its
 * content type and id, on a site for a year, month and day index, together with a partition name.
 * IUsageStatisticDao is declared over this entity to total hits per content id, build hit time
 * series, aggregate records and delete them by content or by site. Hibernate uses property access
 * here because @Id sits on a getter, so every column moves through these accessors. @DynamicInsert
 * leaves null columns out of the INSERT, and @DynamicUpdate writes only changed columns.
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
@Table(name = "usage_statistics")
public class UsageStatistic implements Serializable {
    /**
     * Unlike the Integer ids of the aggregation entities, this id is a Long, filled from
     * usage_statistics_id_seq on persist.
     */
    Long m_id;
    /**
     * A content item is identified by the content id and content type together; the DAO queries
     * take both values plus a site id.
     */
    Integer m_contentId;
    String m_contentType;
    Integer m_yearIndex;
    Integer m_monthIndex;
    Integer m_dayIndex;
    /**
     * The access count is a Long, which matches the Long totals that the DAO returns per content
     * id.
     */
    Long m_accessCount;
    Integer m_siteId;
    /**
     * The partition name is stored as a plain column; nothing in this class derives it from the
     * date indexes.
     */
    String m_partitionName;

    @Id
    @SequenceGenerator(name="UsageStatisticGen", sequenceName="usage_statistics_id_seq")
    @GeneratedValue(generator="UsageStatisticGen")
    public Long getId() {
        return m_id;
    }

    public void setId(Long id) {
        this.m_id = id;
    }

    @Column(name = "content_id")
    public Integer getContentId() {
        return m_contentId;
    }

    /**
     * Takes a primitive int, so the content id cannot be reset to null through this setter.
     */
    public void setContentId(int contentId) {
        this.m_contentId = contentId;
    }

    @Column(name = "content_type")
    public String getContentType() {
        return m_contentType;
    }

    public void setContentType(String contentType) {
        this.m_contentType = contentType;
    }

    @Column(name = "year_index")
    public Integer getYearIndex() {
        return m_yearIndex;
    }

    public void setYearIndex(Integer yearIndex) {
        this.m_yearIndex = yearIndex;
    }

    @Column(name = "month_index")
    public Integer getMonthIndex() {
        return m_monthIndex;
    }

    public void setMonthIndex(Integer monthIndex) {
        this.m_monthIndex = monthIndex;
    }

    @Column(name = "day_index")
    public Integer getDayIndex() {
        return m_dayIndex;
    }

    public void setDayIndex(Integer dayIndex) {
        this.m_dayIndex = dayIndex;
    }

    @Column(name = "access_count")
    public Long getAccessCount() {
        return m_accessCount;
    }

    public void setAccessCount(Long accessCount) {
        this.m_accessCount = accessCount;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        this.m_siteId = siteId;
    }

    @Column(name = "partition_name")
    public String getPartitionName() {
        return m_partitionName;
    }

    public void setPartitionName(String partitionName) {
        this.m_partitionName = partitionName;
    }
}
