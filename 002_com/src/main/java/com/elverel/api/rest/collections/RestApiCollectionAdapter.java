package com.elverel.api.rest.collections;

import com.elverel.domain.collections.ICollection;

import java.util.Date;

/**
 * Adapter class over 'ICollection' object.
 */
public class RestApiCollectionAdapter
{
    /**
     * Nothing is copied. Each getter reads the wrapped collection at call time, so later changes
     * show through, and a null collection fails only at the first getter call.
     */
    private ICollection m_collection;

    /**
     * Creates collection adapter
     * @param  collection collection instance to adapt
     */
    public RestApiCollectionAdapter(final ICollection collection)
    {
        m_collection = collection;
    }

    /**
     * Creates collection adapter
     * @param  collection collection instance to adapt
     * @return new instance of RestApiCollectionAdapter
     */
    public static RestApiCollectionAdapter adaptCollection(final ICollection collection)
    {
        // Wraps anew on every call; there is no caching.
        return new RestApiCollectionAdapter(collection);
    }

    /**
     * gets collection instance to adapt
     * @return adapted ICollection instance
     */
    public ICollection getCollection()
    {
        return m_collection;
    }

    /**
     * @return the collection ID
     */
    public String getId()
    {
        // The public ID is the collection's LUID, not a numeric key.
        return m_collection.getLuid();
    }

    /**
     * @return the collection name
     */
    public String getName()
    {
        return m_collection.getName();
    }

    /**
     * @return the collection description
     */
    public String getDescription()
    {
        return m_collection.getDescription();
    }

    /**
     * @return the site internal id
     */
    public int getSiteId()
    {
        // Internal numeric site id, as opposed to the LUID returned by getId.
        return m_collection.getSiteId();
    }

    /**
     * @return the created at datetime
     */
    public Date getCreatedAt()
    {
        return m_collection.getCreatedAt();
    }

    /**
     * @return the collection updated at datetime
     */
    public Date getUpdatedAt()
    {
        return m_collection.getUpdatedAt();
    }

    /**
     * @return the collection visibility
     */
    public String getVisibility()
    {
        return m_collection.getVisibility();
    }

    /**
     * @return the count of collection all items
     */
    public Long getTotalItemCount()
    {
        return m_collection.getTotalItemCount();
    }

    /**
     * @return the count of collection permissioned items
     */
    public Long getPermissionedItemCount()
    {
        return m_collection.getPermissionedItemCount();
    }

}
