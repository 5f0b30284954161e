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
 * Class for representing a materialized views object status, which is used to store status information
 * for objects (i.e. workbooks, views, etc.).
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views_object_status")
public class MaterializedViewsObjectStatusEntity implements Serializable
{

    /**
     * The current state of the object
     */
    private short m_state;

    /**
     * The time that the current state was set
     */
    private Date m_changeTime;

    /**
     * The object id
     */
    protected int m_objectId;

    /**
     * The site id
     */
    protected int m_siteId;

    /**
     * The primary id of the database row
     */
    private int m_id;

    /**
     * A serialized version of the sheetStats for the object, kept as a single string.
     */
    private String m_sheetStats;

    /**
     * Default constructor for use by Hibernate
     */
    public MaterializedViewsObjectStatusEntity()
    {
        // Nothing to do
    }

    /**
     * Construct a MaterializedViewsObjectStatusEntity object with the following arguments
     *
     * @param objectId The id of the object
     * @param siteId The id of the site
     *
     */
    public MaterializedViewsObjectStatusEntity(final int objectId, final int siteId)
    {
        // Only the object and site are set here. State stays 0, and change time and sheet stats
        // stay null; @DynamicInsert leaves those null columns out of the INSERT.
        m_objectId = objectId;
        m_siteId = siteId;
    }

    /**
     * Get the current object id.
     *
     * @return The object id.
     */
    @Column(name = "object_id")
    public int getObjectId()
    {
        return m_objectId;
    }

    /**
     * Set the object id.
     *
     * @param objectId The object id.
     */
    public void setObjectId(final int objectId)
    {
        m_objectId = objectId;
    }

    /**
     * Get the current site id associated with this object.
     *
     * @return The site id.
     */
    @Column(name = "site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    /**
     * Set the site id for this object.
     *
     * @param siteId The site id.
     */
    public void setSiteId(final int siteId)
    {
        m_siteId = siteId;
    }

    /**
     * Get the id of the object status entity.
     *
     * @return db id
     */
    @Id
    @SequenceGenerator(name = "materializedViewsObjectStatusIDGen",
        sequenceName = "materialized_views_object_status_id_seq")
    @GeneratedValue(generator = "materializedViewsObjectStatusIDGen")
    public Integer getId()
    {
        // The primitive int field is boxed on return, so this never returns null. Before
        // persisting it reports 0.
        return m_id;
    }

    /**
     * Set the id of the status object.
     *
     * @param id new id
     */
    public void setId(final Integer id)
    {
        // Passing null throws NullPointerException when the value is unboxed into the int field.
        m_id = id;
    }

    /**
     * The getter for the current object state.
     *
     * @return A short representation of the object state.
     */
    @Column(name = "state")
    public short getState()
    {
        // This class gives the code no meaning and checks no range; any short is stored as given.
        return m_state;
    }

    /**
     * The setter for the current object state
     *
     * @param mvState A short representation of the object state.
     */
    public void setState(final short mvState)
    {
        // The change time is not updated here, so callers set it alongside the state to keep the
        // two in step.
        m_state = mvState;
    }

    /**
     * The getter for the last time change
     *
     * @return java.util.Date of last time change
     */
    @Column(name = "change_timestamp")
    public Date getChangeTime()
    {
        // The property is named changeTime but maps to the change_timestamp column, so HQL uses
        // the property name.
        return m_changeTime;
    }

    /**
     * The setter for the current object state change time
     *
     * @param timestamp The state change time.
     *
     */
    public void setChangeTime(final Date timestamp)
    {
        m_changeTime = timestamp;
    }

    /**
     * The getter for a serialized version of the sheet status for a workbook/view
     * @return m_sheetStats The sheet stats serialized in a string.
     */
    @Column(name = "sheet_stats")
    public String getSheetStats()
    {
        // This class does not define or check the serialization format; the string is stored and
        // returned unchanged.
        return m_sheetStats;
    }

    /**
     * The setter for the serialized version of the sheet stats for view/workbook
     * @param sheetStats The serialized sheet-stats.
     */
    public void setSheetStats(final String sheetStats)
    {
        m_sheetStats = sheetStats;
    }
}
