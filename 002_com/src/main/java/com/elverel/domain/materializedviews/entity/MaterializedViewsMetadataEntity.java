package com.elverel.domain.materializedviews.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * An entity representing key/value metadata for materialized views.
 *
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "materialized_views_metadata")
public class MaterializedViewsMetadataEntity implements Serializable
{
    /** Key for the metadata */
    private String m_key;

    /** The value associated with the key  */
    private String m_value;

    /**
     * Default constructor needed for Hibernate. Used internally
     */
    public MaterializedViewsMetadataEntity()
    {
        // Nothing to do
    }

    /**
     * Create a materialized views metadata entity
     *
     * @param key The key for the metadata
     * @param value The value associated with the key
     */
    public MaterializedViewsMetadataEntity(final String key, final String value)
    {
        // The key is the primary key and is assigned by the caller, not generated. It must be set
        // before persisting, and two entities with the same key refer to the same row.
        m_key = key;
        m_value = value;
    }

    /**
     * Returns key for the metadata
     *
     * @return String
     */
    @Id
    @Column(name = "key")
    public String getKey()
    {
        return m_key;
    }

    /**
     * Sets key for the metadata
     *
     * @param key new key
     */
    public void setKey(final String key)
    {
        m_key = key;
    }

    /**
     * Returns value for the metadata
     *
     * @return String
     */
    @Column(name = "value")
    public String getValue()
    {
        return m_value;
    }

    /**
     * Sets value for the metadata
     *
     * @param value new value
     */
    public void setValue(final String value)
    {
        // Because of @DynamicInsert, a null value is left out of the INSERT; because of
        // @DynamicUpdate, an UPDATE writes only changed columns.
        m_value = value;
    }
}
