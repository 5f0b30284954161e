/*
 * Maps the PDF layout settings of a subscription to pdf_subscription_options: page size and
 * orientation stored by enum name, plus a site id copied from the subscription. This entity owns
 * the one-to-one link through its subscription_id column, and Subscription maps the inverse side.
 * The database assigns the id on insert.
 */
package com.elverel.domain.subscription.entity;

import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "pdf_subscription_options")
public class PDFSubscriptionOptions implements Serializable {
    private Integer m_id;

    private Subscription m_subscription;

    private PageSizeOption m_pageSizeOption;

    private PageOrientation m_pageOrientation;

    private Integer m_siteId;

    /**
     * The subscription must not be null, since its site id is read here; later changes to the
     * subscription's site id are not copied over.
     */
    public PDFSubscriptionOptions(Subscription subscription, PageOrientation pageOrientation,
            PageSizeOption pageSizeOption) {
        this.m_siteId = subscription.getSiteId();
        this.m_subscription = subscription;
        this.m_pageOrientation = pageOrientation;
        this.m_pageSizeOption = pageSizeOption;
    }

    /**
     * Leaves size and orientation null, so with dynamic insert those columns are left out of the
     * INSERT.
     */
    public PDFSubscriptionOptions(Subscription subscription) {
        this(subscription, null, null);
    }

    /**
     * Needed by JPA to build instances when loading rows.
     */
    @SuppressWarnings("unused")
    protected PDFSubscriptionOptions() {
    }

    /**
     * IDENTITY means the id stays null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer getId() {
        return m_id;
    }

    public void setId(Integer id) {
        this.m_id = id;
    }

    /**
     * Owning side of the link; Subscription maps the inverse with mappedBy, so only the value set
     * here is written to the column.
     */
    @OneToOne
    @JoinColumn(name = "subscription_id")
    public Subscription getSubscription() {
        return m_subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.m_subscription = subscription;
    }

    /**
     * Stored as the constant's name, so renaming a PageSizeOption constant leaves rows that no
     * longer map to any constant.
     */
    @Column(name = "pdf_page_size_option")
    @Enumerated(EnumType.STRING)
    public PageSizeOption getPDFPageSizeOption() {
        return m_pageSizeOption;
    }

    public void setPDFPageSizeOption(PageSizeOption pageSizeOption) {
        this.m_pageSizeOption = pageSizeOption;
    }

    @Column(name = "pdf_page_orientation")
    @Enumerated(EnumType.STRING)
    public PageOrientation getPDFPageOrientation() {
        return m_pageOrientation;
    }

    public void setPDFPageOrientation(PageOrientation pageOrientation) {
        this.m_pageOrientation = pageOrientation;
    }

    /**
     * setSubscription does not touch this value, so the two can drift apart if only one is
     * changed.
     */
    @Column(name = "site_id")
    public Integer getSiteId() {
        return m_siteId;
    }

    public void setSiteId(Integer siteId) {
        m_siteId = siteId;
    }
}
