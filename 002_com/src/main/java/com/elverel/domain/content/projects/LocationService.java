/*
 * Moves, adds and removes content items between the two supported container kinds, projects and
 * personal spaces, and answers questions about which container holds a piece of content. Move and
 * add requests load the item, check feature gates, permissions, name clashes and storage quota,
 * and then update either the project content rows or the container service records. Dependent
 * content found by the dependency identifier is handled recursively through the same public entry
 * points, with the parent's identity passed along. Moves and adds run inside an audit wrapper,
 * schedule search reindexing, and refresh permission caches. Location-change observers are
 * registered during the transaction and fire only after it commits.
 */
package com.elverel.domain.content.projects;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.context.v1.IActor;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseContentMovedAuditEventDataBuilder;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.containerservice.IContainer;
import com.elverel.domain.containerservice.IContainerContent;
import com.elverel.domain.containerservice.IContainerContentService;
import com.elverel.domain.containerservice.IPersonalSpaceService;
import com.elverel.domain.containerservice.exception.UnsupportedContentTypeException;
import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;
import com.elverel.domain.containerservice.exception.quota.SiteStorageQuotaLimitExceededException;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.ContentTypeAuditConverter;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IContentItemWithSize;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.databases.exceptions.errorcodes.DatabaseErrorCode;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.exceptions.errorcodes.DatasourceErrorCode;
import com.elverel.domain.content.exceptions.errorcodes.ContentErrorCode;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.content.metrics.exceptions.errorcodes.MetricErrorCode;
import com.elverel.domain.content.permissions.IContentActionsPermissionsService;
import com.elverel.domain.content.projects.auditevent.ContainerChangeAuditEventHelpers;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.projects.metadata.ContentLocationChangeMetadata;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.projects.observers.LocationChangeObservationSupport;
import com.elverel.domain.content.publishedconnections.exceptions.errorcodes.PublishedConnectionErrorCode;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.content.workbooks.exceptions.errorcodes.WorkbookErrorCode;
import com.elverel.domain.exception.StorageQuotaException;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * An implementation of {@link ILocationService} to move content around in a Tableau Server.
 */
@Component("VizPortalLocationService")
public class LocationService implements ILocationService {
    /**
     * Records each completed move at info level, name and size change notifications at debug
     * level, and failures while reading personal space writability at error level.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LocationService.class);

    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    /**
     * Holds the rows that tie content to a project; rows are deleted here when content leaves a
     * project for a personal space or is removed from its project.
     */
    private final IProjectContentDao m_projectContentDao;
    private final IPersonalSpaceService m_personalSpaceService;
    private final IProjectService m_projectService;
    private final IServerContentService m_serverContentService;
    private final IContainerContentService m_containerContentService;
    /**
     * Supplies the pending items tracker that schedules search reindexing after a move or add of
     * content that is not external content.
     */
    private IPendingItemsTrackerFactory m_trackerFactory;
    private final IContentActionsPermissionsService m_contentActionsPermissionsService;
    private final IWorkbookService m_workbookService;
    private final IUserService m_userService;
    private final ISiteSettingsService m_siteSettingsService;
    /**
     * Returns the dependent content of a given parent. Moves, adds and removals walk these results
     * and recurse into the public methods for each entry.
     */
    private final IContentDependencyIdentifier m_contentPostProcessor;
    /**
     * Receives location change metadata; calls are deferred until the surrounding transaction
     * commits.
     */
    private final LocationChangeObservationSupport m_locationChangeObservers;
    private final ILocalizedStrings m_localizedStrings;
    /**
     * Builds the audit event data for container moves and is handed to each audit wrapper created
     * by the move and add paths.
     */
    private final ContainerChangeAuditEventHelpers m_containerChangeAuditEventHelpers;
    /**
     * Gates every operation on external content types through validateContentType.
     */
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    @Autowired
    public LocationService(
        IAuthorizationService authorizationService,
        ISiteService siteService,
        IProjectContentDao projectContentDao,
        IPersonalSpaceService personalSpaceService,
        IProjectService projectService,
        @Lazy IServerContentService serverContentService,
        IContainerContentService containerContentService,
        IPendingItemsTrackerFactory trackerFactory,
        @Lazy IContentActionsPermissionsService contentActionsPermissionsService,
        IWorkbookService workbookService,
        IUserService userService,
        ISiteSettingsService siteSettingsService,
        @Lazy IContentDependencyIdentifier contentPostProcessor,
        @Lazy LocationChangeObservationSupport locationChangeObservers,
        ContainerChangeAuditEventHelpers containerChangeAuditEventHelpers,
        ILocalizedStrings localizedStrings,
        IDatabaseServiceFeatures databaseServiceFeatures)
    {
        m_authorizationService = authorizationService;
        m_siteService = siteService;
        m_projectContentDao = projectContentDao;
        m_personalSpaceService = personalSpaceService;
        m_projectService = projectService;
        m_serverContentService = serverContentService;
        m_containerContentService = containerContentService;
        m_trackerFactory = trackerFactory;
        m_contentActionsPermissionsService = contentActionsPermissionsService;
        m_workbookService = workbookService;
        m_userService = userService;
        m_siteSettingsService = siteSettingsService;
        m_contentPostProcessor = contentPostProcessor;
        m_locationChangeObservers = locationChangeObservers;
        m_containerChangeAuditEventHelpers = containerChangeAuditEventHelpers;
        m_localizedStrings = localizedStrings;
        m_databaseServiceFeatures = databaseServiceFeatures;
    }

    /**
     * Entry point for a top-level move. Passing a null parent means the content is read with the
     * caller's permissions and the CHANGE_PROJECT check is made against the content itself.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void moveContentToContainer(
            final IAuthenticatedUser authUser,
            final IContainerParams containerParams,
            final ContentParams contentParams)
        throws InvalidParameterException, ContainerStorageQuotaLimitExceededException
    {
        moveContentToContainer(authUser, containerParams, contentParams, null);
    }

    /**
     * Shared move routine. parentContentParams is non-null only when called from
     * moveDependentContent; the content is then read with the service process user and the
     * permission check targets the parent instead. The lambda given to the audit wrapper returns
     * null in every path. The project-to-project branch returns early, skipping the log line, the
     * cache refresh, reindexing and observer notification.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void moveContentToContainer(
            final IAuthenticatedUser authUser,
            final IContainerParams containerParams,
            final ContentParams contentParams,
            final ContentParams parentContentParams)
        throws InvalidParameterException, ContainerStorageQuotaLimitExceededException
    {
        // A project moving into another project bypasses all the checks, auditing and notification
        // below and is handed whole to the project service.
        if (contentParams.getContentType() == ContentType.PROJECT && containerParams.getContainerType() == ContainerType.PROJECT)
        {
            m_projectService.moveProject(authUser, contentParams.getContentId(), containerParams.getNumericalContainerId());
        }
        else
        {
            // The service process user is used for dependency lookups, owner lookups, parent
            // project lookups, default permission grants and permission cache refreshes in the
            // rest of this method.
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            // Dependent content (a parent that differs from the content itself) is read with the service process user's
            // permissions; all other content is read with the permissions of the calling user.
            final IAuthenticatedUser userWithPermissions =
                    (parentContentParams != null && contentParams != parentContentParams) ? serviceProcessUser : authUser;

            // The item is loaded and validated before the audit wrapper exists. A disabled feature
            // or an embedded database therefore fails before any audit step runs.
            final IContentItem item = m_serverContentService.getItemById(userWithPermissions, contentParams.getContentType(), contentParams.getContentId());
            validateExternalContentOrThrow(item, authUser);
            // New-container fields are filled in now. The old-container fields are set later
            // inside the lambda, and only when the content starts in a personal space.
            final BaseContentMovedAuditEventDataBuilder auditEventDataBuilder = m_containerChangeAuditEventHelpers.getContainerMovedAuditEventDataBuilder();
            final AuditHistoryEventWrapper auditEventWrapper =
                    new AuditHistoryEventWrapper(authUser, auditEventDataBuilder, m_containerChangeAuditEventHelpers);
            auditEventDataBuilder.withContentType(ContentTypeAuditConverter.convertToAuditString(contentParams.getContentType()));
            auditEventDataBuilder.withContentIds(ImmutableList.of(contentParams.getContentId()));
            auditEventDataBuilder.withNewContainerType(containerParams.getContainerType().getDbName());
            // A container is identified either by a luid or by a numeric id, and the audit record
            // stores whichever form the request used.
            if (containerParams.isContainerIdLuid())
            {
                auditEventDataBuilder.withNewContainerId(containerParams.getContainerLuid());
            }
            else
            {
                auditEventDataBuilder.withNewContainerId(containerParams.getNumericalContainerId());
            }
            auditEventWrapper.audit(() -> {
                int contentIdForPermissionCheck;
                ContentType contentTypeForPermissionCheck;
                // For dependent content the parent's id and type decide the permission. A
                // dependency can therefore move with its parent even if the caller could not
                // change its project directly.
                if (parentContentParams == null)
                {
                    contentIdForPermissionCheck = contentParams.getContentId();
                    contentTypeForPermissionCheck = contentParams.getContentType();
                }
                else
                {
                    contentIdForPermissionCheck = parentContentParams.getContentId();
                    contentTypeForPermissionCheck = parentContentParams.getContentType();
                }

                if (!m_contentActionsPermissionsService.canPerformAction(
                        ContentAction.CHANGE_PROJECT,
                        authUser,
                        contentIdForPermissionCheck,
                        contentTypeForPermissionCheck))
                {
                    throw new MoveResourceNoResourcePermissionsException(ProjectErrorCode.MOVE_INSUFFICIENT_PERMISSIONS_ON_CONTENT,
                            "User '" + authUser.getName() + "'" +
                                    " does not have permissions to change the project for content" +
                                    " with id '" + contentIdForPermissionCheck + "'" +
                                    " and type '" + contentTypeForPermissionCheck + "'");
                }

                // This actor carries the site luid, the user luid and the user id, unlike the one
                // built by getActorFromAuthenticatedUser, which omits the user luid.
                final ISite site = m_siteService.getSite(authUser);
                IActor actor = ProtobufActor.newBuilder()
                        .setSiteLuid(site.getLuid())
                        .setUserLuid(authUser.getUser().getLuid())
                        .setUserId(authUser.getUserId())
                        .build();
                // Dependencies are moved before the content itself. Each one recurses into this
                // method with the current content as its parent, so nested dependencies are moved
                // depth first.
                moveDependentContent(serviceProcessUser, authUser, containerParams, contentParams);
                // The item's luid must parse as a UUID; UUID.fromString throws
                // IllegalArgumentException otherwise, and the transaction rolls back.
                UUID contentLuid = UUID.fromString(item.getLuid());
                com.elverel.domain.containerservice.ContentType containerServiceContentType =
                        findContainerServiceContentType(contentParams.getContentType());
                // A non-null result means the content currently sits in a personal space. A null
                // result covers both project content and content with no container yet.
                final IContainer oldContainer = m_personalSpaceService.getPersonalSpaceForContent(
                        actor,
                        contentLuid,
                        containerServiceContentType);

                // Every path that reaches the observer step below assigns this. The
                // project-destination branch for non-personal-space sources returns before it is
                // read.
                final IContainerParams oldContainerParams;
                if (oldContainer != null)
                {
                    // moving from Personal Space
                    oldContainerParams = new ContainerParams(oldContainer.getLuid().toString(), ContainerType.PERSONAL_SPACE.name());

                    auditEventDataBuilder.withOldContainerId(oldContainer.getLuid());
                    auditEventDataBuilder.withOldContainerType(ContainerType.PERSONAL_SPACE.getDbName());
                    // Personal space to personal space. Only the container record is repointed; no
                    // project rows or permissions change.
                    if (containerParams.isContainerPersonalSpace())
                    {
                        // Moving to Personal Space
                        if (!oldContainer.getLuid().equals(containerParams.getContainerLuid()))
                        {
                            // we are moving to a different Personal Space so we need to calculate quota usage
                            long sizeInBytes = getSizeInBytes(item);
                            // The site-level check is switched off here, so only the destination
                            // container's quota is enforced for a move between personal spaces.
                            verifyStorageQuotaIgnoringSiteQuota(authUser, containerParams, sizeInBytes);
                        }
                        // Runs even when the destination equals the current personal space, in
                        // which case the quota check above is skipped.
                        m_containerContentService.updateContainerForContent(
                                actor,
                                containerParams.getContainerLuid(),
                                contentLuid,
                                containerServiceContentType);
                    }
                    else
                    {
                        // Moving to Project
                        int projectId = getNumericalProjectId(authUser, containerParams);
                        // Both the destination project lookup and the name check use the caller. A
                        // name clash in the destination stops the move before anything is removed
                        // from the personal space.
                        IProject dstProject = m_projectService.getProject(authUser, projectId);
                        preChecksBeforeMoveToProject(authUser, dstProject, item);

                        // the owner is looked up with the service process user
                        IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser, item.getOwnerId()));
                        // Removal from the personal space is keyed by the owner's luid, not the
                        // caller's, because the content belongs to its owner's space.
                        m_personalSpaceService.removeContentFromPersonalSpace(
                                actor,
                                UUID.fromString(owner.getLuid()),
                                containerServiceContentType,
                                contentLuid);

                        // dependent content leaves the Personal Space together with its parent
                        removeDependentContentFromContainer(serviceProcessUser, authUser, contentParams);
                        // The project content row is added only after the personal space record
                        // and its dependents are gone.
                        m_projectService.addContentToProject(authUser, contentParams, projectId);

                        if (!dstProject.isControlledPermissionsEnabled())
                        {
                            // without locked project permissions the moved content gets default permissions
                            m_authorizationService.setDefaultPermissions(serviceProcessUser, authUser.getSiteId(),
                                    IAuthorizationService.getAuthorizableTypeFromContentType(contentParams.getContentType()),
                                    contentParams.getContentId());
                            if (contentParams.getContentType() == ContentType.WORKBOOK)
                            {
                                // grant default views permissions as well
                                IWorkbook workbook = m_workbookService.getWorkbook(authUser, contentParams.getContentId());
                                // Each view of a moved workbook gets default permissions under the
                                // VIEW authorizable type, using the view's own id.
                                for (IView view : workbook.getViews())
                                {
                                    m_authorizationService.setDefaultPermissions(serviceProcessUser, authUser.getSiteId(),
                                            AuthorizableType.VIEW, view.getId());
                                }
                            }
                        }
                    }
                }
                else
                {
                    // moving from Project or New Content
                    if (!containerParams.isContainerPersonalSpace())
                    {
                        // moving to Project
                        int projectId = getNumericalProjectId(authUser, containerParams);
                        // The current project is read with the service process user. A null result
                        // means the content has no project yet and the move continues.
                        IProject oldProject = m_projectService.getParentProjectForContentItem(serviceProcessUser, item);
                        // if the content is already in the destination Project there is nothing to do
                        if (oldProject != null && oldProject.getId() == projectId)
                        {
                            return null;
                        }
                        IProject dstProject = m_projectService.getProject(authUser, projectId);
                        preChecksBeforeMoveToProject(authUser, dstProject, item);
                        // Performed as userWithPermissions, which is the service process user for
                        // dependent content and the caller otherwise.
                        m_projectService.moveContentToNewProject(userWithPermissions, contentParams, projectId);
                        return null;
                    }
                    else if (contentParams.getContentType() == ContentType.DATASOURCE && !isContentEmbeddedDatasource(item))
                    {
                        // moving from Project to Personal Space
                        throw new InvalidParameterException(ContentErrorCode.INVALID_CONTENT_TYPE,
                                "Published datasources are not supported in personal space");
                    }
                    // moving from Project to Personal Space
                    else if (!m_siteSettingsService.isPersonalSpaceEnabled(authUser))
                    {
                        throw new ForbiddenOperationException(CommonErrorCode.FEATURE_NOT_ENABLED,
                                "Personal space site setting is not enabled on site " + authUser.getSiteId());
                    }
                    else
                    {
                        // Besides CHANGE_PROJECT, moving project content into a personal space
                        // needs the caller to own the content. Example: owner id 12 and caller id
                        // 15 fails here.
                        int ownerId = item.getOwnerId();
                        if (ownerId != authUser.getUserId())
                        {
                            throw new MoveResourceNoResourcePermissionsException(ProjectErrorCode.MOVE_INSUFFICIENT_PERMISSIONS_ON_CONTENT,
                                    "User '" + authUser.getUserId() + "'" +
                                            " does not have permissions to change the project for content" +
                                            " with id '" + contentParams.getContentId() + "'" +
                                            " and type '" + contentParams.getContentType() + "'");
                        }

                        IProject project = m_projectService.getParentProjectForContentItem(serviceProcessUser, item);
                        // Stays null for content that had no project, and that null is passed to
                        // observers as the old container.
                        oldContainerParams = project != null
                                ? new ContainerParams(Integer.toString(project.getId()), ContainerType.PROJECT.name())
                                : null;
                        // Quota is checked before the project row is deleted. A failed check
                        // throws out of the transaction, which rolls back for any Exception.
                        long sizeInBytes = getSizeInBytes(item);
                        verifyStorageQuotaIgnoringSiteQuota(authUser, containerParams, sizeInBytes);
                        m_projectContentDao.deleteProjectContent(contentParams.getContentId(), contentParams.getContentType(), authUser.getSiteId());
                        // Embedded datasources skip name uniqueness in the personal space,
                        // matching their exemption in preChecksBeforeMoveToProject.
                        boolean requiresNameUniqueness = !isContentEmbeddedDatasource(item);
                        try
                        {
                            m_containerContentService.addContentToContainer(
                                    actor,
                                    containerParams.getContainerLuid(),
                                    UUID.fromString(item.getLuid()),
                                    containerServiceContentType,
                                    item.getName(),
                                    requiresNameUniqueness,
                                    sizeInBytes);
                        }
                        catch (UnsupportedContentTypeException e)
                        {
                            // The container service's exception is translated into the domain's
                            // InvalidParameterException so callers see one error type.
                            throw new InvalidParameterException(ContentErrorCode.INVALID_CONTENT_TYPE,
                                    "Unsupported content type for personal space", e);
                        }
                    }
                }

                // The destination is logged in whichever form the request used, luid or numeric
                // id.
                LOGGER.info("Moving content with id '{}' and type '{}' to container '{}' with type '{}'.",
                        contentParams.getContentId(),
                        contentParams.getContentType().name(),
                        containerParams.isContainerIdLuid() ? containerParams.getContainerLuid().toString() : Integer.toString(containerParams.getNumericalContainerId()),
                        containerParams.getContainerTypeName());

                // Refreshes the cached permission set of the moved content itself; dependents
                // refresh their own through the recursive call.
                m_authorizationService.updatePermissionSetCache(serviceProcessUser, authUser.getSiteId(), IAuthorizationService.getAuthorizableTypeFromContentType(contentParams.getContentType()), contentParams.getContentId());

                // external content is not search indexed
                if (!IDatabaseService.isExternalContent(item.getType()))
                {
                    // UPDATE_CHILDREN is queued for the moved content's id under its search index
                    // entity type.
                    m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                            contentParams.getSearchIndexEntityType(), IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, contentParams.getContentId());
                }

                // The change time is taken when the metadata is built inside the transaction, not
                // when observers run after commit.
                final IContentLocationChangeMetadata contentLocationChangeMetadata =
                        new ContentLocationChangeMetadata.ContentLocationChangeMetadataBuilder()
                                .setNewContainerParams(containerParams)
                                .setOldContainerParams(oldContainerParams)
                                .setContentParams(contentParams)
                                .setAuthenticatedUser(authUser)
                                .setChangeDateTime(new Date())
                                .build();
                // Registered now but delivered after commit, so a rollback later in the
                // transaction means observers never see this move.
                notifyObservers(contentLocationChangeMetadata);

                return null;
            });
        }
    }

    /**
     * Rejects a move into a project when an item of the same type and name already exists there.
     * Only datasources, workbooks, metrics, virtual connections and flows are enforced; other
     * types pass despite a clash.
     */
    private void preChecksBeforeMoveToProject(
        final IAuthenticatedUser authUser,
        final IProject destinationProject,
        final IContentItem item)
    {
        // Embedded datasources don't imply any uniqueness
        if (isContentEmbeddedDatasource(item))
        {
            return;
        }

        // The clash test runs against the destination project by numeric id through the shared
        // container lookup.
        int destinationProjectId = destinationProject.getId();
        String contentName = item.getName();
        ContentType contentType = item.getType();

        boolean isUniqueName = isContentNameUniqueInContainer(
                authUser,
                ContainerParams.fromProject(destinationProjectId),
                contentType,
                contentName);

        if (!isUniqueName)
        {
            // a name conflict in the destination project fails the move for the content types below
            final String errorMsg = contentType.name() + "'" + contentName + "' already exists in project '" + destinationProject.getName() + "'";
            // Example: moving workbook "Sales" into project "Finance" that already holds one gives
            // WORKBOOK_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT with message "WORKBOOK'Sales'
            // already exists in project 'Finance'". A VIEW clash falls to default and nothing is
            // thrown.
            IErrorCode errorCode = null;
            boolean shouldThrowException = true;
            switch (contentType)
            {
                case DATASOURCE:
                    errorCode = DatasourceErrorCode.DATASOURCE_WITH_SAME_NAME_IN_DESTINATION_PROJECT;
                    break;
                case WORKBOOK:
                    errorCode = WorkbookErrorCode.WORKBOOK_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT;
                    break;
                case METRIC:
                    errorCode = MetricErrorCode.METRIC_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT;
                    break;
                case VIRTUALCONNECTION:
                    errorCode = PublishedConnectionErrorCode.PUBLISHED_CONNECTION_WITH_SAME_NAME_IN_DESTINATION_PROJECT;
                    break;
                case FLOW:
                    errorCode = FlowErrorCode.FLOW_WITH_SAME_NAME_IN_DESTINATION_PROJECT;
                    break;
                default:
                    shouldThrowException = false;
                    break;
            }

            if (shouldThrowException)
            {
                throw new ResourceWithNameExistsException(errorCode, errorMsg);
            }
        }
    }

    /**
     * Places content into a container without treating it as a move. No old-container audit fields
     * are set and observers are not notified. The item is read with the caller's permissions.
     * Databases are checked for CHANGE_PROJECT and bring their dependents along first. Quota is
     * checked on the size difference, then the content goes into the personal space or the
     * project, and non-external content is queued for reindexing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addContentToContainer(
            final IAuthenticatedUser authUser,
            final IContainerParams containerParams,
            final ContentParams contentParams,
            final boolean requiresNameUniqueness,
            final String language)
            throws InvalidParameterException, StorageQuotaException, ContainerStorageQuotaLimitExceededException
    {
        final IContentItem item = m_serverContentService.getItemById(authUser, contentParams.getContentType(), contentParams.getContentId());
        validateExternalContentOrThrow(item, authUser);
        final BaseContentMovedAuditEventDataBuilder auditEventDataBuilder = m_containerChangeAuditEventHelpers.getContainerMovedAuditEventDataBuilder();
        final AuditHistoryEventWrapper auditEventWrapper =
                new AuditHistoryEventWrapper(authUser, auditEventDataBuilder, m_containerChangeAuditEventHelpers);
        auditEventDataBuilder.withContentType(ContentTypeAuditConverter.convertToAuditString(contentParams.getContentType()));
        auditEventDataBuilder.withContentIds(ImmutableList.of(contentParams.getContentId()));
        auditEventDataBuilder.withNewContainerType(containerParams.getContainerType().getDbName());
        if (containerParams.isContainerIdLuid())
        {
            auditEventDataBuilder.withNewContainerId(containerParams.getContainerLuid());
        }
        else
        {
            auditEventDataBuilder.withNewContainerId(containerParams.getNumericalContainerId());
        }

        auditEventWrapper.audit(() -> {
            final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());

            // Only databases get an explicit CHANGE_PROJECT check and dependent handling in this
            // path; other types rely on the caller and the services below.
            if (item.getType().equals(ContentType.DATABASE))
            {
                if (!m_contentActionsPermissionsService.canPerformAction(
                        ContentAction.CHANGE_PROJECT,
                        authUser,
                        item.getId(),
                        item.getType()))
                {
                    throw new MoveResourceNoResourcePermissionsException(ProjectErrorCode.MOVE_INSUFFICIENT_PERMISSIONS_ON_CONTENT,
                            "User '" + authUser.getUserId() + "'" + "does not have permissions to change the project for content" + " with id '" + item.getId() + "'" + " and type '" + item.getType() + "'");
                }
                // Each dependency re-enters addContentToContainer with the same container,
                // language and uniqueness flag, so it is validated and quota-checked separately
                // and may add its own dependencies.
                addDependentContent(serviceProcessUser, authUser, containerParams, item, language, requiresNameUniqueness);
            }

            // The current container is looked up with the caller. A null result or a project both
            // count as not yet in a personal space.
            final IContainer container = getContainerForContentItem(authUser, item);
            long newSizeInBytes = getSizeInBytes(item);
            long sizeInBytesNeeded;
            boolean siteStorageAlreadyIncludesSizeNeeded;
            // Example: new content of 10 MB not yet in a personal space needs 10 MB with the site
            // flag true. Content already in a personal space growing from 8 MB to 10 MB needs 2 MB
            // with the flag false.
            if (container == null || container.getContainerType() != ContainerType.PERSONAL_SPACE)
            {
                // this content is not in a Personal Space yet
                siteStorageAlreadyIncludesSizeNeeded = true;
                sizeInBytesNeeded = newSizeInBytes;
            }
            else
            {
                // this content is already in Personal Space, so we only need to add the difference between the two content sizes.
                siteStorageAlreadyIncludesSizeNeeded = false;
                long oldSizeInBytes = getOldSizeInBytesForContentItem(authUser, item);
                sizeInBytesNeeded = newSizeInBytes - oldSizeInBytes;
                // note that if the content size has shrunk, this value may go negative.
            }
            // The public check turns quota failures into localized exceptions in the requested
            // language.
            verifyStorageQuota(authUser, containerParams, sizeInBytesNeeded, language, siteStorageAlreadyIncludesSizeNeeded);
            if (containerParams.isContainerPersonalSpace())
            {
                final ISite site = m_siteService.getSite(authUser);
                IActor actor = ProtobufActor.newBuilder()
                        .setSiteLuid(site.getLuid())
                        .setUserLuid(authUser.getUser().getLuid())
                        .setUserId(authUser.getUserId())
                        .build();

                // The container service records the full new size, not the difference used for the
                // quota check.
                m_containerContentService.addContentToContainer(
                        actor,
                        containerParams.getContainerLuid(),
                        UUID.fromString(item.getLuid()),
                        findContainerServiceContentType(contentParams.getContentType()),
                        item.getName(),
                        requiresNameUniqueness,
                        newSizeInBytes);
            }
            else
            {
                int projectId;
                // A project given by luid is resolved to its numeric id, because the project
                // service adds content by id.
                if (containerParams.isContainerIdLuid())
                {
                    IProject project = m_projectService.getProjectBySiteIdAndLuid(authUser, authUser.getSiteId(), containerParams.getContainerLuid().toString());
                    projectId = project.getId();
                }
                else
                {
                    projectId = containerParams.getNumericalContainerId();
                }
                m_projectService.addContentToProject(authUser, contentParams, projectId);
            }

            // external content is not search indexed
            if (!IDatabaseService.isExternalContent(item.getType()))
            {
                // schedule indexing which will pick up the moved content
                m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                        contentParams.getSearchIndexEntityType(), IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, contentParams.getContentId());
            }
            return null;
        });
    }

    /**
     * Chooses between move and add based on whether the content already has a container. Projects
     * are always moved. Example: a workbook already in a project is moved; a new workbook with no
     * container is added.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void addOrMoveContentToContainer(
            final IAuthenticatedUser authUser,
            final IContainerParams containerParams,
            final ContentParams contentParams,
            final boolean requiresNameUniqueness,
            final String language)
            throws InvalidParameterException, StorageQuotaException, ContainerStorageQuotaLimitExceededException
    {
        // Looked up with the caller's permissions; a null result means the content is in neither a
        // personal space nor a project.
        boolean hasContainer = getContainerForContent(authUser, contentParams) != null;

        if (hasContainer || contentParams.getContentType() == ContentType.PROJECT)
        {
            // Content that already has a container, and projects, are moved to the new container.
            moveContentToContainer(authUser, containerParams, contentParams);
        }
        else
        {
            // Content without a container is added to the new container.
            addContentToContainer(authUser, containerParams, contentParams, requiresNameUniqueness, language);
        }
    }

    /**
     * Returns the personal space holding the content, else a ProjectContainer for its parent
     * project, else null.
     */
    @Override
    public IContainer getContainerForContent(
            final IAuthenticatedUser authUser,
            final ContentParams contentParams)
    {
        // Without a luid the item is loaded by id first, so a luid-less request costs one extra
        // content lookup.
        if (contentParams.getContentLuid() == null)
        {
            // without a luid, load the content item by id to resolve its luid
            final IContentItem contentItem = getContentItemForContentParams(authUser, contentParams);
            return getContainerForContentItem(authUser, contentItem);
        }
        else
        {
            return getContainerForContentParamsWithValidContentLuid(authUser, contentParams);
        }
    }

    /**
     * Looked up with the site's service process user, so the result does not depend on any
     * caller's visibility.
     */
    @Override
    public ContainerType getContainerTypeForContent(
            final int siteId,
            final ContentParams contentParams)
    {
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        return getContainerForContent(serviceProcessUser, contentParams).getContainerType();
    }

    /**
     * Maps the container service's two container kinds to the authorization enum; any other type
     * yields null.
     */
    @Override
    public com.elverel.domain.authorization.ContainerType getAuthorizationContainerType(ContainerType containerServiceContainerType)
    {
        if (containerServiceContainerType == ContainerType.PROJECT)
        {
            return com.elverel.domain.authorization.ContainerType.Project;
        }
        else if (containerServiceContainerType == ContainerType.PERSONAL_SPACE)
        {
            return com.elverel.domain.authorization.ContainerType.PersonalSpace;
        }

        return null;
    }

    /**
     * Only content in a personal space has its name copied there; project content needs no update
     * from this method.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void notifyOfNameChange(
            final IAuthenticatedUser authUser,
            final ContentParams contentParams,
            final String newName)
    {
        if (contentParams.getContentId() == 0)
        {
            LOGGER.debug("Content ID is 0. Content is not persisted yet. No need to notify of content name change");
            return;
        }

        IActor actor = getActorFromAuthenticatedUser(authUser);
        IContentItem contentItem = m_serverContentService.getItemById(authUser, contentParams.getContentType(), contentParams.getContentId());
        UUID contentLUID = UUID.fromString(contentItem.getLuid());
        com.elverel.domain.containerservice.ContentType containerServiceContentType =
                findContainerServiceContentType(contentItem.getType());
        IContainer personalSpace = m_personalSpaceService.getPersonalSpaceForContent(
                actor, contentLUID, containerServiceContentType);

        // The rename is addressed to the owner's personal space, found through the owner looked up
        // with the service process user.
        if (personalSpace != null)
        {
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
            IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser, contentItem.getOwnerId()));
            m_personalSpaceService.renameContentInPersonalSpace(
                    actor, UUID.fromString(owner.getLuid()), containerServiceContentType, contentLUID, newName);
            LOGGER.debug("Content with id {} from Personal Space {} is notified of name change. New name is {}",
                    contentItem.getLuid(),
                    personalSpace.getLuid(),
                    newName);
        }
    }

    /**
     * The item is loaded and checked for a personal space on every call. Only content found in a
     * personal space has its recorded size updated, which feeds later quota differences.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void notifyOfSizeChange(
            final IAuthenticatedUser authUser,
            final ContentParams contentParams,
            final Long contentSizeInBytes)
    {
        IActor actor = getActorFromAuthenticatedUser(authUser);
        IContentItem contentItem = m_serverContentService.getItemById(authUser, contentParams.getContentType(), contentParams.getContentId());
        UUID contentLUID = UUID.fromString(contentItem.getLuid());
        com.elverel.domain.containerservice.ContentType containerServiceContentType =
                findContainerServiceContentType(contentItem.getType());
        IContainer personalSpace = m_personalSpaceService.getPersonalSpaceForContent(
                actor, contentLUID, containerServiceContentType);
        if (personalSpace != null)
        {
            m_containerContentService.updateContentSize(actor, contentLUID, containerServiceContentType, contentSizeInBytes);
            LOGGER.debug("Content with id {} from Personal Space {} is notified of size change. New size is {}",
                    contentItem.getLuid(),
                    personalSpace.getLuid(),
                    contentSizeInBytes);
        }
    }

    /**
     * Answers whether a name is free in the container that currently holds the content. A personal
     * space is addressed by luid and a project by numeric id. Any other container type ends in
     * NotImplementedException.
     */
    @Override
    public boolean isContentNameUnique(
        final IAuthenticatedUser authUser,
        final ContentParams contentParams,
        final String name)
    {
        // First retrieve the container for the content in question.
        final IContainer container = getContainerForContent(authUser, contentParams);

        // Next get the container type
        final ContainerType containerType = container.getContainerType();

        // From the passed in content params, get the type
        final ContentType contentType = contentParams.getContentType();

        // Depending on the container type, check the name in that container
        switch (containerType)
        {
            // Check in Personal Space
            case PERSONAL_SPACE:
                return isContentNameUniqueInContainer(
                        authUser,
                        ContainerParams.fromPersonalSpace(container.getLuid()),
                        contentType,
                        name);
            // Check in Project
            case PROJECT:
                return isContentNameUniqueInContainer(
                        authUser,
                        ContainerParams.fromProject(container.getId()),
                        contentType,
                        name);
        }

        throw new NotImplementedException("isContentNameUnique only supports Project and Personal Space");
    }

    /**
     * A name is unique when no content of the same type and name is found in the container.
     */
    private boolean isContentNameUniqueInContainer(
        final IAuthenticatedUser authUser,
        final IContainerParams containerParams,
        final ContentType contentType,
        final String name)
    {
        switch (containerParams.getContainerType())
        {
            case PERSONAL_SPACE:
            case PROJECT:
                return null == findContentByNameTypeAndContainer(authUser, containerParams, contentType, name);
        }

        throw new NotImplementedException("This method only supports Project and Personal Space");
    }

    /**
     * Project content is always writeable here. Personal space content is writeable only when the
     * container service says the owner's space is. The container is found with the service process
     * user, while the writability question is asked as the caller.
     */
    @Override
    public boolean isContentInWriteableContainer(IAuthenticatedUser authUser, ContentParams contentParams)
    {
        final IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());
        final IContainer container = getContainerForContent(serviceProcessUser, contentParams);

        switch (container.getContainerType())
        {
            case PERSONAL_SPACE:
                final ISite site = m_siteService.getSite(authUser);
                IActor actor = ProtobufActor.newBuilder()
                        .setSiteLuid(site.getLuid())
                        .setUserLuid(authUser.getUser().getLuid())
                        .setUserId(authUser.getUserId())
                        .build();
                // Any exception from the lookup is logged and reported as not writeable instead of
                // propagating.
                try
                {
                    UUID personalSpaceOwnerLuid = container.getOwnerLuid();
                    return m_personalSpaceService.isPersonalSpaceWriteable(actor, personalSpaceOwnerLuid);
                }
                catch (Exception e)
                {
                    LOGGER.error(String.format(
                            "Error when trying to get personal space information for the user '%s'",
                            actor.getUserId()),
                            e);
                    return false;
                }
            case PROJECT:
                return true;
        }

        throw new NotImplementedException("This method only supports Project and Personal Space");
    }

    /**
     * Returns the luid of the content with this type and name in the container, or null. A
     * personal space is answered directly by the container service. A project intersects its
     * content rows with content ids matching the name.
     */
    @Override
    public UUID findContentByNameTypeAndContainer(
        final IAuthenticatedUser authUser,
        final IContainerParams containerParams,
        final ContentType contentType,
        final String name)
    {
        switch (containerParams.getContainerType())
        {
            case PERSONAL_SPACE:
                IActor actor = getActorFromAuthenticatedUser(authUser);
                return m_containerContentService.doesContentNameExistForContentType(
                    actor,
                    containerParams.getContainerLuid(),
                    findContainerServiceContentType(contentType),
                    name);
            case PROJECT:
                List<ProjectContentEntity> projectContentEntities = m_projectContentDao.getProjectContentsForProjectIdAndContentType(containerParams.getNumericalContainerId(), authUser.getSiteId(), contentType);
                // Only ids already tied to the project are searched for the name, so equal names
                // in other projects are ignored.
                List<Integer> contentIdsByName = m_serverContentService.getContentIdsByNameAndIds(contentType, name, projectContentEntities.stream().map(ProjectContentEntity::getContentId).collect(Collectors.toSet()));

                // Example: project rows hold ids 4, 7 and 9, and only 7 has the name. The list is
                // [7] and id 7's luid is returned. With several matches the first listed id wins.
                if (contentIdsByName != null && !contentIdsByName.isEmpty())
                {
                    return UUID.fromString(m_serverContentService.getItemById(authUser, contentType, contentIdsByName.get(0)).getLuid());
                }
                return null;
        }

        throw new NotImplementedException("isContentNameUnique only supports Project and Personal Space");
    }

    /**
     * Detaches content from whatever container holds it. Personal space content is removed by its
     * owner's luid along with its dependents. Project content loses its project row. External
     * project content is also permission-checked, has its dependents removed, its permission cache
     * refreshed, and observers told it now has no container.
     */
    @Override
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void deleteContentFromContainer(final IAuthenticatedUser authUser, final ContentParams contentParams)
    {
        ContentType contentType = contentParams.getContentType();
        int contentId = contentParams.getContentId();

        // delete content based on its container type
        final IContainer container = getContainerForContent(authUser, contentParams);
        // Content with no container cannot be detached, so this fails with NOT_FOUND rather than
        // doing nothing.
        if (container == null)
        {
            throw new NotFoundException(CommonErrorCode.CONTAINER_NOT_FOUND,
                    "Container for content with id " + contentParams.getContentId() + " and content type " + contentParams.getContentType() + " not found");
        }
        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(authUser.getSiteId());

        if (container.getContainerType() == ContainerType.PERSONAL_SPACE)
        {
            // remove content from container service
            IContentItem contentItem = getContentItemForContentParams(authUser, contentParams);
            if (contentItem == null)
            {
                throw new UnsupportedOperationException("Attempting to delete missing content from Personal Space with type " + contentType + " id " + contentId);
            }

            IUser owner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(serviceProcessUser, contentItem.getOwnerId()));
            IActor actor = getActorFromAuthenticatedUser(authUser);
            m_personalSpaceService.removeContentFromPersonalSpace(
                actor,
                UUID.fromString(owner.getLuid()),
                findContainerServiceContentType(contentParams.getContentType()),
                UUID.fromString(contentItem.getLuid()));

            // dependent content is removed together with its parent
            removeDependentContentFromContainer(serviceProcessUser, authUser, contentParams);
        }
        else  if (container.getContainerType() == ContainerType.PROJECT)
        {
            // Validation is done only for project content. This overload skips the embedded check
            // when the database cannot be found.
            validateExternalContentOrThrow(authUser, contentParams);
            boolean isExternalContent = IDatabaseService.isExternalContent(contentParams.getContentType());
            if (isExternalContent)
            {
                boolean canPerformAction = true;
                try
                {
                    // Example: the permission service throws NotFoundException and the service
                    // user also cannot find the content, so the flag becomes true and the delete
                    // continues.
                    canPerformAction = m_contentActionsPermissionsService.canPerformAction(
                            ContentAction.CHANGE_PROJECT,
                            authUser,
                            contentParams.getContentId(),
                            contentParams.getContentType());
                }
                catch (NotFoundException ne)
                {
                    // content that no longer exists may still be unparented; content that exists but
                    // cannot be found for the calling user may not be changed by that user
                    canPerformAction = !contentExists(serviceProcessUser, contentParams);
                }

                if (!canPerformAction)
                {
                    throw new MoveResourceNoResourcePermissionsException(ProjectErrorCode.MOVE_INSUFFICIENT_PERMISSIONS_ON_CONTENT,
                            "User '" + authUser.getUserId() + "'" +
                                    "does not have permissions to change the project for content" +
                                    " with id '" + contentParams.getContentId() + "'" +
                                    " and type '" + contentParams.getContentType() + "'");
                }
                // Dependents are detached before the parent's project row is deleted.
                removeDependentContentFromContainer(serviceProcessUser, authUser, contentParams);
            }
            // remove content from project
            m_projectContentDao.deleteProjectContent(contentParams.getContentId(), contentParams.getContentType(), authUser.getSiteId());
            if (isExternalContent)
            {
                try
                {
                    m_authorizationService.updatePermissionSetCache(serviceProcessUser, authUser.getSiteId(), IAuthorizationService.getAuthorizableTypeFromContentType(contentParams.getContentType()), contentParams.getContentId());
                }
                catch (NotFoundException e)
                {
                    // permissions may already be gone; not an error here
                }

                // The old container is described by the project container's luid and type name.
                // The null new container tells observers the content is now unparented.
                ContainerParams oldContainerParamsForUnparentedExternalContent = new ContainerParams(container.getLuid().toString(), container.getContainerType().toString());
                final IContentLocationChangeMetadata contentLocationChangeMetadataForUnparentedExternalContent =
                        new ContentLocationChangeMetadata.ContentLocationChangeMetadataBuilder()
                                .setNewContainerParams(null)
                                .setOldContainerParams(oldContainerParamsForUnparentedExternalContent)
                                .setContentParams(contentParams)
                                .setAuthenticatedUser(authUser)
                                .setChangeDateTime(new Date())
                                .build();
                notifyObservers(contentLocationChangeMetadataForUnparentedExternalContent);
            }
        }
    }

    /**
     * Builds a content id to container map in bulk. Project membership is resolved first; the
     * remaining items are looked up in personal spaces. Items found in neither have no entry.
     * Example: items 1, 2, 3 where 1 is in project P and 2 in personal space S give {1:
     * ProjectContainer(P), 2: S}.
     */
    @Override
    public Map<Integer, IContainer> getContentIdToContainerMap(final IAuthenticatedUser authUser,
                                                               final ContentType contentType, final Collection<? extends IContentItem> items )
    {
        Map<Integer, IContainer> contentIdToContainerMap = new HashMap<>();

        // create a bidirectional map between content id and content luid
        BiMap<Integer, UUID> idToUUIDBiMap = HashBiMap.create(items.size());
        for (IContentItem item : items)
        {
            idToUUIDBiMap.put(item.getId(), UUID.fromString(item.getLuid()));
        }
        // get internal content ids and project associated with them
        Map<Integer, IProject> contentIdToProjects = m_projectService.getContentIdToProjectMap(authUser, contentType, idToUUIDBiMap.keySet());
        // add contents that belong to projects
        for(Map.Entry<Integer, IProject> entry : contentIdToProjects.entrySet())
        {
            // Items with a project are dropped from the BiMap so that only unplaced items are sent
            // to the personal space query.
            contentIdToContainerMap.put(entry.getKey(), new ProjectContainer(entry.getValue()));
            // Remove the contents that already belong to projects
            idToUUIDBiMap.remove(entry.getKey());
        }

        // gather the luids of the remaining contents, which are looked up in personal spaces
        List<UUID> contentUuidsInPersonalSpaces = ImmutableList.copyOf(idToUUIDBiMap.values());
        IActor actor = getActorFromAuthenticatedUser(authUser);
        List<IContainerContent> containerContents = m_containerContentService.getContainerContentsByContentTypeAndContentLuids(
            actor,
            findContainerServiceContentType(contentType),
            contentUuidsInPersonalSpaces);
        // bulk fetch all personal spaces that have contents of provided content type
        List<UUID> containerLuids = containerContents.stream()
            .map(c -> c.getContainerLuid())
            .collect(Collectors.toList());
        List<IContainer> personalSpaces = ImmutableList.of();
        // The personal space fetch is skipped when no remaining item is in any personal space.
        if (!containerLuids.isEmpty())
        {
            personalSpaces = m_personalSpaceService.getPersonalSpacesByLuids(actor, containerLuids);
        }

        // create mapping between personal space luid and personal space entry
        Map<UUID, IContainer> containerUuidToContainerMap = new HashMap<>();
        for (IContainer container : personalSpaces)
        {
            containerUuidToContainerMap.put(container.getLuid(), container);
        }

        // for each content, map its corresponding parent to the content id
        // thus we can later get a list of containers by content ids
        for(IContainerContent containerContent : containerContents)
        {
            // The inverse BiMap turns each content luid back into its numeric id. A container luid
            // missing from the fetched spaces maps to null.
            contentIdToContainerMap.put(idToUUIDBiMap.inverse().get(containerContent.getContentLuid()), containerUuidToContainerMap.get(containerContent.getContainerLuid()));
        }
        return contentIdToContainerMap;
    }

    /**
     * Runs the container and site quota checks and rewrites their failures as localized messages.
     * The overage is formatted as a storage size in the given language. A site overage becomes a
     * StorageQuotaException with a fixed client error code and RESOURCE_EXHAUSTED status. A
     * container overage is rethrown with the same status info and overage.
     */
    @Override
    public void verifyStorageQuota(
            final IAuthenticatedUser authUser,
            final IContainerParams containerParams,
            final long sizeNeededInBytes,
            final String language,
            final boolean siteStorageAlreadyIncludesSizeNeeded)
        throws InvalidParameterException, StorageQuotaException, ContainerStorageQuotaLimitExceededException
    {
        try
        {
            verifyStorageQuotaInternal(authUser, containerParams, sizeNeededInBytes, true, siteStorageAlreadyIncludesSizeNeeded);
        }
        catch (SiteStorageQuotaLimitExceededException e)
        {
            LanguageCode languageCode = new LanguageCode(language);
            String overage = m_localizedStrings.getLocalizedStorageSize(e.getOverageInBytes(), languageCode);
            throw new StorageQuotaException(
                    m_localizedStrings.get("errors.site.quota_exceeded", languageCode, overage),
                    new ServerStatusInfo(
                            new TableauErrorCode(-1781235632),
                            TableauErrorSource.Client,
                            TableauStatusCode.RESOURCE_EXHAUSTED));
        }
        catch (ContainerStorageQuotaLimitExceededException e)
        {
            LanguageCode languageCode = new LanguageCode(language);
            String overage = m_localizedStrings.getLocalizedStorageSize(e.getOverageInBytes(), languageCode);
            throw new ContainerStorageQuotaLimitExceededException(
                    m_localizedStrings.get("errors.personal_space.quota_exceeded", languageCode, overage),
                    e.getServerStatusInfo(),
                    e.getOverageInBytes());
        }
    }

    /**
     * Checks only the destination container's quota: the site check flag is false and the site
     * storage flag is true.
     */
    private void verifyStorageQuotaIgnoringSiteQuota(
        final IAuthenticatedUser authUser,
        final IContainerParams containerParams,
        final long sizeNeededInBytes)
        throws InvalidParameterException, ContainerStorageQuotaLimitExceededException
    {
        verifyStorageQuotaInternal(authUser, containerParams, sizeNeededInBytes, false, true);
    }

    /**
     * Resolves the container luid, then asks the container service to verify quota. A numeric id
     * is resolved through a project lookup with the service process user. If no project matches,
     * the luid stays null and is passed as null.
     */
    private void verifyStorageQuotaInternal(
            final IAuthenticatedUser authUser,
            final IContainerParams containerParams,
            final long sizeNeededInBytes,
            final boolean isSiteQuotaCheckRequired,
            final boolean siteStorageAlreadyIncludesSizeNeeded)
        throws InvalidParameterException, SiteStorageQuotaLimitExceededException, ContainerStorageQuotaLimitExceededException
    {
        UUID containerLuid = null;
        if (containerParams.isContainerIdLuid())
        {
            containerLuid = containerParams.getContainerLuid();
        }
        else
        {
            int siteId = authUser.getSiteId();
            IAuthenticatedUser svcUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
            IProject project = m_projectService.findBySiteIdAndId(svcUser, siteId, containerParams.getNumericalContainerId());
            if (project != null)
            {
                containerLuid = UUID.fromString(project.getLuid());
            }
        }

        IActor actor = getActorFromAuthenticatedUser(authUser);
        try
        {
            m_containerContentService.verifyStorageQuota(actor,
                    containerParams.getContainerType(), containerLuid, sizeNeededInBytes,
                    isSiteQuotaCheckRequired, siteStorageAlreadyIncludesSizeNeeded);
        }
        catch (com.elverel.domain.containerservice.exception.InvalidParameterException e)
        {
            // The container service's own InvalidParameterException is wrapped in the domain
            // exception with UNEXPECTED_PARAMETER_VALUE.
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,"invalid parameter", e);
        }
    }

    /**
     * Translates a domain content type to the container service enum. VIRTUALCONNECTION maps to
     * PUBLISHEDCONNECTION and the listed others map to same-named values. Any other type throws,
     * and since no throws clause is declared, that exception must be unchecked.
     */
    static com.elverel.domain.containerservice.ContentType findContainerServiceContentType(ContentType domainContentType)
    {
        switch (domainContentType)
        {
            case DATASOURCE:
                return com.elverel.domain.containerservice.ContentType.DATASOURCE;
            case WORKBOOK:
                return com.elverel.domain.containerservice.ContentType.WORKBOOK;
            case METRIC:
                return com.elverel.domain.containerservice.ContentType.METRIC;
            case VIRTUALCONNECTION:
                return com.elverel.domain.containerservice.ContentType.PUBLISHEDCONNECTION;
            case FLOW:
                return com.elverel.domain.containerservice.ContentType.FLOW;
            case VIEW:
                return com.elverel.domain.containerservice.ContentType.VIEW;
            case PROJECT:
                return com.elverel.domain.containerservice.ContentType.PROJECT;
            case DATAROLE:
                return com.elverel.domain.containerservice.ContentType.DATAROLE;
            case LENS:
                return com.elverel.domain.containerservice.ContentType.LENS;
            case DATABASE:
                return com.elverel.domain.containerservice.ContentType.DATABASE;
            case TABLE:
                return com.elverel.domain.containerservice.ContentType.TABLE;
            case COLUMN:
                return com.elverel.domain.containerservice.ContentType.COLUMN;
            default:
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                        "The Content type is invalid. " + domainContentType.name());
        }
    }

    /**
     * A luid container is resolved through the project service with the caller; a numeric id is
     * returned as is.
     */
    private int getNumericalProjectId(IAuthenticatedUser authUser, IContainerParams containerParams) {
        if (containerParams.isContainerIdLuid()) {
            IProject project = m_projectService.getProjectBySiteIdAndLuid(authUser,
                    authUser.getSiteId(), containerParams.getContainerLuid().toString());
            return project.getId();
        } else {
            return containerParams.getNumericalContainerId();
        }
    }

    /**
     * Builds an actor with site luid and user id only, with no user luid, unlike the actors built
     * inline in the move and add paths.
     */
    private IActor getActorFromAuthenticatedUser(IAuthenticatedUser authUser)
    {
        final ISite site = m_siteService.getSite(authUser);
        IActor actor = ProtobufActor.newBuilder()
                .setSiteLuid(site.getLuid())
                .setUserId(authUser.getUserId())
                .build();
        return actor;
    }

    /**
     * registerSynchronization needs an active transaction synchronization; Spring throws
     * IllegalStateException otherwise. afterCommit runs only on a successful commit, so
     * rolled-back changes are never reported.
     */
    private void notifyObservers(final IContentLocationChangeMetadata changeMetadata) {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                m_locationChangeObservers.notifyObservers(changeMetadata);
            }
        });
    }

    /**
     * The && stops before the cast for non-datasources, so only datasources are cast. A non-null
     * parent workbook id marks the datasource as embedded.
     */
    private boolean isContentEmbeddedDatasource(final IContentItem item)
    {
        return item.getType() == ContentType.DATASOURCE && ((IDatasource) item).getParentWorkbookId() != null;
    }

    /**
     * Moves every dependency of the given content to the same container. Each one re-enters the
     * move routine with this content as parent, so its permission check uses the parent's rights.
     */
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void moveDependentContent(
            final IAuthenticatedUser svcProcessUser,
            final IAuthenticatedUser authUser,
            final IContainerParams containerParams,
            final ContentParams parentContentParams)
    {
        List<ContentParams> dependentContentToMove = m_contentPostProcessor.findDependencies(svcProcessUser, parentContentParams);

        for( ContentParams dcm : dependentContentToMove )
        {
            moveContentToContainer(authUser, containerParams, dcm, parentContentParams);
        }
    }

    /**
     * Adds every dependency of the item to the same container through the public add method, as
     * the caller and with the same language and uniqueness flag.
     */
    @SuppressWarnings("unchecked")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void addDependentContent(
            final IAuthenticatedUser svcProcessUser,
            final IAuthenticatedUser authUser,
            final IContainerParams containerParams,
            final IContentItem contentItem,
            final String language,
            final boolean requiresNameUniqueness)
    {
        // ContentParams is rebuilt from the loaded item's id, type and luid so the dependency
        // lookup has all three.
        List<ContentParams> dependentContentToAdd = m_contentPostProcessor.findDependencies(svcProcessUser, new ContentParams(contentItem.getId(), contentItem.getType(), contentItem.getLuid()));

        for( ContentParams dca : dependentContentToAdd )
        {
            addContentToContainer(authUser, containerParams, dca, requiresNameUniqueness, language);
        }
    }

    /**
     * Detaches every dependency through deleteContentFromContainer, which itself removes their
     * dependents, so removal is recursive.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    private void removeDependentContentFromContainer(
        final IAuthenticatedUser svcProcessUser,
        final IAuthenticatedUser authUser,
        final ContentParams contentParams)
    {
        List<ContentParams> dependentContentParams = m_contentPostProcessor.findDependencies(svcProcessUser, contentParams);

        for( ContentParams dcp : dependentContentParams )
        {
            deleteContentFromContainer(authUser, dcp);
        }
    }

    /**
     * Reports false both when the lookup returns null and when it throws NotFoundException.
     */
    private boolean contentExists(final IAuthenticatedUser svcProcessUser, final ContentParams contentParams)
    {
        try
        {
            return getContentItemForContentParams(svcProcessUser, contentParams) != null;
        }
        catch (NotFoundException e)
        {
            return false;
        }
    }

    /**
     * Despite its name, the contentId parameter holds the full ContentParams; only its type and id
     * are used.
     */
    private IContentItem getContentItemForContentParams(final IAuthenticatedUser authUser, final ContentParams contentId)
    {
        return m_serverContentService.getItemById(authUser, contentId.getContentType(), contentId.getContentId());
    }

    /**
     * Wraps the item in ContentParams so the lookup always has a valid luid.
     */
    private IContainer getContainerForContentItem(final IAuthenticatedUser authUser, final IContentItem contentItem)
    {
        return getContainerForContentParamsWithValidContentLuid(authUser, new ContentParams(contentItem.getId(), contentItem.getType(), contentItem.getLuid()));
    }

    /**
     * Checks the personal space first, then the parent project. The project branch loads the item
     * again by id with the same user.
     */
    private IContainer getContainerForContentParamsWithValidContentLuid(final IAuthenticatedUser authUser, final ContentParams contentParams)
    {
        final ISite site = m_siteService.getSite(authUser);
        IActor actor = ProtobufActor.newBuilder()
                .setSiteLuid(site.getLuid())
                .setUserId(authUser.getUserId())
                .build();
        IContainer personalSpace = m_personalSpaceService.getPersonalSpaceForContent(
                actor,
                UUID.fromString(contentParams.getContentLuid()),
                findContainerServiceContentType(contentParams.getContentType()));

        if (personalSpace != null)
        {
            return personalSpace;
        }
        else
        {
            IProject project = m_projectService.getParentProjectForContentItem(authUser, getContentItemForContentParams(authUser, contentParams));
            return project != null ? new ProjectContainer(project) : null;
        }
    }

    /**
     * Items without a size interface, or with a null size, count as 0 bytes for quota purposes.
     */
    private long getSizeInBytes(final IContentItem item)
    {
        long sizeInBytes = 0;
        if (item instanceof IContentItemWithSize)
        {
            sizeInBytes = Optional.ofNullable(((IContentItemWithSize) item).getSize()).orElse(0L);
        }
        return sizeInBytes;
    }

    /**
     * Reads the size last recorded by the container service for this item. With no record the old
     * size is 0, so the full new size counts against quota. With several records the first one is
     * used.
     */
    private long getOldSizeInBytesForContentItem(
            final IAuthenticatedUser authUser,
            final IContentItem contentItem)
    {
        final ISite site = m_siteService.getSite(authUser);
        IActor actor = ProtobufActor.newBuilder()
                .setSiteLuid(site.getLuid())
                .setUserLuid(authUser.getUser().getLuid())
                .setUserId(authUser.getUserId())
                .build();
        List<IContainerContent> containerContents = m_containerContentService.getContainerContentsByContentTypeAndContentLuids(
                actor,
                findContainerServiceContentType(contentItem.getType()),
                Collections.singletonList(UUID.fromString(contentItem.getLuid())));
        if (containerContents != null && !containerContents.isEmpty())
        {
            return containerContents.get(0).getSizeInBytes();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Checks the feature gate for the content type. For databases it also loads the item and
     * rejects embedded ones. A database that cannot be found passes.
     */
    private void validateExternalContentOrThrow(final IAuthenticatedUser authUser, final ContentParams contentParams)
    {
        validateContentType(authUser, contentParams.getContentType());

        if (contentParams.getContentType() == ContentType.DATABASE)
        {
            try
            {
                final IContentItem contentItem = getContentItemForContentParams(authUser, contentParams);
                validateEmbeddedDatabase(contentItem);
            }
            catch (NotFoundException ne)
            {
                // a missing database is not reported here
            }
        }
    }

    /**
     * The item is already loaded here, so the embedded check always runs and no NotFoundException
     * can be hidden.
     */
    private void validateExternalContentOrThrow(final IContentItem contentItem, final IAuthenticatedUser authUser)
    {
        validateContentType(authUser, contentItem.getType());

        validateEmbeddedDatabase(contentItem);
    }

    /**
     * External content types can only be moved when the databases-in-projects feature is enabled
     * for the caller.
     */
    private void validateContentType(final IAuthenticatedUser authUser, final ContentType contentType)
    {
        if (IDatabaseService.isExternalContent(contentType) && !m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(authUser))
        {
            throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Cannot move Content Type: " + contentType);
        }
    }

    /**
     * Embedded databases can never be moved, whatever the feature setting.
     */
    private void validateEmbeddedDatabase(final IContentItem contentItem)
    {
        if (IDatabaseService.isContentEmbeddedDatabase(contentItem))
        {
            throw new InvalidParameterException(DatabaseErrorCode.OPERATION_NOT_ALLOWED_ON_EMBEDDED_DATABASE,
                    "Cannot move embedded database");
        }
    }
}
