/*
 * Maps a link between a subscription and one customized view, stored in
 * subscriptions_customized_views with a copy of the subscription's site id. Many rows may point to
 * one subscription, and this side owns the foreign key behind Subscription's customized-view list.
 */
package com.elverel.domain.subscription.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "subscriptions_customized_views")
public class SubscriptionCustomizedView implements Serializable {
    private Integer m_id;

    private Subscription m_subscription;

    private Integer m_customizedViewId;

    private Integer m_siteId;

    /**
     * Copies the site id from the subscription, which must not be null; the customized view id
     * still has to be set afterwards.
     */
    public SubscriptionCustomizedView(Subscription subscription) {
        this.m_subscription = subscription;
        this.m_siteId = subscription.getSiteId();
    }

    /**
     * Used by JPA when loading rows.
     */
    public SubscriptionCustomizedView() {
    }

    /**
     * The id comes from its own sequence when the row is persisted.
     */
    @SequenceGenerator(name = "SubscriptionCustomizedViewIdGenerator",
            sequenceName = "subscriptions_customized_views_id_seq")
    @Id
    @GeneratedValue(generator = "SubscriptionCustomizedViewIdGenerator")
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    /**
     * Required: a row cannot be saved without a subscription, and this column is what links it
     * into the subscription's list.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "subscription_id")
    public Subscription getSubscription() {
        return m_subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.m_subscription = subscription;
    }

    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    /**
     * setSubscription does not update this copy, so the two can drift apart if only one changes.
     */
    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }

    @Column(name = "customized_view_id")
    public Integer getCustomizedViewId() {
        return m_customizedViewId;
    }

    public void setCustomizedViewId(Integer customizedViewId) {
        m_customizedViewId = customizedViewId;
    }
}
