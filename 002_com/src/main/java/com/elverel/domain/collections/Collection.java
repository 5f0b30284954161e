/*
 * Wraps a collections-client data object as an ICollection. Most fields pass through unchanged,
 * while string owner and site ids are converted to ints and the content type, container type and
 * permission mode are fixed for every instance.
 */
package com.elverel.domain.collections;

import com.google.common.base.Preconditions;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.content.ContentType;

import java.util.Date;

public class Collection implements ICollection {
    public Collection (com.vallalor.collections.client.data.Collection collection) {
        m_collection = collection;
    }

    @Override
    public ContentType getType() {
        return ContentType.COLLECTION;
    }

    @Override
    public String getLuid() {
        return m_collection.getLuid();
    }

    @Override
    public String getName() {
        return m_collection.getName();
    }

    @Override
    public int getOwnerId() {
        // The client holds the user id as a string. A null value fails the precondition with
        // IllegalArgumentException, and a non-numeric one fails parseInt with
        // NumberFormatException; for example, "42" yields 42.
        Preconditions.checkArgument(m_collection.getUserId() != null, "User id cannot be null");
        return Integer.parseInt(m_collection.getUserId());
    }

    @Override
    public int getSiteId() {
        Preconditions.checkArgument(m_collection.getSiteId() != null, "Site id cannot be null");
        return Integer.parseInt(m_collection.getSiteId());
    }

    public Date getCreatedAt() { return m_collection.getCreatedAt(); }

    public Date getUpdatedAt() { return m_collection.getUpdatedAt(); }

    public Boolean isFavorite() { return m_collection.getIsFavorite(); }

    public String getDescription() { return m_collection.getDescription(); }

    @Override
    public int getId() {
        // The client's Long id is converted with intValue after the null check, so a value beyond
        // int range is narrowed to its low 32 bits.
        Preconditions.checkArgument(m_collection.getId() != null, "Id cannot be null");
        return m_collection.getId().intValue();
    }

    public String getVisibility() { return m_collection.getVisibility(); }

    public Long getTotalItemCount() { return m_collection.getTotalItemCount(); }

    public Long getPermissionedItemCount() { return m_collection.getPermissionedItemCount(); }

    /**
     * Container name, parent project ids and tags return null for every collection, so callers
     * must handle null.
     */
    public String getContainerName() { return null; }

    public Integer getParentProjectId() { return null; }

    public java.util.Collection<String> getTags() { return null; }

    public Integer getParentProjectIdLegacy() { return null; }

    public ContainerType getContainerType() { return ContainerType.Collection; }

    /**
     * Behaves exactly like getOwnerId, including its null and parse failures.
     */
    public Integer getContainerOwnerId() {
        return getOwnerId();
    }

    @Override
    public boolean isControlledPermissionsEnabled() { return true; }

    private com.vallalor.collections.client.data.Collection m_collection;
}
