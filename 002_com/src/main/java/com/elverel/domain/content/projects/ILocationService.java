/*
 * Places content into containers and answers where content lives, covering moving, adding,
 * deleting, renaming, name uniqueness, writability and storage quotas. Callers describe content
 * with ContentParams and destinations with IContainerParams. Storage quota breaches surface as the
 * declared checked exceptions. The add and add-or-move operations take a flag to skip the
 * container quota check, and verifyStorageQuota exposes the same check as a call of its own.
 */
package com.elverel.domain.content.projects;

import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.exception.StorageQuotaException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public interface ILocationService {
    void moveContentToContainer(IAuthenticatedUser targetUser, IContainerParams destContainer, ContentParams contentParams) throws InvalidParameterException, ContainerStorageQuotaLimitExceededException;

    void addContentToContainer(IAuthenticatedUser targetUser, IContainerParams destContainer, ContentParams contentParams, boolean shouldCheckContainerQuota, String userName) throws InvalidParameterException, StorageQuotaException, ContainerStorageQuotaLimitExceededException;

    /**
     * Merges add and move into one call that declares the same parameters and exceptions as
     * addContentToContainer.
     */
    void addOrMoveContentToContainer(IAuthenticatedUser targetUser, IContainerParams destContainer, ContentParams contentParams, boolean shouldCheckContainerQuota, String userName) throws InvalidParameterException, StorageQuotaException, ContainerStorageQuotaLimitExceededException;

    ContainerType getContainerTypeForContent(int siteId, ContentParams containerContentParams);

    IContainer getContainerForContent(IAuthenticatedUser targetUser, ContentParams containerContentParams);

    /**
     * Maps a container-service type to the authorization package's type of the same simple name,
     * so the return type has to be fully qualified.
     */
    com.elverel.domain.authorization.ContainerType getAuthorizationContainerType(ContainerType physicalContainerType);

    void notifyOfNameChange(IAuthenticatedUser targetUser, ContentParams contentParams, String newName);

    boolean isContentNameUnique(IAuthenticatedUser user, ContentParams contentParams, String namePotential);

    boolean isContentInWriteableContainer(IAuthenticatedUser user, ContentParams contentParams);

    UUID findContentByNameTypeAndContainer(IAuthenticatedUser user, IContainerParams container, ContentType type, String name);

    void deleteContentFromContainer(IAuthenticatedUser targetUser, ContentParams containedContentParams);

    /**
     * Batch lookup for items of one content type, returning each item's container keyed by integer
     * content id.
     */
    Map<Integer, IContainer> getContentIdToContainerMap(IAuthenticatedUser user, ContentType contentType, Collection<? extends IContentItem> contents);

    /**
     * numBytesToAdd is a long, so sizes beyond the int range fit.
     */
    void verifyStorageQuota(IAuthenticatedUser targetUser, IContainerParams container, long numBytesToAdd, String userName, boolean performAssertion) throws InvalidParameterException, StorageQuotaException, ContainerStorageQuotaLimitExceededException;

    void notifyOfSizeChange(IAuthenticatedUser targetUser, ContentParams containedContentParams, Long oldDeltaNewSize);
}
