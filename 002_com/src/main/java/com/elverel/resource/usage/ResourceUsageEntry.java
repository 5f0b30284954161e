/*
 * Presents a stored resource usage entity through the IResourceUsageEntry interface, with each
 * getter reading straight from the wrapped entity. The holder type and resource type are kept in
 * the entity in raw form and are turned into their enums through fromId on every call.
 */
package com.elverel.resource.usage;

import com.elverel.resource.usage.entity.ResourceUsageEntity;

/**
 * Exposes a ResourceUsageEntity as an IResourceUsageEntry.
 */
class ResourceUsageEntry implements IResourceUsageEntry {
    /**
     * Holds a reference to the entity rather than a copy, so the getters reflect any later changes
     * made to that entity.
     */
    private final ResourceUsageEntity m_entity;

    ResourceUsageEntry(ResourceUsageEntity entity) {
        m_entity = entity;
    }

    @Override
    public int getId() {
        return m_entity.getId();
    }

    @Override
    public ResourceHolderType getResourceHolderType() {
        return ResourceHolderType.fromId(m_entity.getResourceHolderType());
    }

    @Override
    public int getResourceHolderId() {
        return m_entity.getResourceHolderId();
    }

    @Override
    public ResourceType getResourceType() {
        return ResourceType.fromId(m_entity.getResourceType());
    }

    @Override
    public int getResourceId() {
        return m_entity.getResourceId();
    }

    @Override
    public String getResourceName() {
        return m_entity.getResourceName();
    }

    @Override
    public Integer getSiteId() {
        return m_entity.getSiteId();
    }
}
