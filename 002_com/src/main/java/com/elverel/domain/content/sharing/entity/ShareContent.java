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
 * Represents content being shared in a ShareAction.
 *
 */
@Entity
// hibernate specific optimizations that eliminate updating & inserting unchanged fields
@DynamicInsert
@DynamicUpdate
@Table(name = "share_contents")
public class ShareContent implements Serializable
{
    // primary key
    private Integer m_id;
    // the id of the share action this content was shared in
    private int m_shareActionId;
    // the id of the shared content
    private int m_contentId;
    // the type of the shared content
    private String m_contentType;
    // the id of the site the content was shared in
    private int m_siteId;

    /**
     * Returns the unique id for this entity.
     *
     * @return the unique id for this entity
     */
    @Id
    @SequenceGenerator(name="ShareContentIdGenerator", sequenceName="share_contents_id_seq")
    @GeneratedValue(generator="ShareContentIdGenerator")
    public Integer getId()
    {
        // Null until the entity is persisted and the share_contents_id_seq value is assigned.
        return m_id;
    }

    /**
     * Takes a primitive, so the id cannot be set back to null through this setter; the value is
     * boxed into m_id.
     */
    public void setId( final int id )
    {
        m_id = id;
    }

    /**
     * Returns the id of the share action this content was shared in.
     *
     * @return the id of the share action this content was shared in
     */
    @Column(name="share_action_id")
    public int getShareActionId()
    {
        return m_shareActionId;
    }

    /**
     * A plain id column, not a mapped relation, so JPA does not cascade anything between
     * ShareAction and these rows.
     */
    public void setShareActionId( final int shareActionId )
    {
        m_shareActionId = shareActionId;
    }

    /**
     * Returns the id of the shared content.
     *
     * @return the id of the shared content
     */
    @Column(name="content_id")
    public int getContentId()
    {
        return m_contentId;
    }

    public void setContentId( final int contentId )
    {
        m_contentId = contentId;
    }

    /**
     * Returns the type of the shared content.
     *
     * @return the type of the shared content
     */
    @Column(name="content_type")
    public String getContentType()
    {
        return m_contentType;
    }

    /**
     * Matched exactly by the DAO queries, so the same spelling must be used when saving and when
     * searching.
     */
    public void setContentType( final String contentType )
    {
        m_contentType = contentType;
    }

    /**
     * Returns the id of the site the content was shared in.
     *
     * @return the id of the site the content was shared in
     */
    @Column(name="site_id")
    public int getSiteId()
    {
        return m_siteId;
    }

    /**
     * Kept on each row so the DAO can filter by site without joining share_actions.
     */
    public void setSiteId( final int siteId )
    {
        m_siteId = siteId;
    }
}
