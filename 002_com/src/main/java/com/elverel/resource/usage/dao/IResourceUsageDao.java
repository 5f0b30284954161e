package com.elverel.resource.usage.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.resource.usage.IResourceUsageService.ResourceInfo;
import com.elverel.resource.usage.ResourceHolderType;
import com.elverel.resource.usage.ResourceType;
import com.elverel.resource.usage.entity.ResourceUsageEntity;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Storage for resource usage entries, one per pairing of a resource holder and a resource it uses.
 * ResourceUsageService relies on these rules. deleteEntry must return a non-null Optional, because
 * the service calls ifPresent on it. Every deleteEntries overload must return a non-null list,
 * because the service calls isEmpty on it and passes it back to its callers.
 * getEntriesByResourceType and getEntriesByResourceTypes must return non-null lists, because the
 * service streams them. The service logs an add event only when createEntry returns true, so an
 * implementation that stores nothing should return false. The service passes siteId from the
 * authenticated user and checks first that it is nonzero.
 */
public interface IResourceUsageDao extends IBaseDao<ResourceUsageEntity> {
    /**
     * Finds a resource usage entry.
     *
     * @param resourceHolderType the resource type of the resource holder being searched for.
     * @param resourceHolderId   the ID of the resource holder being searched for.
     * @param resourceType       the resource type of the resource being searched for.
     * @param resourceId         the resource ID of the resource being searched for.
     *
     * @return the entity corresponding to the passed in parameters.
     */
    ResourceUsageEntity findEntry(ResourceHolderType resourceHolderType, int resourceHolderId,
            ResourceType resourceType, int resourceId);

    /**
     * Load the complete set of resource usage entries for the given resource
     *
     * @param resourceHolderType the resource type of the resource holder being searched for.
     * @param resourceType       the resource type of the resource being searched for.
     * @param resourceTypeId     the resource type id of the resource being searched for.
     *
     * @return list of resource usage entries
     */
    List<ResourceUsageEntity> getEntriesByResource(ResourceHolderType resourceHolderType, ResourceType resourceType,
            int resourceTypeId);

    /**
     * Load the complete set of resource usage entries for the given resource type
     *
     * @param resourceHolderType the resource type of the resource holder being searched for.
     * @param resourceHolderId   the resource Holder id for the passed in resource type.
     * @param resourceType       the resource type of the resource being searched for.
     *
     * @return list of resource usage entries
     */
    List<ResourceUsageEntity> getEntriesByResourceType(ResourceHolderType resourceHolderType, int resourceHolderId,
            ResourceType resourceType);

    /**
     * Load the complete set of resource usage entries for the given resource types
     *
     * @param resourceHolderType the resource type of the resource holder being searched for.
     * @param resourceHolderId   the resource Holder id for the passed in resource type.
     * @param resourceTypes      collection of resource types of the resources being searched for.
     *
     * @return list of resource usage entries
     */
    List<ResourceUsageEntity> getEntriesByResourceTypes(ResourceHolderType resourceHolderType, int resourceHolderId,
            Collection<ResourceType> resourceTypes);

    /**
     * Creates a usage entry for the specified resource holder and resource.
     *
     * @param siteId             unique identifier for the site
     * @param resourceHolderType the type of the resource holder creating the usage.
     * @param resourceHolderId   the unique identifier of the resource holder creating the usage.
     * @param resourceType       the type of the resource that has usage.
     * @param resourceId         the unique identifier of the resource that has usage.
     * @param resourceName       the name of the resource that has usage.
     *
     * @return true if an entry was created.
     */
    boolean createEntry(int siteId, ResourceHolderType resourceHolderType, int resourceHolderId,
            ResourceType resourceType, int resourceId, @Nullable String resourceName);

    /**
     * Removes the specified usage entry.
     *
     * @param resourceHolderType the type of the resource holder creating the usage.
     * @param resourceHolderId   the unique identifier of the resource holder creating the usage.
     * @param resourceType       the type of the resource that is in use.
     * @param resourceId         the unique identifier of the resource that is in use.
     *
     * @return an Optional containing the deleted entry's ResourceInfo, or Optional.empty() if no such entry existed.
     */
    Optional<ResourceInfo> deleteEntry(ResourceHolderType resourceHolderType, int resourceHolderId,
            ResourceType resourceType, int resourceId);


    /**
     * Removes the extract session entries corresponding to sessions created before the database started.
     *
     * @return the number of entries removed.
     */
    int deleteExtractSessionEntriesOlderThanDbStart();

    /**
     * Removes all usage entries for the specified resource holder.
     *
     * @param resourceHolderType the type of the resource holder creating the usage.
     * @param resourceHolderId   the unique identifier of the resource holder creating the usage.
     *
     * @return a list of the resources that were being used.
     */
    List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId);

    /**
     * Removes all usage entries for the specified resource holders.
     *
     * @param resourceHolderType the type of the resource holder creating the usage.
     * @param resourceHolderIds  the unique identifiers of the resource holders creating the usage.
     *
     * @return a list of the resources that were being used.
     */
    List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, Collection<Integer> resourceHolderIds);

    /**
     * Removes all usage entries of the specified resource type for the specified resource holder.
     *
     * @param resourceHolderType the type of the resource holder creating the usage.
     * @param resourceHolderId   the unique identifier of the resource holder creating the usage.
     * @param resourceType       the type of the resources that are in use.
     *
     * @return a list of the resources that were being used.
     */
    List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId,
            ResourceType resourceType);

    /**
     * Removes all usage entries of the specified resource types for the specified resource holder.
     *
     * @param resourceHolderType the type of the resource holder creating the usage.
     * @param resourceHolderId   the unique identifier of the resource holder creating the usage.
     * @param resourceTypes      the types of the resources that are in use.
     *
     * @return a list of the resources that were being used.
     */
    List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId,
            Collection<ResourceType> resourceTypes);

    /**
     * True if there are usage entries of the specified resource types for the specified resource holder.
     *
     * @param resourceHolderType the type of the resource holder creating the usage.
     * @param resourceHolderId   the unique identifier of the resource holder creating the usage.
     * @param resourceTypes      the types of the resources that are in use.
     *
     * @return true if there are usage entries of the specified resource types for the specified resource holder.
     */
    boolean hasEntries(ResourceHolderType resourceHolderType, int resourceHolderId,
            Collection<ResourceType> resourceTypes);

    /**
     * True if there is any usage of the specified resource.
     *
     * @param resourceType the type of the resource.
     * @param resourceId   the unique identifier of the resource.
     */
    boolean hasEntries(ResourceType resourceType, int resourceId);
}
