/*
 * Records that a view belongs to a subscription, as a row of subscriptions_views that holds the
 * owning subscription, the view's repository URL and a site id. No reference to the view object is
 * stored. The view is identified only by the URL copied when the row is built.
 */
package com.elverel.domain.subscription.entity;

import com.elverel.domain.content.views.IView;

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
@Table(name = "subscriptions_views")
public class SubscriptionView implements Serializable
{
    private Integer m_id;
    private Subscription m_subscription;
    private String m_repositoryUrl;
    private Integer m_siteId;

    /**
     * The site id comes from the caller, not from the view. The view must be non-null because its
     * URL is read at once.
     */
    public SubscriptionView(Subscription subscription, IView view, Integer siteId)
    {
        m_subscription = subscription;
        m_repositoryUrl = view.getRepositoryUrl();
        m_siteId = siteId;
    }
    
    public SubscriptionView()
    {
    }
    
    @Id
    @SequenceGenerator(name = "SubscriptionViewIdGenerator", sequenceName = "subscriptions_views_id_seq")
    @GeneratedValue(generator = "SubscriptionViewIdGenerator")
    public Integer getId()
    {
        return m_id;
    }
    
    public void setId(final Integer id)
    {
        this.m_id = id;
    }
    
    /**
     * optional = false marks the subscription link as mandatory, so Hibernate can use an inner
     * join when loading and expects a subscription before it persists the row.
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "subscription_id")
    public Subscription getSubscription()
    {
        return m_subscription;
    }
    
    public void setSubscription(final Subscription subscription)
    {
        this.m_subscription = subscription;
    }
    
    /**
     * Holds the copied URL; a later change to the view's URL is not reflected here.
     */
    @Column(name = "repository_url")
    public String getRepositoryUrl()
    {
        return m_repositoryUrl;
    }
    
    public void setRepositoryUrl(String repositoryUrl)
    {
        this.m_repositoryUrl = repositoryUrl;
    }
    
    @Column(name = "site_id")
    public Integer getSiteId()
    {
        return m_siteId;
    }
    
    public void setSiteId(Integer siteId)
    {
        this.m_siteId = siteId;
    }
}
