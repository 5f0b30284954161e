package com.elverel.resource.usage;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Service interface to interact with the resource_usage table.
 */
public interface IResourceUsageService
{
    /**
     * For the specified resource holder, delete this specific resource entry if it exists. Returns an Optional with the deleted resource's info.
     */
    Optional<ResourceInfo> deleteEntry(ResourceHolderType resourceHolderType, int resourceHolderId, ResourceType resourceType, int resourceId);

    /**
     * Deletes all entries associated with the resource holder and returns a list of all deleted entries.
     */
    List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId);

    /**
     * Deletes all resources associated with the matching resource holder Ids and returns a list of all deleted.
     */
    List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, Collection<Integer> resourceHolderIds);

    /**
     * Deletes a specific resource type from associated with the matching resource holder ID and returns a list of all deleted.
     */
    List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId, ResourceType resourceType);

    /**
     * Deletes the associated resources to the resource holder and returns a list of all deleted.
     */
    List<ResourceInfo> deleteEntries(ResourceHolderType resourceHolderType, int resourceHolderId, Collection<ResourceType> resourceTypes);

    /**
     * Delete all resource usage entries associated with a session resource holder type if the resource holder session start time is before the DB start time.
     *
     * @return the number of entries that were deleted.
     */
    int deleteAllSessionEntriesCreatedBeforeDBStart();

    /**
     * Get all entries for the specified resource holder and resource type.
     */
    List<IResourceUsageEntry> getEntriesByResourceType(ResourceHolderType resourceHolderType, int resourceHolderId, ResourceType resourceType);

    /**
     * Get all entries for the specified resource holder and required resource types.
     */
    List<IResourceUsageEntry> getEntriesByResourceTypes(ResourceHolderType resourceHolderType, int resourceHolderId, Collection<ResourceType> resourceTypes);

    /**
     * Returns true if any entries exist that match the resource holder and one of the given resource types.
     *
     * @param resourceHolderType type of the resource holder
     * @param resourceHolderId   id of the resource holder
     * @param resourceTypes      type of the resources
     * @return true iff the resource holder is holding at least one of these resources
     */
    boolean hasEntries(ResourceHolderType resourceHolderType, int resourceHolderId, Collection<ResourceType> resourceTypes);

    /**
     * Returns true if any entries exist that reference the given resource type id.
     *
     * @param resourceType type of the resources
     * @param id           id of the resource
     * @return true iff the resource is referenced by other resource holders
     */
    boolean hasEntries(ResourceType resourceType, int id);

    /**
     * Create a new resource usage entry.
     *
     * @param authUser           The user that initiated this resource.
     * @param resourceHolderType The type of resource holder that this resource will be recorded against.
     * @param resourceHolderId   The ID of this resource holder.
     * @param resourceType       The type of resource that will be held.
     * @param resourceId         The ID for this resource.
     * @param resourceName       A human-readable name for the resource. May be null.
     */
    void createEntry(IAuthenticatedUser authUser, ResourceHolderType resourceHolderType, int resourceHolderId, ResourceType resourceType, int resourceId, @Nullable String resourceName);

    /**
     * An object that represents all of the information for a particular resource.
     */
    class ResourceInfo
    {
        public final ResourceType resourceType;
        public final int resourceId;
        @Nullable
        public final String resourceName;

        /**
         * The name is optional; toString and equals both accept null here.
         */
        public ResourceInfo(ResourceType resourceType, int resourceId, @Nullable String resourceName)
        {
            this.resourceType = resourceType;
            this.resourceId = resourceId;
            this.resourceName = resourceName;
        }

        /**
         * Hashes the same three fields equals compares, so equal infos hash alike in sets and map
         * keys.
         */
        @Override
        public int hashCode()
        {
            return Objects.hash(resourceType, resourceId, resourceName);
        }

        @Override
        public boolean equals(Object obj)
        {
            // A null argument fails instanceof, so equals(null) returns false.
            if(obj instanceof ResourceInfo)
            {
                final ResourceInfo rhs = (ResourceInfo) obj;
                // Enum constants are singletons, so == is enough for the type; either name may be
                // null, hence Objects.equals.
                return resourceType == rhs.resourceType && resourceId == rhs.resourceId && Objects.equals(resourceName, rhs.resourceName);
            }
            return false;
        }

        @Override
        public String toString()
        {
            // A null name is left out rather than printed as "null", e.g. Extract id 42 gives
            // "extract:42", or "extract:42:sales" with name "sales".
            if(resourceName != null)
                return String.format("%s:%s:%s", resourceType.getName(), resourceId, resourceName);
            return String.format("%s:%s", resourceType.getName(), resourceId);
        }
    }
}
