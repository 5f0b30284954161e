package com.elverel.resource.usage;

/**
 * Represents an entry in the resource usage table, which assists in determining
 * what resources (if any) are still in use by something
 */
public interface IResourceUsageEntry
{
    /**
     * @return the ID for this entry
     */
    int getId();

    /**
     * @return the type of the resource holder
     */
    ResourceHolderType getResourceHolderType();

    /**
     * @return id of the resource holder
     */
    int getResourceHolderId();

    /**
     * @return the type of resource
     */
    ResourceType getResourceType();

    /**
     * @return id of the resource
     */
    int getResourceId();

    /**
     * @return name of the resource
     */
    String getResourceName();

    /**
     * @return The site ID for this entry. May be null
     */
    Integer getSiteId();
}
