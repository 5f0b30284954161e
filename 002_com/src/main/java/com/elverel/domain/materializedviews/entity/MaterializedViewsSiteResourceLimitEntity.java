/*
 * Maps one row of the materialized_views_site_resource_limit table, holding a site's views limit
 * and its update time; Hibernate reads and writes the columns through the annotated getters and
 * matching setters, and with dynamic insert and update it sends only non-null columns on insert
 * and only changed columns on update.
 */
package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
* Site level resource limit for materialized views.
*
*/
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views_site_resource_limit")
public class MaterializedViewsSiteResourceLimitEntity implements Serializable
{
    private int m_id;
    private int m_siteId;
    private int m_viewsLimit;
    private Date m_updatedAt;

    public MaterializedViewsSiteResourceLimitEntity()
    {
        // Nothing to do
    }

    /**
     * Leaves the id at zero for the sequence to assign on save and the update time null, so an
     * insert made straight after omits the updated_at column.
     */
    public MaterializedViewsSiteResourceLimitEntity(final int siteId, final int viewsLimit)
    {
        m_siteId = siteId;
        m_viewsLimit = viewsLimit;
    }

    /**
     * Mapping annotations sit on getters, so Hibernate uses property access; renaming a getter and
     * setter pair changes the mapped property.
     */
    @Id
    @SequenceGenerator(name = "materializedViewsSiteResourceLimitIDGen",
        sequenceName = "materialized_views_site_resource_limit_id_seq")
    @GeneratedValue(generator = "materializedViewsSiteResourceLimitIDGen")
    public int getId()
    {
        return m_id;
    }

    public void setId(final int id)
    {
        m_id = id;
    }

    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(final int siteId)
    {
        m_siteId = siteId;
    }

    @Column(name = "views_limit")
    public int getViewsLimit()
    {
        return m_viewsLimit;
    }

    public void setViewsLimit(final int viewsLimit)
    {
        m_viewsLimit = viewsLimit;
    }

    @Column(name = "updated_at")
    public Date getUpdatedAt()
    {
        return m_updatedAt;
    }

    /**
     * Nothing in this class sets the update time; it changes only through this setter or when
     * Hibernate loads a row.
     */
    public void setUpdatedAt(final Date updatedAt)
    {
        m_updatedAt = updatedAt;
    }
}
