package com.elverel.domain.containerservice;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.containerservice.exception.InvalidParameterException;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing Personal Space containers.
 */
public interface IPersonalSpaceService
{

    /**
     * Creates a personal space container with the specified parameters.
     *
     * @param actor
     *         The user attempting to create the personal space container.
     * @param ownerLuid
     *         The LUID of the owner of the personal space container.
     *
     * @return The created Personal Space container.
     */
    IContainer createPersonalSpace(IActor actor, UUID ownerLuid);

    /**
     * Deletes a personal space container if it exists.
     *
     * @param actor
     *         The user attempting to delete the personal space container.
     * @param ownerLuid
     *         The LUID of the owner of the personal space container.
     *
     * @return true if deleted, false if not found.
     */
    boolean deletePersonalSpace(IActor actor, UUID ownerLuid) throws InvalidParameterException;

    /**
     * Removes content from the personal space container of the specified owner
     *
     * @param actor
     *         The user attempting to remove the content of the personal space container.
     * @param ownerLuid
     *         The LUID of the owner of the personal space container.
     * @param contentType
     *         The type of content to delete.
     * @param contentLuid
     *         The LUID of the content to remove from personal space.
     */
    void removeContentFromPersonalSpace(IActor actor, UUID ownerLuid, ContentType contentType, UUID contentLuid)
        throws InvalidParameterException;

    /**
     * Adds content to the personal space container of the specified owner.
     *
     * @param actor
     *         The user attempting to add the content to the personal space container.
     * @param ownerLuid
     *         LUID of the owner of the personal space container.
     *
     * @param contentLuid
     *         The LUID of the content to add.
     * @param type
     *         The type of content.
     * @param name
     *         The name of the content.
     * @param verifyStorageQuota
     *         Whether to verify the Personal Space quota.
     * @param sizeInBytes
     *         A numeric value reflecting the size of the content, if applicable.
     */
    void addContentToPersonalSpace(IActor actor, UUID ownerLuid, UUID contentLuid, ContentType type, String name,
                                   boolean verifyStorageQuota, long sizeInBytes) throws InvalidParameterException;

    /**
     * Gets personal space container content.
     *
     * @param actor
     *         The user attempting to do the query.
     * @param ownerLuid
     *         The LUID of the owner of the personal space container.
     *
     * @return The containerized content
     */
    List<IContainerContent> getPersonalSpaceContent(IActor actor, UUID ownerLuid) throws InvalidParameterException;

    /**
     * Gets personal space container that has the specified content.
     *
     * @param actor
     *         The user attempting to get the personal space container.
     * @param contentType
     *         The type of the content.
     * @param contentLuid
     *         The LUID of the content in the container to get.
     *
     * @return The Personal Space container
     */
    IContainer getPersonalSpaceForContent(IActor actor, UUID contentLuid, ContentType contentType);

    /**
     * Determines if the specified content is in Personal Space.
     *
     * @param actor
     *         The user performing the query.
     * @param contentType
     *         The type of content to query.
     * @param contentLuid
     *         The LUID of the content to query.
     *
     * @return True if the content is in Personal Space, false if not found.
     */
    boolean isContentInPersonalSpace(IActor actor, UUID contentLuid, ContentType contentType);

    /**
     * Checks if the owner can add more content to personal space.
     *
     * @param actor
     *         The user attempting to check whether the personal space is writeable.
     * @param ownerLuid
     *         The owner's User LUID.
     *
     * @return Indicates whether the user can add content to the personal space.
     */
    boolean isPersonalSpaceWriteable(IActor actor, UUID ownerLuid);

    /**
     * Gets a Personal Space container by owner's luid.
     *
     * @param actor
     *         The user attempting to get the personal space container.
     * @param ownerLuid
     *         The LUID of the owner of the personal space container.
     * @param createIfNotFound
     *         Whether to create the container if it does not exist.
     *
     * @return The Personal Space container.
     */
    public IContainer getPersonalSpaceByOwnerLuid(IActor actor, UUID ownerLuid, boolean createIfNotFound);

    /**
     * Whether or not the Personal Space tree item and dock tab should be visible for the specified user.
     *
     * @param actor
     *         The user attempting to check for visibility of Personal Space nodes in the UI.
     * @param personalSpaceEnabledForSite
     *         Whether or not PS is enabled for the site.
     * @param hasExperienceAccess
     *         Whether or not the current user has experience access.
     *
     * @return Indicates whether the Personal Space tree item and dock tab should be visible.
     */
    boolean shouldShowPersonalSpace(IActor actor, boolean personalSpaceEnabledForSite, boolean hasExperienceAccess);

    /**
     * Gets a list of Personal Space containers for the given container IDs.
     *
     * @param actor
     *         The user attempting to get the Personal Space containers
     * @param containerIds
     *         The IDs of the Personal Space containers to be returned
     */
    List<IContainer> getPersonalSpacesByIds(IActor actor, Collection<Integer> containerIds);

    /**
     * Gets a list of Personal Space containers for the given container LUIDs.
     *
     * @param actor
     *         The user attempting to get the Personal Space containers
     * @param containerLuids
     *         The LUIDs of the Personal Space containers to be returned
     */
    List<IContainer> getPersonalSpacesByLuids(IActor actor, Collection<UUID> containerLuids);

    /**
     * Renames content in the personal space container of the specified owner
     *
     * @param actor
     *         The user attempting to rename the content of the personal space container.
     * @param ownerLuid
     *         The LUID of the owner of the personal space container.
     * @param contentType
     *         The type of content to rename.
     * @param contentLuid
     *         The LUID of the content to rename.
     * @param newContentName
     *         The new name of the content.
     */
    void renameContentInPersonalSpace(IActor actor, UUID ownerLuid, ContentType contentType, UUID contentLuid, String newContentName)
        throws InvalidParameterException;
    
    /**
     * Deletes all personal space containers and their contents for a site.
     * 
     * @param actor
     *         The user attempting to delete the personal space containers for the site.
     * @param siteLuid
     *         The LUID of the site.
     */
    void deleteAllPersonalSpacesForSite(IActor actor, UUID siteLuid);
    
}
