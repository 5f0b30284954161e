/*
 * Resolves a container (project, database, personal space or collection) by id or from a resource
 * it holds, and lists the ids of one content type held in a container, by switching on the
 * container type and calling the matching injected service. findByChildResource first tries to
 * read the container id straight off the resource; failing that, it asks the location service for
 * the container of the resource's parent content and then either builds a PersonalSpace or unwraps
 * the project. Personal space calls use an actor from getActorFromUser, which is built from the
 * caller's site luid and identity. Unhandled container types raise IllegalArgumentException.
 */
package com.elverel.domain.authorization;

import com.google.common.collect.ImmutableList;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.domain.collections.ICollection;
import com.elverel.domain.collections.ICollectionsService;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.containerservice.IContainerContent;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.columns.entity.ColumnAsset;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.personalspace.entity.PersonalSpace;
import com.elverel.domain.content.projects.ILocationService;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.content.projects.ProjectContainer;
import com.elverel.domain.content.publishedconnections.entity.Table;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

// Utilities to abstract interactions between containers
@Service
public class ContainerService {
    @Autowired private IDatabaseService m_databaseService;
    @Autowired private IPersonalSpaceService m_personalSpaceService;
    @Autowired private IProjectService m_projectService;
    @Autowired private ISiteService m_siteService;
    @Autowired private IUserService m_userService;
    @Autowired private ILocationService m_locationService;
    @Autowired private ICollectionsService m_collectionsService;
    private final Logger m_logger = LoggerFactory.getLogger(ExplicitPermissionService.class);

    /**
     * Returns null for a Collection or PersonalSpace when the lookup finds nothing; other types
     * return whatever their service returns.
     */
    IContainerItem findById(IAuthenticatedUser user, ContainerType containerType, int containerId) {
        switch (containerType) {
            case Project:
                return m_projectService.findById(user, containerId);
            case Database:
                return m_databaseService.findById(user, containerId);
            case PersonalSpace:
                // The site is fetched here for its numeric id, which goes into the returned
                // PersonalSpace; getActorFromUser fetches the same site again for its luid.
                ISite site = m_siteService.getSite(user.getSiteId());
                // The personal space service takes an actor built from the site luid and the
                // caller's identity.
                IActor actor = getActorFromUser(user);
                List<IContainer> personalSpaces =
                        m_personalSpaceService.getPersonalSpacesByIds(actor, Collections.singletonList(containerId));
                // A null or empty result yields null rather than an exception, unlike
                // getContainerContentIds, which throws NotFoundException for the same case.
                if (personalSpaces == null || personalSpaces.isEmpty()) {
                    return null;
                }
                // One id was requested, so only the first match is used.
                IContainer personalSpace = personalSpaces.get(0);
                // The container's owner luid is resolved to a user so the PersonalSpace can carry
                // the owner's numeric id; the lookup runs through wrapUserVisibilityException.
                IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUserForLuid(user, personalSpace.getOwnerLuid().toString()));
                return new PersonalSpace(personalSpace, owner.getId(), site.getId());
            case Collection:
                List<ICollection> collections = m_collectionsService
                        .getCollectionsByIds(user, ImmutableList.of(containerId));
                // The first collection found is cast to IContainerItem; a null or empty list gives
                // null.
                return (collections != null && !collections.isEmpty()) ? (IContainerItem) collections.get(0) : null;
            default:
                throw new IllegalArgumentException("Unknown containerType " + containerType.name());
        }
    }

    IContainerItem findByChildResource(IAuthenticatedUser user, IAuthorizable resource) {
        // containerId stays null for every type the next switch does not list, which sends those
        // resources to the location-service lookup below.
        Integer containerId = null;
        switch (resource.getAuthorizableType()) {
            // items that are directly in a container
            case Collection:
            case Project:
                // For these two types the resource's own id is taken as the container id.
                containerId = resource.getId();
                break;
            case Table:
                // Tables map to their database, columns to their table and workbooks to their
                // project; each cast requires the resource to be the matching entity class.
                containerId = ((TableAsset)resource).getDatabaseId();
                break;
            case Column:
                containerId = ((ColumnAsset)resource).getTableId();
                break;
            case Workbook:
                containerId = ((Workbook)resource).getProjectId();
                break;
        }

        if (containerId == null) {
            int contentId;
            ContentType contentType;
            // sub-items, look up the container via their parent content
            switch (resource.getAuthorizableType()) {
                // Views, flow drafts and connection tables are located through the content that
                // owns them; any other type is looked up as content itself, with a content type
                // derived from its authorizable type.
                case View:
                    contentId = ((View) resource).getWorkbook().getId();
                    contentType = ContentType.WORKBOOK;
                    break;
                case FlowDraft:
                    contentId = ((FlowDraftEntity) resource).getFlowId();
                    contentType = ContentType.FLOW;
                    break;
                case PConnTable:
                    contentId = ((Table) resource).getPublishedConnection().getId();
                    contentType = ContentType.VIRTUALCONNECTION;
                    break;
                default:
                    contentId = resource.getId();
                    contentType = AuthorizationHelper.getContentType(
                        AuthorizationHelper.getDomainAuthZType(resource.getAuthorizableType()));
                    break;
            }

            IContainer container = m_locationService
                    .getContainerForContent(user, new ContentParams(contentId, contentType));
            // When the location service finds no container, null is passed back to the caller.
            if (container == null) {
                return null;
            }
            // This compares against the container-service ContainerType enum, not the
            // authorization ContainerType used by findById.
            if (container.getContainerType() == com.elverel.domain.containerservice.ContainerType.PERSONAL_SPACE) {
                // In this path the owner comes from the resource's owner id, not from the
                // container, and the site is found by the container's site luid rather than by the
                // caller's site id.
                IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(
                        () -> m_userService.getUserForId(user, resource.getOwnerId()));
                ISite site = m_siteService.getSiteByLuid(container.getSiteLuid().toString());
                return new PersonalSpace(container, owner.getId(), site.getId());
            } else {
                // Every container that is not a personal space is treated as a ProjectContainer
                // and unwrapped to its project.
                return ((ProjectContainer)container).getProject();
            }
        } else {
            // The container type comes from AuthorizationHelper, based on the resource's type, and
            // is paired with the id chosen in the first switch.
            return findById(user, AuthorizationHelper.getContainerTypeOfAuthorizable(resource), containerId);
        }
    }

    /**
     * Only projects have a default container, looked up by the given id as a special id within the
     * site; Database throws UnsupportedOperationException.
     */
    IContainerItem findDefaultContainerForSiteId(IAuthenticatedUser user, int siteId, ContainerType containerType, int containerId) {
        switch (containerType) {
            case Project:
                return m_projectService.findBySiteAndSpecialId(user, siteId, containerId);
            case Database:
                throw new UnsupportedOperationException("Default container is not implemented for Database");
            default:
                throw new IllegalArgumentException("Unknown containerType " + containerType.name());
        }
    }

    List<Integer> getContainerContentIds(IAuthenticatedUser user, ContainerType containerType, int containerId, ContentType contentType) {
        switch (containerType) {
            case Project:
                return m_projectService.getProjectContentIds(user, containerId, contentType);
            case Database:
                // A database only yields table ids; any other content type gives a new empty list.
                return contentType == ContentType.TABLE ? m_databaseService.getTableIdsForInternalOperation(user, Collections.singletonList(containerId)) : new ArrayList<>();
            case PersonalSpace:
                IActor actor = getActorFromUser(user);
                List<IContainer> personalSpaces = m_personalSpaceService.getPersonalSpacesByIds(actor, Collections.singletonList(containerId));
                // Here a missing personal space is an error, not a null result.
                if (personalSpaces == null || personalSpaces.size() == 0) {
                    throw new NotFoundException(CommonErrorCode.PERSONAL_SPACE_NOT_FOUND, "Personal space with id " + containerId + " could not be found.");
                }
                IContainer personalSpace = personalSpaces.get(0);
                List<IContainerContent> contents = m_personalSpaceService.getPersonalSpaceContent(actor, personalSpace.getLuid());

                // Personal space contents carry the container service's own content type, so the
                // requested ContentType is converted through AuthorizableType to that enum before
                // filtering, and the ids of matching items are collected.
                return contents.stream().filter( container -> container.getContentType() ==
                        AuthorizationHelper.getContainerServiceContentType(IAuthorizationService.getAuthorizableTypeFromContentType(contentType)))
                        .map(IContainerContent::getId).collect(Collectors.toList());
            default:
                throw new IllegalArgumentException("Unknown containerType " + containerType.name());
        }
    }

    /**
     * Service-process users are put on the actor by numeric user id and all other users by user
     * luid; both forms carry the luid of the caller's site.
     */
    private IActor getActorFromUser(IAuthenticatedUser user) {
        ISite site = m_siteService.getSite(user.getSiteId());
        if (user.isServiceProcessUser()) {
            return ProtobufActor.newBuilder().setSiteLuid(site.getLuid()).setUserId(user.getUser().getId()).build();
        } else {
            return ProtobufActor.newBuilder().setSiteLuid(site.getLuid()).setUserLuid(user.getUser().getLuid()).build();
        }
    }
}
