/*
 * Maps one row of the public RECOMMENDATIONS_DISMISSED_VIEWS table, which records that a user on a
 * site dismissed a view at a given time.
 */
package com.elverel.recommendations.entity;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "RECOMMENDATIONS_DISMISSED_VIEWS", schema = "public")
public class DismissedVizRecEntity {
    /**
     * The key comes from the named sequence with allocation size 1, so each insert takes exactly
     * one value from it. There is no setter or getter for it, so only the persistence provider
     * assigns it.
     */
    @Column(name = "ID")
    @Id
    @SequenceGenerator(name = "DismissedViewsSeq", sequenceName = "recommendations_dismissed_views_id_seq", schema = "public", allocationSize = 1)
    @GeneratedValue(generator = "DismissedViewsSeq")
    private int id;

    /**
     * The boxed Integer columns let a loaded row hold null where the column has no value.
     */
    @Column(name = "SITE_ID")
    private Integer siteId;

    @Column(name = "USER_ID")
    private Integer userId;

    @Column(name = "VIEW_ID")
    private Integer viewId;

    @Column(name = "DISMISSED_AT")
    private Timestamp dismissedAt;

    public void setSiteId(final Integer siteId) {
        this.siteId = siteId;
    }

    public void setUserId(final Integer userId) {
        this.userId = userId;
    }

    public void setViewId(final Integer viewId) {
        this.viewId = viewId;
    }

    public void setDismissedAt(final Timestamp dismissedAt) {
        this.dismissedAt = dismissedAt;
    }

    public Integer getViewId() {
        return viewId;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getSiteId() {
        return siteId;
    }

    public Timestamp getDismissedAt() {
        return dismissedAt;
    }

}
