package com.elverel.domain.content.sharing.entity;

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
 * Represents an action where a user shared content.
 *
 */
@Entity
// hibernate specific optimizations that eliminate updating & inserting unchanged fields
@DynamicInsert
@DynamicUpdate
@Table(name = "share_actions")
public class ShareAction implements Serializable
{
    /**
     * Integer rather than int so the id stays null until the sequence assigns it on persist, which
     * is how Hibernate tells a new row from a stored one.
     */
    private Integer m_id;
    private int m_sharerId; // the sharing user
    /**
     * Stored next to m_sharerId; nothing in this class keeps the two consistent, so callers set
     * both together.
     */
    private boolean m_wasSharerDeleted;  // was sharerId deleted
    private int m_siteId; // the site the user and content belongs to
    private String m_message;
    /**
     * Not filled in automatically. With DynamicInsert a null value is left out of the INSERT, so
     * any column default applies instead.
     */
    private Date m_createdAt;

    /**
     * @return the unique id for this entity
     */
    @Id
    @SequenceGenerator(name="ShareActionIdGenerator", sequenceName="share_actions_id_seq")
    @GeneratedValue(generator="ShareActionIdGenerator")
    public Integer getId()
    {
        return m_id;
    }

    public void setId( Integer id )
    {
        m_id = id;
    }

    /**
     * @return id for owner in users
     */
    @Column(name="sharer_id")
    public int getSharerId()
    {
        return m_sharerId;
    }

    public void setSharerId( int sharerId )
    {
        m_sharerId = sharerId;
    }

    /**
     * @return was the sharer user deleted
     */
    @Column(name="was_sharer_deleted")
    public boolean getWasSharerDeleted()
    {
        return m_wasSharerDeleted;
    }

    public void setWasSharerDeleted( boolean wasSharerDeleted )
    {
        m_wasSharerDeleted = wasSharerDeleted;
    }

    /**
     * @return the id for owner in sites
     */
    @Column(name="site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId(int siteId)
    {
        m_siteId = siteId;
    }

    /**
     * @return message to accompany the share action
     */
    @Column(name="message")
    public String getMessage()
    {
        return m_message;
    }

    public void setMessage( String message )
    {
        m_message = message;
    }

    /**
     * @return the date that the entity was created
     */
    @Column(name="created_at")
    public Date getCreatedAt()
    {
        return m_createdAt;
    }

    /**
     * The Date is kept by reference, so changing the passed object later also changes this entity.
     */
    public void setCreatedAt( Date createdAt )
    {
        m_createdAt = createdAt;
    }
}
