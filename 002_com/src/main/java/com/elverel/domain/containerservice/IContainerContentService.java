package com.elverel.domain.containerservice;

import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.containerservice.exception.InvalidParameterException;
import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;
import com.elverel.domain.containerservice.exception.quota.SiteStorageQuotaLimitExceededException;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Service for querying and mutating containers of coordinated content.
 */
public interface IContainerContentService
{

    /**
     * Gets a list of IContainerContent
     * which the content type is <code>contentType</code>,
     * and the content Luid is in the collection of <code>contentLuids</code>
     *
     * @param actor
     *         The user attempting to get the containers for the content.
     * @param contentType
     *         The content type of the content
     * @param contentLuids
     *            The list of content LUIDs
     */
    List<IContainerContent> getContainerContentsByContentTypeAndContentLuids(IActor actor, ContentType contentType, List<UUID> contentLuids);


    /**
     * Updates the container of the specified content.
     *
     * @param actor
     *         The user attempting to update the content.
     * @param containerContentId
     *         the LUID of the container
     * @param contentLuid
     *         the LUID of the content
     * @param contentType
     *            The type of content; example datasource.
     */
    void updateContainerForContent(IActor actor, UUID containerContentId, UUID contentLuid, ContentType contentType);

    /**
     * Adds content to a container.
     *
     * @param actor
     *         The user attempting to add the content.
     * @param containerLuid
     *         The LUID of the container to add the content to.
     * @param contentLuid
     *         The LUID of the content to be added.
     * @param contentType
     *         The type of content to be added.
     * @param name
     *         The name of the content to be added.
     * @param verifyStorageQuota
     *         If set to true, will verify the storage quota.
     * @param sizeInBytes
     *         A numeric value reflecting the size of the content in bytes, if applicable.
     */
    void addContentToContainer(IActor actor, UUID containerLuid, UUID contentLuid, ContentType contentType, String name,
                               boolean verifyStorageQuota, long sizeInBytes);

    /**
     * Checks whether a name is used by one of the contents in the site.
     *
     * @param actor
     *         The user attempting to check the content name.
     * @param siteLuid
     *         The LUID of the site.
     * @param contentType
     *         The type of content to check for name.
     * @param contentName
     *         The name of the content that needs to be checked.
     *
     * @return the LUID of the content which is using this name.
     */
    UUID doesContentNameExistForContentType(IActor actor, UUID siteLuid, ContentType contentType, String contentName);

    /**
     * Verifies if storing a given value in bytes will exceed a storage limit.
     *
     * @param actor
     *         The user whose limits might be exceeded if this request is completed.
     * @param containerType
     *         The type of the container.
     * @param containerId
     *         The ID of the container to check for quota limit.
     * @param sizeInBytes
     *         How many additional bytes might be consumed.
     * @param checkAgainstSiteLimit
     *         If set to true, will check global storage limit
     * @param checkAgainstContainerLimit
     *         If set to true, will check the limit for a host container
     *
     * @throws InvalidParameterException
     *         Thrown if supplied {@code sizeInBytes} is invalid.
     * @throws ContainerStorageQuotaLimitExceededException
     *         Thrown if user exceeds containers storage limit.
     * @throws SiteStorageQuotaLimitExceededException
     *         Thrown if user exceeds sites storage limit.
     */
    void verifyStorageQuota(IActor actor, ContainerType containerType,
                                   UUID containerId, long sizeInBytes, boolean checkAgainstSiteLimit,
                                   boolean checkAgainstContainerLimit)
        throws InvalidParameterException, SiteStorageQuotaLimitExceededException, ContainerStorageQuotaLimitExceededException;

    /**
     * Updates the size in bytes for a content item.
     *
     * @param actor
     *         The user attempting to update the content size.
     * @param contentLuid
     *         The LUID of the content to be updated.
     * @param contentType
     *         The type of content to be updated.
     * @param sizeInBytes
     *         A numeric value reflecting the size of the content in bytes, if applicable.
     */
    void updateContentSize(IActor actor, UUID contentLuid, ContentType contentType, long sizeInBytes);

    IContainer createContainer(IActor actor, UUID ownerLuid, ContainerType containerType, String name, String description);

    List<IContainerContent> getContainerContent(IActor actor, UUID containerLuid) throws InvalidParameterException;

    void deleteContainers(IActor actor, ContainerType containerType, List<UUID> containerLuids);

    List<IContainer> findContainersByOwnerLuidAndContainerType(IActor actor, UUID ownerLuid, ContainerType containerType);

    List<IContainer> findContainersByIds(IActor actor, Collection<Integer> ids);

    List<IContainer> findContainersByLuids(IActor actor, Collection<UUID> luids);

    IContainer getContainerForContent(IActor actor, UUID contentLuid, ContentType contentType, ContainerType containerType);

    boolean isContentInContainerType(IActor actor, UUID contentLuid, ContentType contentType, ContainerType containerType);

    boolean isContainerWriteable(IActor actor, UUID containerLuid);

    List<IContainer> getContainersByTypeAndSiteLuid(ContainerType containerType, UUID siteLuid);

    long getContainerSizeByLuid(UUID containerLuid, UUID siteLuid);
}
