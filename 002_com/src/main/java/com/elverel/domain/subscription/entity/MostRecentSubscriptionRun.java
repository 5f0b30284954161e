/*
 * Maps one row of most_recent_subscription_runs, keyed by subscription id, holding run details,
 * site and completion time. Hibernate writes only non-null columns on insert and only changed
 * columns on update, because of the dynamic insert and update annotations. The completion time is
 * stamped when the entity is first persisted. Equality compares every field, not just the key.
 */
package com.elverel.domain.subscription.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "most_recent_subscription_runs")
public class MostRecentSubscriptionRun implements Serializable {

    protected String m_details;

    protected Integer m_subscriptionId;

    protected Date m_completedAt;

    protected Integer m_siteId;

    /**
     * Runs just before the first persist, so any completion time set through setCompletedAt
     * earlier is replaced by the current time.
     */
    @PrePersist
    protected void onCreate() {
        m_completedAt = new Date();
    }

    @Column(name = "details")
    public String getDetails() {
        return m_details;
    }

    public void setDetails(String details) {
        m_details = details;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    /**
     * The subscription id is the primary key, so the table holds at most one row per subscription.
     */
    @Id
    @Column(name = "subscription_id")
    public Integer getSubscriptionId() {
        return m_subscriptionId;
    }

    public void setSubscriptionId(Integer subscriptionId) {
        m_subscriptionId = subscriptionId;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "completed_at")
    public Date getCompletedAt() {
        return m_completedAt;
    }

    public void setCompletedAt(Date completedAt) {
        this.m_completedAt = completedAt;
    }

    /**
     * Two runs with the same subscription id but different details or times are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MostRecentSubscriptionRun that = (MostRecentSubscriptionRun) o;
        return Objects.equals(m_details, that.m_details) && Objects
                .equals(m_subscriptionId, that.m_subscriptionId) && Objects.equals(m_completedAt, that.m_completedAt)
                && Objects.equals(m_siteId, that.getSiteId());
    }

    /**
     * The hash uses the same four fields as equals, so changing any of them while the object sits
     * in a hash-based collection leaves it unreachable there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(m_details, m_subscriptionId, m_completedAt, m_siteId);
    }
}
