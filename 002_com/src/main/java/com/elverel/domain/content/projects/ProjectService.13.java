package com.elverel.domain.content.projects;
import com.elverel.auditing.events.AuditHistoryEventWrapper;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.permissions.IContentActionsPermissionsService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.auditevent.ProjectOwnerChangeAuditEventHelpers;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.projects.metadata.ContentLocationChangeMetadata;
import com.elverel.domain.content.projects.metadata.IContentLocationChangeMetadata;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.MoveResourceNoProjectPermissionsException;
import com.elverel.domain.exceptions.MoveResourceNoResourcePermissionsException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IGroup;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component ( "VizPortalProjectService" )
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider
{
    private static final String PROJECT_TYPE;
    private static final Logger LOGGER;

    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final ISiteService m_siteService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IProjectContentDao m_projectContentDao;

    @Autowired
    IWorkbookService m_workbookService;

    @Autowired
    IContentActionsPermissionsService m_contentActionsPermissionsService;

    private final ProjectOwnerChangeAuditEventHelpers m_projectOwnerChangeAuditEventHelpers;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    /**
     * Sets the ownerId on a project.
     */
    @Override
    @Transactional ( readOnly = false )
    public void setProjectOwner ( IAuthenticatedUser user, int projectId, int ownerId )
    {
        // The builder records the project and the new owner before the change runs, so the audit
        // event carries them even if the change itself fails.
        BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder = m_projectOwnerChangeAuditEventHelpers.getOwnerChangeEventDataBuilder()
                .withContentIds ( Collections.singletonList ( projectId ) )
                .withNewOwnerId ( ownerId );
        // The owner change runs inside the audit wrapper rather than directly, so each change is
        // tied to an audit event for this user.
        new AuditHistoryEventWrapper ( user, auditEventDataBuilder, m_projectOwnerChangeAuditEventHelpers )
                .audit ( () -> _lambda$setProjectOwner$19 ( user, projectId, auditEventDataBuilder, ownerId ) );
    }

    @Override
    @Transactional ( readOnly = false )
    public IProject createDefaultProject ( IAuthenticatedUser user, int siteId, int initialOwnerId )
    {
        // Only system admins pass; site admins are refused here, unlike in setAdminInsightsFlag.
        if ( !user.isSystemAdmin() )
        {
            throw new PermissionDeniedException ( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only admins " +
                    "can create default projects." );
        }

        ISite site = m_siteService.getSite(user, siteId);
        // A project with special id 1 on the site blocks creation, so each site gets at most one
        // default project through this method.
        if ( m_projectDao.findBySiteAndSpecialId ( site.getId(), 1 ) != null )
        {
            throw new InvalidParameterException ( ProjectErrorCode.PROJECT_DEFAULT_ALREADY_EXISTS, "a default " +
                    "project already exists on the site, can not create another one." );
        }

        // The default site must have a default project; it is copied to the new site
        com.elverel.domain.content.projects.entity.Project defaultProjectOnDefaultSite = getDefaultProjectFromDefaultSite();
        if ( defaultProjectOnDefaultSite == null )
        {
            throw new TableauRuntimeException ( "there must be a default project on an initialized "
                    + "server since 7.0", new ServerStatusInfo ( new TableauErrorCode ( -1257317209 ), TableauErrorSource.NeedsClassification,
                    TableauStatusCode.UNKNOWN ) );
        }
        com.elverel.domain.content.projects.entity.Project entity = new com.elverel.domain.content.projects.entity.Project();
        entity.setName ( defaultProjectOnDefaultSite.getName() );
        entity.setDescription ( defaultProjectOnDefaultSite.getDescription() );
        entity.setOwnerId ( initialOwnerId );
        entity.setSiteId ( site.getId() );
        entity.setLuid(UUID.randomUUID().toString());
        // The special value is copied from the source default project, so the new project is
        // marked the same way as that default project.
        entity.setSpecial ( defaultProjectOnDefaultSite.getSpecial() );
        // Persisting first assigns the id; the wrapper, the search indexing and the owner change
        // notice all read project.getId() and must come after this call.
        m_projectDao.persist ( entity ); // generate ids
        IProject project = new Project ( entity );

        IGroup allUsersGroup = CheckedExceptionHandler.wrapUserVisibilityException ( () -> _lambda$createDefaultProject$20 ( user, siteId ) );

        // The All Users group of the site is looked up first because the default permissions are
        // granted to it.
        m_authorizationService.createDefaultPermissionsForNewDefaultProject ( user, siteId, allUsersGroup.getId() );

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        tracker.scheduleForIndexing ( SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE,
                project.getId() );
        // The owner change notice is sent even on creation, since the initial owner is set here.
        tracker.scheduleOwnerChangeNotification ( PROJECT_TYPE, project.getId() );

        return project;
    }

    @Override
    @Transactional ( readOnly = false )
    public void setAdminInsightsFlag ( IAuthenticatedUser user, String projectLuid, boolean isAdminInsightsEnabled )
    {
        // Server or site admin rights are checked before the project is looked up. A caller
        // without them gets no hint whether the luid exists.
        verifyUserIsServerOrSiteAdmin ( user );
        // The lookup is limited to the caller's site, so a luid from another site gives
        // NotFoundException, not a change.
        com.elverel.domain.content.projects.entity.Project projectToUpdate = m_projectDao.findBySiteIdAndLuid ( user.getSiteId(), projectLuid );
        if ( projectToUpdate == null )
        {
            throw new NotFoundException ( CommonErrorCode.PROJECT_NOT_FOUND, "Project for with luid: " + projectLuid + ", does not exist" );
        }
        projectToUpdate.setAdminInsightsEnabled ( isAdminInsightsEnabled );
        m_projectDao.persist ( projectToUpdate );
    }

    @Override
    public IProject getParentProject ( IAuthenticatedUser authUser, ContentType contentType, int contentId )
    {
        // Three cases return null rather than throw: external content the user may not see,
        // content with no project entry, and an entry without a project id. Callers must handle
        // null.
        if ( isExternalContentDenied ( contentType, authUser ) )
        {
            return null;
        }
        ProjectContentEntity projectContentObj = m_projectContentDao.getProjectContentByContentIdAndContentType ( authUser.getSiteId(), contentId, contentType );
        if ( projectContentObj == null )
        {
            // Missing content is logged at info level, not as an error, because null is a normal
            // result here.
            LOGGER.info ( "Content with id {} and type {} not found in a project. Returning null for parent project", contentId, contentType.name() );
            return null;
        }
        if ( projectContentObj.getProjectId() == null )
        {
            return null;
        }
        else
        {
            return getProject ( authUser, projectContentObj.getProjectId() );
        }
    }

    /**
     * Add content to a project, unless it is already in that project.
     *
     * @param user  Authenticated user
     * @param contentParams The params contain id and type
     * @param projectId  Id of the new project
     */
    @Transactional
    public void addContentToProject(IAuthenticatedUser user, ContentParams contentParams, int projectId)
    {
        // Look up the project as the service process user
        IAuthenticatedUser svcProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // The result is discarded. The project is looked up as the service process user, not the
        // caller, and the caller's write rights are checked on their own right after.
        getProject(svcProcessUser, projectId);
        // System admins pass without an explicit write capability on the project.
        if (!m_authorizationService.userSystemAdminOrHasCapabilityForContent(user, AuthorizableType.PROJECT, projectId, Cap.write ))
        {
            throw new MoveResourceNoProjectPermissionsException (CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getName() + " does not have 'write' permissions for project " + projectId);
        }

        ProjectContentEntity projectContentEntity =
                m_projectContentDao.getProjectContentByContentIdAndContentType(user.getSiteId(), contentParams.getContentId(), contentParams.getContentType());
        // The early return happens only if the content is already in this exact project. Then
        // nothing is persisted, reindexed or announced, so a repeated call has no effect.
        if (projectContentEntity != null && projectContentEntity.getProjectId().intValue() == projectId)
        {
            return;
        }

        ProjectContentEntity projectContentEntityToPersist =  new ProjectContentEntity();
        projectContentEntityToPersist.setContentType(contentParams.getContentType());
        projectContentEntityToPersist.setContentId(contentParams.getContentId());
        projectContentEntityToPersist.setProjectId(projectId);
        projectContentEntityToPersist.setSiteId(user.getSiteId());
        m_projectContentDao.persist(projectContentEntityToPersist);
        // External content gets a permission cache refresh and an observer notice instead of a
        // search reindex. Other content only gets the reindex.
        if (IDatabaseService.isExternalContent(contentParams.getContentType())) {
            IAuthenticatedUser serviceProcUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
            m_authorizationService.updatePermissionSetCache(
                    serviceProcUser,
                    user.getSiteId(),
                    IAuthorizationService.getAuthorizableTypeFromContentType(contentParams.getContentType()),
                    contentParams.getContentId());
            // The container id is the project id as a string, e.g. project 42 gives "42".
            IContainerParams newContainerParams = new ContainerParams(String.valueOf(projectId),
                    com.elverel.domain.containerservice.ContainerType.PROJECT.name());
            IContentLocationChangeMetadata contentLocationChangeMetadata = new ContentLocationChangeMetadata.ContentLocationChangeMetadataBuilder()
                    .setNewContainerParams(newContainerParams)
                    .setOldContainerParams(null)
                    .setContentParams(contentParams)
                    .setAuthenticatedUser(user)
                    .setChangeDateTime(new Date())
                    .build();
            notifyObservers(contentLocationChangeMetadata);
        } else {
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                    contentParams.getSearchIndexEntityType(),
                    IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                    contentParams.getContentId());
        }
    }

    /**
     * Move content to the new project. If the old project has controlled permissions and the new one
     * does not, the content gets default permissions.
     *
     * @param authenticatedUser  Authenticated user
     * @param contentParams The params contain id and type
     * @param newProjectId  Id of the new project
     *
     * @throws MoveResourceNoResourcePermissionsException if the user does not have the ChangeProject permissions on the content
     * @throws NotFoundException if the project doesn't exist
     * @throws MoveResourceNoProjectPermissionsException if the user does not have the right level of permissions on the new project
     */
    @Override
    public void moveContentToNewProject(IAuthenticatedUser authenticatedUser, ContentParams contentParams, int newProjectId)
    {
        // Check change project permission on the content
        if (!m_contentActionsPermissionsService.canPerformAction(ContentAction.CHANGE_PROJECT, authenticatedUser, contentParams.getContentId(), contentParams.getContentType()))
        {
            throw new MoveResourceNoResourcePermissionsException (ProjectErrorCode.MOVE_INSUFFICIENT_PERMISSIONS_ON_CONTENT,
                    "User " + authenticatedUser.getName() + " does not have permissions to change the project for workbook " + contentParams.getContentId());
        }

        com.elverel.domain.content.projects.entity.Project newProject = m_projectDao.findBySiteIdAndIdAndLoadAssociations(authenticatedUser.getSiteId(), newProjectId);

        // Check if the new project is valid
        if (newProject == null)
        {
            throw new NotFoundException (CommonErrorCode.PROJECT_NOT_FOUND, "The project " + newProjectId + " could not be found.");
        }

        // Check if user has write permission for new project
        if (!authenticatedUser.isServiceProcessUser() && !m_authorizationService.userHasCapabilityForContent(authenticatedUser.getUserId(), AuthorizableType.PROJECT, newProjectId, Cap.write)) {
            throw new MoveResourceNoProjectPermissionsException (CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authenticatedUser.getName() + " does not have 'write' permissions for project " + newProjectId);
        }

        // The workbook is loaded before the project is changed, so its views can get default
        // permissions below. For other content types it stays null.
        final IWorkbook workbook = (contentParams.getContentType() == ContentType.WORKBOOK)
                ? m_workbookService.getWorkbook(authenticatedUser, contentParams.getContentId())
                : null;

        ProjectContentEntity projectContentEntity =
                m_projectContentDao.getProjectContentByContentIdAndContentType(authenticatedUser.getSiteId(), contentParams.getContentId(), contentParams.getContentType());

        com.elverel.domain.content.projects.entity.Project oldProject = projectContentEntity.getProject();

        // Update the project relationship
        projectContentEntity.setProjectId(newProjectId);

        // If the old project has controlled permissions and the new project doesn't, set default permissions on the content
        final IAuthenticatedUser svcProcUser = m_authorizationService.getAuthenticatedServiceProcessUser(authenticatedUser.getSiteId());
        // Default permissions are applied only when moving out of a project with controlled
        // permissions into one without. Every other pairing leaves the content's permissions as
        // they are.
        if (oldProject.isControlledPermissionsEnabled() && !newProject.isControlledPermissionsEnabled()) {
            m_authorizationService.setDefaultPermissions(
                    svcProcUser,
                    authenticatedUser.getSiteId(),
                    IAuthorizationService.getAuthorizableTypeFromContentType(contentParams.getContentType()),
                    contentParams.getContentId());

            // If the content is a workbook also set permissions for the contained views
            if (workbook != null) {
                for (IView view : workbook.getViews()) {
                    m_authorizationService.setDefaultPermissions(
                            svcProcUser,
                            authenticatedUser.getSiteId(),
                            AuthorizableType.VIEW,
                            view.getId());
                }
            }
            else if (contentParams.getContentType() == ContentType.DATABASE
                    && m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(authenticatedUser))
            {
                // List.of gives a one-element immutable list. The same list is used for the fetch
                // and for the template assignment.
                final List<Integer> dbIds = List.of(contentParams.getContentId());

                // Apply the database's explicit permissions as its table permission template
                final Set<ExplicitPermission> tablePermissions = m_authorizationService.fetchPermissionsForContents(
                        svcProcUser,
                        AuthorizableType.DATABASE,
                        dbIds).stream()
                        .map(ep -> new ExplicitPermission(ep.getGranteeId(), ep.getGranteeType(), ep.getCapability(), ep.getPermission()))
                        .collect(Collectors.toSet());

                // No template is assigned when the database has no explicit permissions.
                if (!tablePermissions.isEmpty()) {
                    m_authorizationService.assignPermissionTemplates(
                            svcProcUser,
                            IPermissionTemplate.TemplateType.Table,
                            dbIds,
                            ContainerType.Database,
                            tablePermissions
                    );
                }
            }
        }

        LOGGER.info("Moving content with id '{}' and type '{}' from project '{}' to project '{}'.",
                contentParams.getContentId(), contentParams.getContentType().name(), oldProject.getId(), newProject.getId());

        // Update the permission cache for the content
        m_authorizationService.updatePermissionSetCache(
                svcProcUser,
                authenticatedUser.getSiteId(),
                IAuthorizationService.getAuthorizableTypeFromContentType(contentParams.getContentType()),
                contentParams.getContentId());

        // Schedule the content and its children for reindexing in search
        if (!IDatabaseService.isExternalContent(contentParams.getContentType())) {
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(
                    contentParams.getSearchIndexEntityType(),
                    IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                    contentParams.getContentId());
        }
        IContainerParams oldContainerParams = new ContainerParams(Integer.toString(oldProject.getId()),
                com.elverel.domain.containerservice.ContainerType.PROJECT.name());
        IContainerParams newContainerParams = new ContainerParams(Integer.toString(newProject.getId()),
                com.elverel.domain.containerservice.ContainerType.PROJECT.name());
        IContentLocationChangeMetadata contentLocationChangeMetadata = new ContentLocationChangeMetadata.ContentLocationChangeMetadataBuilder()
                .setNewContainerParams(newContainerParams)
                .setOldContainerParams(oldContainerParams)
                .setContentParams(contentParams)
                .setAuthenticatedUser(authenticatedUser)
                .setChangeDateTime(new Date())
                .build();
        // Observers are told about every move, external or not, with both the old and the new
        // project as containers.
        notifyObservers(contentLocationChangeMetadata);
    }
}
