/*
 * Links a pending search update to one affected item id. Both are plain Integer columns rather
 * than JPA relationships, so nothing cascades from the parent row; PendingSearchUpdateItemDaoJpa
 * reads and deletes these rows by pending_search_update_id.
 */
package com.elverel.core.search.entity;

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
 * Maps the pending_search_update_items table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = PendingSearchUpdateItemEntity.TABLE_NAME)
public class PendingSearchUpdateItemEntity implements Serializable
{
    public static final String TABLE_NAME = "pending_search_update_items";
    public static final String COL_PENDING_SEARCH_UPDATE_ID = "pending_search_update_id";
    public static final String COL_ITEM_ID = "item_id";

    private Integer m_id;
    private Integer m_pendingSearchUpdateId;
    private Integer m_itemId;

    /**
     * No-argument constructor that JPA uses to instantiate the entity, kept package-private.
     */
    PendingSearchUpdateItemEntity()
    {
    }

    /**
     * The id stays null until the entity is persisted and the sequence assigns one.
     */
    public PendingSearchUpdateItemEntity(int pendingSearchUpdateId, int itemId)
    {
        m_pendingSearchUpdateId = pendingSearchUpdateId;
        m_itemId = itemId;
    }

    @Id
    @SequenceGenerator(
        name = "PendingSearchUpdateItemGen",
        sequenceName = "pending_search_update_items_id_seq"
    )
    @GeneratedValue(generator = "PendingSearchUpdateItemGen")
    public Integer getId()
    {
        return m_id;
    }

    /**
     * Package-private, so only JPA and this package set the id.
     */
    void setId(int id)
    {
        m_id = id;
    }

    /**
     * Holds the parent row's id as a bare value, which the item DAO filters on.
     */
    @Column(name = COL_PENDING_SEARCH_UPDATE_ID)
    public Integer getPendingSearchUpdateId()
    {
        return m_pendingSearchUpdateId;
    }

    public void setPendingSearchUpdateId(Integer pendingSearchUpdateId)
    {
        m_pendingSearchUpdateId = pendingSearchUpdateId;
    }

    @Column(name = COL_ITEM_ID)
    public Integer getItemId()
    {
        return m_itemId;
    }

    public void setItemId(Integer itemId)
    {
        m_itemId = itemId;
    }
}
