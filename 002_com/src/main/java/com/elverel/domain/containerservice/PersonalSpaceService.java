/*
 * Manages each owner's personal space, a PERSONAL_SPACE container, on top of the generic
 * container-content service. Most operations first resolve the owner's space through one private
 * lookup, which returns null when none exists; the OrFail variant turns that null into
 * InvalidParameterException. Visibility combines three things: whether a space already exists, the
 * owner's PERSONAL_SPACE capability, and a site setting supplied by the caller. Capability checks
 * use an actor built for the owner on the caller's site, not the caller's own actor.
 */
package com.elverel.domain.containerservice;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.vallalor.authorization.v2.Capability;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.containerservice.exception.InvalidParameterException;
import com.elverel.domain.containerservice.exception.PermissionDeniedException;
import com.elverel.domain.containerservice.grpc.clients.GrpcAuthorizationServiceClient;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonalSpaceService implements IPersonalSpaceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PersonalSpaceService.class);

    /**
     * Performs all container and content storage; this class adds only the owner lookup,
     * capability checks and personal-space rules.
     */
    private final ContainerContentService m_containerContentService;
    private final GrpcAuthorizationServiceClient m_authorizationService;

    /**
     * Adding dependencies
     */
    @Autowired
    public PersonalSpaceService(ContainerContentService containerContentService,
            GrpcAuthorizationServiceClient authorizationService) {
        m_containerContentService = containerContentService;
        m_authorizationService = authorizationService;
    }

    /**
     * Used where an operation cannot go on without an existing space, so callers get an exception
     * instead of a null to check.
     */
    private IContainer findPSByOwnerLuidOrFail(IActor actor, UUID ownerLuid) {
        IContainer container = findPersonalSpaceByOwnerLuid(actor, ownerLuid);
        if (container == null) {
            throw new InvalidParameterException("No Personal Space found with owner LUID " + ownerLuid.toString());
        }
        return container;
    }

    /**
     * Returns an existing space unchanged, so calling this twice yields the same container, not a
     * second one. Neither the capability nor the site setting is checked here.
     */
    public IContainer createPersonalSpace(IActor actor, UUID ownerLuid) {
        IContainer container = findPersonalSpaceByOwnerLuid(actor, ownerLuid);

        if (container == null) {
            LOGGER.info("Creating new Personal Space for owner LUID " + ownerLuid.toString());
            return m_containerContentService.createContainer(actor, ownerLuid, ContainerType.PERSONAL_SPACE, null, null);
        }

        LOGGER.info(
                "Existing Personal Space found for owner LUID " + ownerLuid +
                        " when attempting to create new Personal Space. Returning it instead."
        );
        return container;
    }

    /**
     * Returns false without deleting when no space exists or when the space still holds content.
     * Returns true once the delete call has been made, so content must be removed first.
     */
    public boolean deletePersonalSpace(IActor actor, UUID ownerLuid) throws InvalidParameterException {
        IContainer container = findPersonalSpaceByOwnerLuid(actor, ownerLuid);
        if (container == null) {
            LOGGER.info("Personal Space not found when trying to delete for owner with LUID " + ownerLuid);
            return false;
        }

        List<IContainerContent> containerContents = getPersonalSpaceContent(actor, ownerLuid);
        if (containerContents != null && !containerContents.isEmpty()) {
            LOGGER.info("Personal space cannot be deleted as it is not empty for owner with LUID " + ownerLuid);
            return false;
        }

        m_containerContentService.deleteContainers(
                actor,
                ContainerType.PERSONAL_SPACE,
                ImmutableList.of(container.getLuid())
        );
        return true;
    }

    public void removeContentFromPersonalSpace(
            IActor actor,
            UUID ownerLuid,
            ContentType contentType,
            UUID contentLuid
    ) throws InvalidParameterException {
        IContainer container = findPSByOwnerLuidOrFail(actor, ownerLuid);
        // The removal happens first, so the emptiness check inside deletePersonalSpace sees the
        // space without this item.
        m_containerContentService.removeContentFromContainer(actor, container.getLuid(), contentType, contentLuid);

        // If the owner no longer has the capability, try to delete the personal space
        IActor owner = ProtobufActor.newBuilder()
                .setSiteLuid(actor.getSiteLuid())
                .setUserLuid(ownerLuid.toString()).build();

        // deletePersonalSpace removes only an empty space, and its result is ignored here.
        // Example: the owner lost the capability and two items remain; removing one keeps the
        // space, and removing the second deletes it.
        if (m_authorizationService.userHasCapability(owner, Capability.PERSONAL_SPACE) == false) {
            deletePersonalSpace(actor, ownerLuid);
        }
    }

    public void addContentToPersonalSpace(
            IActor actor,
            UUID ownerLuid,
            UUID contentLuid,
            ContentType contentType,
            String name,
            boolean requiresNameUniqueness,
            long sizeInBytes
    ) throws InvalidParameterException {
        // Fails with InvalidParameterException when the owner has no space; the space is never
        // created here. Name uniqueness and size handling are left to the container-content
        // service.
        IContainer container = findPSByOwnerLuidOrFail(actor, ownerLuid);

        m_containerContentService.addContentToContainer(
                actor,
                container.getLuid(),
                contentLuid,
                contentType,
                name,
                requiresNameUniqueness,
                sizeInBytes
        );
    }

    public List<IContainerContent> getPersonalSpaceContent(IActor actor, UUID ownerLuid)
            throws InvalidParameterException {
        // A missing space throws rather than returning an empty list. shouldShowPersonalSpace
        // relies on this to tell "no space" apart from "empty space".
        IContainer container = findPSByOwnerLuidOrFail(actor, ownerLuid);
        return m_containerContentService.getContainerContent(actor, container.getLuid());
    }

    /**
     * Searches by content LUID and type among PERSONAL_SPACE containers only; no owner is
     * involved.
     */
    public IContainer getPersonalSpaceForContent(IActor actor, UUID contentLuid, ContentType contentType) {
        return m_containerContentService.getContainerForContent(
                actor,
                contentLuid,
                contentType,
                ContainerType.PERSONAL_SPACE
        );
    }

    public boolean isContentInPersonalSpace(IActor actor, UUID contentLuid, ContentType contentType) {
        return m_containerContentService.isContentInContainerType(
                actor,
                contentLuid,
                contentType,
                ContainerType.PERSONAL_SPACE
        );
    }

    /**
     * A missing space raises InvalidParameterException rather than returning false; the
     * container-content service decides whether the space is writeable.
     */
    public boolean isPersonalSpaceWriteable(IActor actor, UUID ownerLuid) {
        IContainer container = findPSByOwnerLuidOrFail(actor, ownerLuid);
        return m_containerContentService.isContainerWriteable(actor, container.getLuid());
    }

    public List<IContainer> getPersonalSpacesByIds(IActor actor, Collection<Integer> ids) {
        return m_containerContentService.findContainersByIds(actor, ids);
    }

    public List<IContainer> getPersonalSpacesByLuids(IActor actor, Collection<UUID> luids) {
        return m_containerContentService.findContainersByLuids(actor, luids);
    }

    /**
     * Capability is checked for the owner, and lookup and creation use ownerLuid. Returns null
     * when there is no space and none should be shown.
     */
    public IContainer getPersonalSpaceByOwnerLuid(
            IActor actor,
            UUID ownerLuid,
            boolean isPersonalSpaceSiteSettingOn

    ) {
        IContainer container = findPersonalSpaceByOwnerLuid(actor, ownerLuid);

        /*
         * create Personal space if it should be shown to the user, otherwise returns null
         */
        IActor owner = ProtobufActor.newBuilder()
                .setSiteLuid(actor.getSiteLuid())
                .setUserLuid(ownerLuid.toString()).build();
        boolean userHasPersonalSpaceCapability = m_authorizationService
                .userHasCapability(owner, Capability.PERSONAL_SPACE);

        // A space is created only when none exists and visibility says yes. Example: the owner has
        // the capability and the setting is on, so one is created; with the setting off, null is
        // returned.
        if (container == null && shouldShowPersonalSpace(
                owner,
                isPersonalSpaceSiteSettingOn, userHasPersonalSpaceCapability
        )) {
            container = createPersonalSpace(actor, ownerLuid);
        }

        return container;
    }

    /*
     * Returns boolean value for personal space visibility
     */
    public boolean shouldShowPersonalSpace(
            IActor actor,
            boolean isPersonalSpaceSiteSettingOn,
            boolean userHasPersonalSpaceCapability
    ) {
        List<IContainerContent> containerContents = null;

        try {
            // The owner comes from the actor's own user LUID, so the actor must stand for the
            // owner. An unparsable or null LUID reaches the generic catch and yields false.
            containerContents = getPersonalSpaceContent(actor, UUID.fromString(actor.getUserLuid()));
        } catch (InvalidParameterException e) { // Continue even if the personal space doesn't exist
            LOGGER.debug(String.format("Personal space does not exist for a user '%s'", actor.getUserLuid()));
        } catch (Exception e) {
            LOGGER.error(String.format(
                    "Error when trying to get personal space information for the user '%s'",
                    actor.getUserLuid()
            ), e);
            return false;
        }

        // Any existing space, even an empty one, is shown regardless of capability or site
        // setting.
        if (containerContents != null) {
            return true;
        }

        // users who don't have the capability should not see personal spaces even if the site setting has been turned on
        if (!userHasPersonalSpaceCapability) {
            return false;
        }

        return isPersonalSpaceSiteSettingOn;
    }

    public void renameContentInPersonalSpace(
            IActor actor,
            UUID ownerLuid,
            ContentType contentType,
            UUID contentLuid,
            String newName
    ) throws InvalidParameterException {
        // Called only to fail when the owner has no space; the rename targets the content by LUID
        // and type, not by the space's LUID.
        findPSByOwnerLuidOrFail(actor, ownerLuid);
        m_containerContentService.updateContentName(actor, contentLuid, contentType, newName);
    }

    public void deleteAllPersonalSpacesForSite(IActor actor, UUID siteLuid) {
        // Only the caller with user id 0 may wipe a whole site's personal spaces; any other caller
        // gets PermissionDeniedException.
        if (actor.getUserId() != 0) {
            throw new PermissionDeniedException(String.format(
                    "This method can only be called by serviceProcessUser"
            ));
        }

        int batchSize = 100;
        List<IContainer> personalSpaces = m_containerContentService.getContainersByTypeAndSiteLuid(
                ContainerType.PERSONAL_SPACE,
                siteLuid
        );
        if (personalSpaces != null) {
            // Deletes at most 100 LUIDs per call. Example: 250 spaces produce three delete calls
            // of 100, 100 and 50, while a null list deletes nothing.
            Iterators.partition(personalSpaces.iterator(), 100)
                    .forEachRemaining(batch -> {
                        List<UUID> personalSpaceLuids = batch.stream()
                                .map(personalSpace -> personalSpace.getLuid())
                                .collect(Collectors.toList());
                        m_containerContentService.deleteContainers(
                                actor,
                                ContainerType.PERSONAL_SPACE,
                                personalSpaceLuids
                        );
                    });
        }
    }

    /*
     * Find the Personal Space for the owner with the given luid.
     */
    private IContainer findPersonalSpaceByOwnerLuid(IActor actor, UUID ownerLuid) {
        // Returns null for a null or empty result and the match when there is exactly one. When
        // several exist, it logs an error and returns the first in list order.
        List<IContainer> containers = m_containerContentService
                .findContainersByOwnerLuidAndContainerType(actor, ownerLuid, ContainerType.PERSONAL_SPACE);
        if (containers == null || containers.isEmpty()) {
            return null;
        }
        else if (containers.size() == 1) {
            return containers.get(0);
        }
        LOGGER.error(
                containers.size() + " Personal Spaces found for owner LUID " + ownerLuid.toString() +
                        ". Returning the first entry in the result list."
        );
        return containers.get(0);
    }

}
