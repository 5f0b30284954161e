package com.elverel.domain.content.sharing.entity;

import com.elverel.domain.content.sharing.ShareContentRecipientType;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * Represents a recipient of a share action.
 */
@Entity
// hibernate specific optimizations that eliminate updating & inserting unchanged fields
@DynamicInsert
@DynamicUpdate
@Table(name = "share_recipients")
public class ShareRecipient implements Serializable
{
    // primary key
    private Integer m_id;
    // the id of the share_action this recipient is associated with
    private int m_shareActionId;
    // the id of the site the recipient belongs to
    private int m_siteId;
    // the id of the share action recipient
    private int m_recipientId;
    // the type of the recipient
    private ShareContentRecipientType m_recipientType;

    /**
     * @return the unique id for this entity
     */
    @Id
    @SequenceGenerator(name="ShareRecipientIdGenerator", sequenceName="share_recipients_id_seq")
    @GeneratedValue(generator="ShareRecipientIdGenerator")
    public Integer getId()
    {
        // Null until persisted and assigned from share_recipients_id_seq.
        return m_id;
    }

    public void setId( final Integer id )
    {
        m_id = id;
    }

    /**
     * @return id for share_actions in share_actions
     */
    @Column(name="share_action_id")
    public int getShareActionId()
    {
        return m_shareActionId;
    }

    /**
     * A plain id column, not a mapped relation, so nothing cascades from the share action.
     */
    public void setShareActionId(int shareActionId)
    {
        m_shareActionId = shareActionId;
    }

    /**
     * @return the id for owner in sites
     */
    @Column(name="site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    public void setSiteId( int siteId )
    {
        m_siteId = siteId;
    }

    /**
     * @return id of the share action recipient
     */
    @Column(name="recipient_id")
    public int getRecipientId()
    {
        return m_recipientId;
    }

    /**
     * Nothing here checks that this id fits the kind given by m_recipientType.
     */
    public void setRecipientId( int recipientId )
    {
        m_recipientId = recipientId;
    }

    /**
     * @return type of the recipient
     */
    @Column(name="recipient_type")
    @Enumerated(EnumType.ORDINAL)
    public ShareContentRecipientType getRecipientType()
    {
        // ORDINAL stores the constant's position in the enum. Reordering, inserting or removing
        // constants changes what existing rows decode to.
        return m_recipientType;
    }

    /**
     * A null type is written as a null column; with DynamicInsert it is left out of the INSERT.
     */
    public void setRecipientType( ShareContentRecipientType recipientType )
    {
        m_recipientType = recipientType;
    }
}
