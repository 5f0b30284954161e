/*
 * Records that a workbook belongs to a subscription, as a row of subscriptions_workbooks that
 * holds the owning subscription, the workbook's repository URL and its site id. No reference to
 * the workbook object is stored. The workbook is identified only by values copied when the row is
 * built.
 */
package com.elverel.domain.subscription.entity;

import com.elverel.domain.content.workbooks.IWorkbook;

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
@Table(name = "subscriptions_workbooks")
public class SubscriptionWorkbook implements Serializable
{
    private Integer m_id;
    private Subscription m_subscription;
    private String m_repositoryUrl;
    private Integer m_siteId;

    /**
     * Unlike SubscriptionView, both the repository URL and the site id come from the workbook. The
     * workbook must therefore be non-null.
     */
    public SubscriptionWorkbook(Subscription subscription, IWorkbook workbook)
    {
        m_subscription = subscription;
        m_repositoryUrl = workbook.getRepositoryUrl();
        m_siteId = workbook.getSiteId();
    }
    
    public SubscriptionWorkbook()
    {
    }
    
    @Id
    @SequenceGenerator(name = "SubscriptionWorkbookIdGenerator", sequenceName = "subscriptions_workbooks_id_seq")
    @GeneratedValue(generator = "SubscriptionWorkbookIdGenerator")
    public Integer getId()
    {
        return m_id;
    }
    
    public void setId(final Integer id)
    {
        this.m_id = id;
    }
    
    /**
     * optional = false marks the subscription link as mandatory, so every row must have a
     * subscription before it is persisted.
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
