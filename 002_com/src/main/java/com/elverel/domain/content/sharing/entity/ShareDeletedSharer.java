package com.elverel.domain.content.sharing.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Represents a reference to a deleted sharer.
 *
 */
@Entity
// hibernate specific optimizations that eliminate updating & inserting unchanged fields
@DynamicInsert
@DynamicUpdate
@Table(name = "share_deleted_sharers")
public class ShareDeletedSharer implements Serializable
{
    // primary key
    private Integer m_id;
    // the name of the sharer
    private String m_name;
    // the friendly name of the sharer
    private String m_friendlyName;
    // the id of the site the sharer belonged to
    private int m_siteId;

    /**
     * Returns the unique id for this entity.
     *
     * @return the unique id for this entity
     */
    @Id
    @SequenceGenerator(name="ShareDeletedSharerIdGenerator", sequenceName="share_deleted_sharers_id_seq")
    @GeneratedValue(generator="ShareDeletedSharerIdGenerator")
    public Integer getId()
    {
        // Null until persisted and assigned from share_deleted_sharers_id_seq.
        return m_id;
    }

    public void setId( final Integer id )
    {
        m_id = id;
    }

    /**
     * Returns the name of the sharer.
     *
     * @return the name of the sharer
     */
    @Column(name="name")
    public String getName()
    {
        return m_name;
    }

    /**
     * Name and friendly name are separate columns; with DynamicUpdate only the one that changed is
     * written.
     */
    public void setName( final String name )
    {
        m_name = name;
    }

    /**
     * Returns the friendly name of the sharer.
     *
     * @return the friendly name of the sharer
     */
    @Column(name="friendly_name")
    public String getFriendlyName()
    {
        return m_friendlyName;
    }

    public void setFriendlyName( final String friendlyName )
    {
        m_friendlyName = friendlyName;
    }

    /**
     * Returns the id of the site the sharer belonged to.
     *
     * @return the id of the site the sharer belonged to
     */
    @Column(name="site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    /**
     * This entity holds no share action or user id, only the site and the two names.
     */
    public void setSiteId( final int siteId )
    {
        m_siteId = siteId;
    }
}
