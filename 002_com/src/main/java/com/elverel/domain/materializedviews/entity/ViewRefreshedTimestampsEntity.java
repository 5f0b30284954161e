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
 * Tracks when a view was refreshed.
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "view_refreshed_timestamps")
public class ViewRefreshedTimestampsEntity implements Serializable
{
    /**
     * Primary key for this entity
     */
    private int m_id;

    /**
     * Last refreshed view ID
     */
    private int m_viewId;

    /**
     * The site id that the entity belongs to
     */
    private int m_siteId;

    /**
     * The user id
     */
    private int m_userId;

    /**
     * Last refreshed time
     */
    private Date m_refreshedAt;

    /**
     * Default constructor, used by internal systems.
     */
    public ViewRefreshedTimestampsEntity()
    {
        // Nothing to do here
    }

    /**
     * Create a view refreshed timestamp entry
     *
     * @param siteId the site id
     * @param viewId the refreshed view id
     * @param userId the user id
     * @param refreshedAt the refresh time
     */
    public ViewRefreshedTimestampsEntity(final int siteId, final int viewId, final int userId, final Date refreshedAt)
    {
        // The constructor takes siteId before viewId, and both are ints, so swapping them at a
        // call site still compiles. All three ids are plain ints with no relation mapping, so
        // loading this entry loads no view, site or user.
        m_viewId = viewId;
        m_siteId = siteId;
        m_userId = userId;
        // The Date is stored as passed and not copied, so later changes to the caller's object
        // show up here.
        m_refreshedAt = refreshedAt;
    }

    /**
     * Returns the id of this entry
     *
     * @return int
     */
    @Id
    @SequenceGenerator(name = "viewRefreshedTimestampsIDGen",
        sequenceName = "view_refreshed_timestamps_id_seq")
    @GeneratedValue(generator = "viewRefreshedTimestampsIDGen")
    public int getId()
    {
        // Stays 0 until the sequence assigns an id on persist.
        return m_id;
    }

    /**
     * Sets the ID for this entry
     *
     * @param id new id
     */
    public void setId(final int id)
    {
        m_id = id;
    }

    /**
     * @return the viewId
     */
    @Column(name = "view_id")
    public int getViewId()
    {
        return m_viewId;
    }

    /**
     * @param viewId the viewId to set
     */
    public void setViewId(final int viewId)
    {
        m_viewId = viewId;
    }

    /**
     * @return the siteId
     */
    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    /**
     * @param siteId the siteId to set
     */
    public void setSiteId(final int siteId)
    {
        m_siteId = siteId;
    }

    /**
     * @return the userId
     */
    @Column(name = "user_id")
    public int getUserId()
    {
        return m_userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(final int userId)
    {
        m_userId = userId;
    }

    /**
     * @return the refreshedAt
     */
    @Column(name = "refreshed_at")
    public Date getRefreshedAt()
    {
        // This is null only if the entity was built with the default constructor and never set.
        return m_refreshedAt;
    }

    /**
     * @param refreshedAt the refreshedAt to set
     */
    public void setRefreshedAt(final Date refreshedAt)
    {
        m_refreshedAt = refreshedAt;
    }
}
