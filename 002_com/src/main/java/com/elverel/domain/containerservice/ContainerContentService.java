/*
 * Keeps containers and the record of which content items each one holds, all scoped to the site
 * taken from the calling actor. Write paths first check the content or container capability
 * through the gRPC authorization client, plus ownership when the container type's config demands
 * it. They then change JPA entities through the two DAOs. Adding, removing or resizing content
 * ends in updateQuotaUsage, which notifies the quota reporter right away or, inside a transaction,
 * only after commit. Several finder methods return null instead of an empty list when nothing
 * matches.
 */
package com.elverel.domain.containerservice;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.authorization.v2.Capability;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.containerservice.config.ConfigUtil;
import com.elverel.domain.containerservice.config.IContainerConfig;
import com.elverel.domain.containerservice.dao.ContainerContentDaoJpa;
import com.elverel.domain.containerservice.dao.ContainerDaoJpa;
import com.elverel.domain.containerservice.entity.ContainerContentEntity;
import com.elverel.domain.containerservice.entity.ContainerEntity;
import com.elverel.domain.containerservice.exception.ForbiddenOperationException;
import com.elverel.domain.containerservice.exception.InvalidParameterException;
import com.elverel.domain.containerservice.exception.NotFoundException;
import com.elverel.domain.containerservice.exception.PermissionDeniedException;
import com.elverel.domain.containerservice.exception.UnsupportedContentTypeException;
import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;
import com.elverel.domain.containerservice.exception.quota.SiteStorageQuotaLimitExceededException;
import com.elverel.domain.containerservice.grpc.clients.GrpcAuthorizationServiceClient;
import com.elverel.domain.containerservice.quota.QuotaManager;
import com.elverel.domain.containerservice.quota.QuotaUsageStatsReporter;
import com.elverel.domain.containerservice.sitesettings.SiteSettingsChecker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Spring singleton service whose collaborators all arrive through the constructor, so every field
 * is final and set once.
 */
@Service
public class ContainerContentService implements IContainerContentService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerContentService.class);
    private final ContainerDaoJpa m_containerDaoJpa;
    private final ContainerContentDaoJpa m_containerContentDaoJpa;
    private final GrpcAuthorizationServiceClient m_authorizationService;
    private final QuotaManager m_quotaManager;
    /**
     * Package-private rather than private, and only read by updateQuotaUsage, which hands it one
     * container at a time.
     */
    final QuotaUsageStatsReporter m_quotaUsageStatsReporter;
    private final SiteSettingsChecker m_siteSettingsChecker;

    @Autowired
    public ContainerContentService(ContainerDaoJpa containerDaoJpa,
            ContainerContentDaoJpa containerContentDaoJpa,
            GrpcAuthorizationServiceClient authorizationService,
            QuotaManager quotaManager,
            @Lazy QuotaUsageStatsReporter quotaUsageStatsReporter,
            SiteSettingsChecker siteSettingsChecker) {
        m_containerDaoJpa = containerDaoJpa;
        m_containerContentDaoJpa = containerContentDaoJpa;
        m_authorizationService = authorizationService;
        m_quotaManager = quotaManager;
        m_quotaUsageStatsReporter = quotaUsageStatsReporter;
        m_siteSettingsChecker = siteSettingsChecker;
    }

    /**
     * Unlike the other finders this one returns whatever the DAO yields, wrapped row by row, so no
     * match gives an empty list rather than null.
     */
    @Override
    public List<IContainerContent> getContainerContentsByContentTypeAndContentLuids(IActor actor, ContentType contentType, List<UUID> contentLuids) {
        // UUID.fromString throws IllegalArgumentException when the actor's site LUID is not a
        // valid UUID string, as it does in every method here that parses it.
        List<ContainerContentEntity> containerContentEntities =
            m_containerContentDaoJpa.findByContentTypeAndContentLuids(contentType,
                    contentLuids, UUID.fromString(actor.getSiteLuid()));
        return containerContentEntities.stream()
                .map(ContainerContent::new)
                .collect(Collectors.toList());
    }

    /**
     * Moves a content row to another container. The whole move rolls back on any exception,
     * checked ones included, and no quota notification is sent for either container.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateContainerForContent(IActor actor, UUID newContainerLuid, UUID contentLuid, ContentType contentType) {

        // AUTHORIZATION LOGIC

        // verify the user has Move permission on the content
        if (!m_authorizationService.userHasCapabilityForContent(actor, Capability.CHANGE_HIERARCHY, contentType, contentLuid)) {
            // The content capability is checked before the target container is even looked up, so
            // an unauthorized caller gets PermissionDeniedException even for a missing container.
            throw new PermissionDeniedException(String.format("User '%s' does not have permission to move content with id '%s' and type '%s'",
                    actor.getUserLuid(), contentLuid.toString(), contentType.toString()));
        }

        // BUSINESS LOGIC

        // confirm container exists, user has write permissions and the content type is supported by the container
        validateContentType(getContainerEntityForWriteOrFail(actor, newContainerLuid), contentType);

        // get the content entity and set it's container LUID to the new one
        ContainerContentEntity containerContentEntity =
            m_containerContentDaoJpa.findByContentLuidAndContentType(contentLuid, contentType,
                    UUID.fromString(actor.getSiteLuid()));

        // Only rows in the actor's site are found, so content from another site reports NotFound.
        if (containerContentEntity == null) throw new NotFoundException(String.format("No content found in with LUID %s and content type %s", contentLuid.toString(), contentType.name()));

        // No DAO save follows; the new container LUID is carried by the entity returned from the
        // lookup within the surrounding transaction.
        containerContentEntity.setContainerLuid(newContainerLuid);
    }

    /**
     * Inserts a content row, updates it, or does nothing, depending on what already exists with
     * the same LUID or name in this container and content type. The container must exist, be
     * writable by the actor, accept the content type, and have its required site setting on, all
     * checked before any row is read.
     */
    @Override
    @Transactional
    public void addContentToContainer(IActor actor,
                                      UUID containerLuid,
                                      UUID contentLuid,
                                      ContentType contentType,
                                      String name,
                                      boolean requiresNameUniqueness,
                                      long sizeInBytes) {

        // AUTHORIZATION LOGIC

        // verify the user has write permission on the container
        ContainerEntity containerEntity = getContainerEntityForWriteOrFail(actor, containerLuid);

        // verify that the type of the content being added to the container is supported by the container
        validateContentType(containerEntity, contentType);

        // BUSINESS LOGIC
        // Check that the respective site setting is on for the container type
        m_siteSettingsChecker.checkSiteSettings(UUID.fromString(actor.getSiteLuid()),
                ConfigUtil.getConfigForContainerType(containerEntity.getContainerType()).getRequiredSiteSetting());

        // find rows in the container with the same LUID or the same name
        List<ContainerContentEntity> containerContentEntities = m_containerContentDaoJpa.findByContainerLuidContentTypeAndContentLuidOrName(containerLuid, contentType, contentLuid, name,
                UUID.fromString(actor.getSiteLuid()));

        // existing row with the same LUID, if any
        ContainerContentEntity existingEntryWithSameLuid = null;

        // existing row with the same name, if any
        ContainerContentEntity existingEntryWithSameName = null;

        // check if the entry needs to be updated or created
        boolean updateEntry = false;

        // The query returns rows matching by LUID or by name, so one row may match both. If
        // several rows share the name, the last one seen wins.
        for (ContainerContentEntity e:
             containerContentEntities) {
            // A LUID match that differs in name or size marks the row for update. For example, a
            // stored row (LUID X, name "a", 10 bytes) given X, "b", 10 sets updateEntry because
            // the names differ.
            boolean luidsMatch = e.getContentLuid().equals(contentLuid);
            boolean namesMatch = e.getName().equals(name);
            boolean sizesMatch = e.getSizeInBytes() == sizeInBytes;

            if (luidsMatch) {
                existingEntryWithSameLuid = e;
                if (!sizesMatch || !namesMatch) {
                    updateEntry = true;
                }
            }
            if (namesMatch) {
                existingEntryWithSameName = e;
            }
        }
        // This rejects a name already held by a row other than the one with this LUID. It is only
        // enforced when the caller asks for uniqueness. With a stored row (X, "a"), adding (Y,
        // "a") with uniqueness throws, while without it a second row named "a" is inserted. The
        // two rows are compared with the entity's equals.
        if(((existingEntryWithSameLuid == null && existingEntryWithSameName != null) ||
            (existingEntryWithSameLuid != null && existingEntryWithSameName != null && !existingEntryWithSameLuid.equals(existingEntryWithSameName)))
                && requiresNameUniqueness) {
            throw new ForbiddenOperationException(String.format("Supplied content LUID '%s' and name '%s' do not match with enforcing name uniqueness '%s' in container with id '%s' and type '%s'",
                    contentLuid, name, requiresNameUniqueness, containerLuid.toString(), containerEntity.getContainerType().toString()));
        }

        // if entry is a duplicate just return, if it needs to be updated then doing so
        if (!updateEntry && existingEntryWithSameLuid != null)  // i.e. if it exists but doesn't need to be updated
            return;
        else if (updateEntry) {  // if needs to be updated
            // updateEntry is only set when a LUID match was found, so existingEntryWithSameLuid is
            // non-null here. The update goes through a DAO query keyed by container, type and
            // content LUID, not through the entity.
            m_containerContentDaoJpa.updateContentSizeAndNameByContainerLuidContentTypeAndContentLuid(containerLuid, contentType,
                    existingEntryWithSameLuid.getContentLuid(), name, sizeInBytes, UUID.fromString(actor.getSiteLuid()));
        }
        else {  // doesn't exist so insert
            // The new row records requiresNameUniqueness alongside the name and size, stamped with
            // the actor's site.
            ContainerContentEntity containerContentEntity = new ContainerContentEntity(containerLuid,
                    contentLuid, contentType, UUID.fromString(actor.getSiteLuid()), name, requiresNameUniqueness, sizeInBytes);
            m_containerContentDaoJpa.persist(containerContentEntity);
        }

        // This is reached for both update and insert. An unchanged duplicate returns earlier and
        // sends no quota notification.
        updateQuotaUsage(containerEntity.getSiteLuid(), containerEntity);
    }

    /**
     * Returns the LUID of the content with exactly this name, type and container in the actor's
     * site, or null. Despite the name it does not return a boolean, and it makes no permission
     * check.
     */
    @Override
    public UUID doesContentNameExistForContentType(IActor actor, UUID containerLuid, ContentType contentType,
                                                   String contentNameToCheck) {
        ContainerContentEntity containerContentEntity = m_containerContentDaoJpa.findByContainerLuidContentTypeAndContentName(
                containerLuid, contentType, contentNameToCheck, UUID.fromString(actor.getSiteLuid()));
        return containerContentEntity != null ? containerContentEntity.getContentLuid() : null ;
    }

    /**
     * Pure delegation to the quota manager, passing the site LUID as a string. The checked
     * exceptions propagate unchanged to the caller.
     */
    @Override
    public void verifyStorageQuota(IActor actor, ContainerType containerType, UUID containerLuid, long sizeNeededInBytes,
                                   boolean isSiteQuotaCheckRequired, boolean siteStorageAlreadyIncludesSizeNeeded)
    throws InvalidParameterException, SiteStorageQuotaLimitExceededException, ContainerStorageQuotaLimitExceededException{
        m_quotaManager.verifyStorageQuota(actor.getSiteLuid(), containerType, containerLuid, sizeNeededInBytes,
                isSiteQuotaCheckRequired, siteStorageAlreadyIncludesSizeNeeded);
    }

    /**
     * Builds and persists the container in the actor's site with no capability or site-setting
     * check in this method, then returns the interface view of the saved entity.
     */
    @Override
    public IContainer createContainer(IActor actor,
                                      UUID ownerLuid,
                                      ContainerType containerType,
                                      String name,
                                      String description){

        // BUSINESS LOGIC
        // create container in DB
        ContainerEntity containerEntity = new ContainerEntity(ownerLuid, UUID.fromString(actor.getSiteLuid()), containerType, name, description);

        m_containerDaoJpa.persist(containerEntity);

        return Container.getIContainer(containerEntity);
    }

    /**
     * Throws InvalidParameterException when the container is not in the actor's site, and returns
     * null, not an empty list, when it holds no content.
     */
    @Override
    public List<IContainerContent> getContainerContent(IActor actor, UUID containerLuid) throws InvalidParameterException {
        UUID siteLuid = UUID.fromString(actor.getSiteLuid());

        // verify container and site exist and get the container entity for these
        ContainerEntity containerEntity = getContainerEntityByLuidOrFail(actor, containerLuid);

        // The rows are read by the entity's own LUID, which equals containerLuid since the lookup
        // matched on it.
        List<ContainerContentEntity> containerContentEntities = m_containerContentDaoJpa.findByContainerLuid(containerEntity.getLuid(), siteLuid);

        if (containerContentEntities != null && !containerContentEntities.isEmpty()) {
            return containerContentEntities.stream().map(ContainerContent::new).collect(Collectors.toList());
        } else {
            return null;
        }
    }

    /**
     * Delete containers and all their contents
     */
    @Override
    public void deleteContainers(IActor actor, ContainerType containerType, List<UUID> containerLuids) {
        // we first delete the container contents for this container, then we delete the container itself

        m_containerContentDaoJpa.deleteByContainerLuidsAndSiteLuid(containerLuids, UUID.fromString(actor.getSiteLuid()));

        // Contents are deleted before their containers, all filtered by the actor's site. No
        // existence or permission check is made, and unknown LUIDs are simply not matched.
        m_containerDaoJpa.deleteByContainerLuidsAndSiteLuid(containerLuids, UUID.fromString(actor.getSiteLuid()));

        // update the storage quota usage for the given containers
        List<String> containerLuidsStr = containerLuids.stream()
                                             .map(UUID::toString)
                                             .collect(Collectors.toList());

        // Quota usage rows are removed by container LUID in string form, for the given container
        // type.
        m_quotaManager.deleteStorageQuotaUsagesForContainers(actor.getSiteLuid(), containerType, containerLuidsStr);
    }

    /**
     * Returns null when the owner has no containers of that type in the actor's site.
     */
    @Override
    public List<IContainer> findContainersByOwnerLuidAndContainerType(IActor actor, UUID ownerLuid, ContainerType containerType) {

        // get containers for which ownerLUID is owner and where ownerLUID is in the given site
        List<ContainerEntity> containerEntities = m_containerDaoJpa.findByOwnerLuidAndContainerType(ownerLuid, containerType, UUID.fromString(actor.getSiteLuid()));

        if (containerEntities != null && !containerEntities.isEmpty()) {
            return containerEntities.stream().map(Container::getIContainer).collect(Collectors.toList());
        } else {
            return null;
        }
    }

    /**
     * Looks up by numeric ids only; the actor is not used, so results are not limited to the
     * actor's site. An empty result gives null.
     */
    @Override
    public List<IContainer> findContainersByIds(IActor actor, Collection<Integer> ids) {
        // get containers with the given ids
        List<ContainerEntity> containerEntities = m_containerDaoJpa.findByIds(ids);

        if (containerEntities != null && !containerEntities.isEmpty()) {
            return containerEntities.stream().map(Container::getIContainer).collect(Collectors.toList());
        } else {
            return null;
        }

    }

    /**
     * Site-scoped LUID lookup that gives null on no match. getContainerForContent relies on that
     * null.
     */
    @Override
    public List<IContainer> findContainersByLuids(IActor actor, Collection<UUID> luids) {
        // get containers with the given LUID, and restrict this based on the site of the user
        List<ContainerEntity> containerEntities = m_containerDaoJpa.findByContainerLuidsAndSiteLuid(luids, UUID.fromString(actor.getSiteLuid()));

        if (containerEntities != null && !containerEntities.isEmpty()) {
            return containerEntities.stream().map(Container::getIContainer).collect(Collectors.toList());
        } else {
            return null;
        }
    }

    /**
     * Removes one content row and then refreshes the container's quota usage. Everything rolls
     * back on any exception.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void removeContentFromContainer(IActor actor, UUID containerLuid, ContentType contentType, UUID contentLuid) {

        // AUTHORIZATION LOGIC

        // verify the user has Move permission on the content
        if (actor.getUserId() != 0 && !m_authorizationService.userHasCapabilityForContent(actor, Capability.CHANGE_HIERARCHY, contentType, contentLuid)) {
            throw new PermissionDeniedException(String.format("User '%s' does not have permission to move content with id '%s' and type '%s'",
                    actor.getUserLuid(), contentLuid.toString(), contentType.toString()));
        }

        // BUSINESS LOGIC

        // verify the container and site exist and get the relevant container
        ContainerEntity containerEntity = getContainerEntityByLuidOrFail(actor, containerLuid);

        // remove the content from the container
        m_containerContentDaoJpa.removeContentFromContainer(containerLuid, contentType, contentLuid, UUID.fromString(actor.getSiteLuid()));

        // The container lookup above already failed if the container is not in the actor's site,
        // so containerEntity is non-null here.
        updateQuotaUsage(containerEntity.getSiteLuid(), containerEntity);
    }

    /**
     * Finds the single row linking this content to a container of the given type, then loads that
     * container through the site-scoped finder.
     */
    @Override
    public IContainer getContainerForContent(IActor actor, UUID contentLuid, ContentType contentType, ContainerType containerType) {

        ContainerContentEntity containerContentEntity = m_containerContentDaoJpa.findByContentLuidAndContentTypeAndContainerType(contentLuid, contentType, containerType, UUID.fromString(actor.getSiteLuid()));

        if (containerContentEntity != null) {
            // findContainersByLuids returns null rather than an empty list, so the null check
            // below covers a content row whose container no longer exists.
            List<IContainer> containers = findContainersByLuids(actor, Arrays.asList(containerContentEntity.getContainerLuid()));
            if (containers == null) {
                // A dangling row is only logged and the method falls through to return null, the
                // same as content in no container.
                LOGGER.error(String.format("No container found for container LUID '%s' and site LUID '%s'", containerContentEntity.getContainerLuid(), containerContentEntity.getSiteLuid()));
            } else {
                return containers.get(0);
            }
        }

        return null;
    }

    /**
     * True when a row links this content to any container of the given type in the actor's site,
     * with no permission check.
     */
    @Override
    public boolean isContentInContainerType(IActor actor,
                                            UUID contentLuid,
                                            ContentType contentType,
                                            ContainerType containerType) {
        ContainerContentEntity containerContentEntity = m_containerContentDaoJpa.findByContentLuidAndContentTypeAndContainerType(contentLuid, contentType, containerType, UUID.fromString(actor.getSiteLuid()));
        return (containerContentEntity != null);
    }

    /**
     * Verifies the following:
     * (1) Container's container type requires the site setting and it's enabled
     * (2) User is the container owner if the container requires ownership for write permission
     * (3) User has capability for write
     *
     * @return true if container is writeable, exception in any other case.
     */
    @Override
    public boolean isContainerWriteable(IActor actor, UUID containerLuid) {

        // verify the container and site exist and user owns container if exists
        ContainerEntity container = getContainerEntityForWriteOrFail(actor, containerLuid);

        // Ownership and capability were already checked by getContainerEntityForWriteOrFail, so
        // the site-setting check runs last.
        ContainerType containerType = container.getContainerType();

        // now we can check site settings for the container type
        m_siteSettingsChecker.checkSiteSettings(UUID.fromString(actor.getSiteLuid()),
                ConfigUtil.getConfigForContainerType(containerType).getRequiredSiteSetting());

        // No path returns false; each failed check throws instead.
        return true;
    }

    /**
     * Renames the content row after making sure no row of the same type in its container already
     * carries the new name.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateContentName(IActor actor, UUID contentLuid, ContentType contentType, String newContentName) {

        // BUSINESS LOGIC
        // get the container content row with the given contentLUID and contentType
        ContainerContentEntity containerContentEntity =
                m_containerContentDaoJpa.findByContentLuidAndContentType(contentLuid, contentType, UUID.fromString(actor.getSiteLuid()));

        if (containerContentEntity == null) throw new NotFoundException(String.format("No content found in with LUID %s and content type %s", contentLuid.toString(), contentType.name()));

        // reject the new name if the container already has content of this type with that name
        UUID containerLuid = containerContentEntity.getContainerLuid();
        // The name check includes this row itself, so renaming content to its current name also
        // throws InvalidParameterException.
        if (doesContentNameExistForContentType(actor, containerLuid, contentType, newContentName) != null) {
            throw new InvalidParameterException(String.format("A content with content type %s and name %s already exists in container %s",
                    contentType.name(), newContentName, containerLuid.toString()));
        }

        // update the container content row with the new content name
        containerContentEntity.setName(newContentName);
    }

    /**
     * Takes the site LUID directly instead of from an actor, makes no permission check, and
     * returns null when nothing matches.
     */
    @Override
    public List<IContainer> getContainersByTypeAndSiteLuid(ContainerType containerType, UUID siteLuid) {
        List<ContainerEntity> containerEntities = m_containerDaoJpa.getContainersByContainerTypeAndSiteLuid(containerType, siteLuid);

        if (containerEntities != null && !containerEntities.isEmpty()) {
            return containerEntities.stream().map(Container::getIContainer).collect(Collectors.toList());
        } else {
            return null;
        }
    }

    @Override
    public long getContainerSizeByLuid(UUID containerLuid, UUID siteLuid) {

        // BUSINESS LOGIC
        ContainerEntity containerEntity = m_containerDaoJpa.findByContainerLuidAndSiteLuid(containerLuid, siteLuid);

        // This method throws NotFoundException for a missing container, while
        // getContainerEntityByLuidOrFail throws InvalidParameterException.
        if (containerEntity == null) throw new NotFoundException(String.format("No container found in with LUID %s in site %s", containerLuid, siteLuid));

        // The total is computed by the DAO from the container's rows and logged at debug level
        // before being returned.
        long containerSize = m_containerContentDaoJpa.getTotalSizeInBytesForContainer(containerEntity.getLuid(), containerEntity.getSiteLuid());

        LOGGER.debug("Total size of the container {} is {} bytes", containerLuid, containerSize);

        return containerSize;
    }

    /**
     * Sets the new size on the content row, then reports quota usage for the container that holds
     * it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void updateContentSize(IActor actor, UUID contentLuid, ContentType contentType, long contentSizeInBytes) {

        // BUSINESS LOGIC
        // update the content row with the new size
        ContainerContentEntity containerContentEntity =
                m_containerContentDaoJpa.findByContentLuidAndContentType(contentLuid, contentType, UUID.fromString(actor.getSiteLuid()));

        if (containerContentEntity == null) throw new NotFoundException(String.format("No content found in with LUID %s and content type %s", contentLuid.toString(), contentType.name()));

        // If the container lookup on the next step fails, the transaction rolls back this size
        // change as well.
        containerContentEntity.setSizeInBytes(contentSizeInBytes);

        // update storage quota usage
        ContainerEntity containerEntity = getContainerEntityByLuidOrFail(actor, containerContentEntity.getContainerLuid());

        // The quota notification uses the content row's site, which matches the actor's site since
        // the row was found with it.
        updateQuotaUsage(containerContentEntity.getSiteLuid(), containerEntity);
    }

    /**
     * Central lookup used by the read and write paths. It confines every container access to the
     * actor's site.
     */
    private ContainerEntity getContainerEntityByLuidOrFail(IActor actor, UUID containerLuid) {

        // BUSINESS LOGIC

        // verify site and container exist
        UUID siteLuid = UUID.fromString(actor.getSiteLuid());
        ContainerEntity containerEntity = m_containerDaoJpa.findByContainerLuidAndSiteLuid(containerLuid, siteLuid);

        if (containerEntity == null) {
            // A missing container is reported as an invalid parameter, not as NotFound.
            throw new InvalidParameterException("No container found with the given container LUID: " + containerLuid);
        } else {
            return containerEntity;
        }
    }

    /**
     * Returns the container only if the actor may write to it, with the rules taken from its
     * container type's config.
     */
    private ContainerEntity getContainerEntityForWriteOrFail(IActor actor, UUID containerLuid) {
        ContainerEntity container = getContainerEntityByLuidOrFail(actor, containerLuid);

        // check if container requires ownership for write permission, and if user is the owner
        IContainerConfig containerConfig = ConfigUtil.getConfigForContainerType(container.getContainerType());

        boolean writeRequiresOwnership = containerConfig.writeRequiresOwnership();

        // check if user has write permission on the container
        Capability writeCapability = containerConfig.getCapabilityForWrite();

        // Ownership compares the actor's user LUID string with the owner UUID's toString, which is
        // lower-case hyphenated, so a differently formatted user LUID fails the check. Because of
        // short-circuiting, a failed ownership check throws before the authorization service is
        // called.
        if ((writeRequiresOwnership && !actor.getUserLuid().equals(container.getOwnerLuid().toString())) ||
            !m_authorizationService.userHasCapabilityForContainer(actor, writeCapability, container.getContainerType(), containerLuid)) {
            throw new PermissionDeniedException(String.format("User '%s' does not have permission to move content to the container with id '%s' and type '%s'",
                    actor.getUserLuid(), containerLuid.toString(), container.getContainerType().toString()));
        }
        return container;

    }

    /**
     * Supported content types come from the container type's config, so a type missing from that
     * list is rejected before any row is read or written.
     */
    private void validateContentType(ContainerEntity container, ContentType contentType) {
        List<ContentType> supportedContentTypes = ConfigUtil.getConfigForContainerType(container.getContainerType()).getSupportedContentTypes();
        if (!supportedContentTypes.contains(contentType)) {
            // The error carries a client-sourced INVALID_ARGUMENT status rather than a message
            // naming the type.
            throw new UnsupportedContentTypeException(new ServerStatusInfo(new TableauErrorCode(0),
                    TableauErrorSource.Client, TableauStatusCode.INVALID_ARGUMENT));
        }
    }

    /**
     * Notifies the quota usage stats reporter for a particular container.
     */
    @Transactional
    @VisibleForTesting
    void updateQuotaUsage(final UUID siteLuid, final ContainerEntity containerEntity) {
        // In a transaction the reporter is only called after a successful commit, so a rollback
        // sends no notification.
        if (TransactionSynchronizationManager.isActualTransactionActive()) {
            // defer the notification until the surrounding transaction has committed
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCommit() {
                    // The site LUID and container entity captured here are the ones passed in when
                    // the callback was registered.
                    m_quotaUsageStatsReporter.notify(siteLuid, Container.getIContainer(containerEntity));
                }
            });
        } else {
            // Without an active transaction the reporter is notified at once, from the calling
            // thread.
            m_quotaUsageStatsReporter.notify(siteLuid, Container.getIContainer(containerEntity));
        }
    }
}
