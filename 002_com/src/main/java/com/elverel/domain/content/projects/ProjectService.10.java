package com.elverel.domain.content.projects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.elverel.auditing.events.BaseContentMovedAuditEventDataBuilder;
import com.elverel.auditing.events.BaseOwnerChangeAuditEventDataBuilder;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.ContentTypeAuditConverter;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.databases.IDatabaseService;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.projects.permissions.ProjectActionsPermissionsHelper;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.observation.IVizportalNotificationService;
import com.elverel.domain.observation.Topic;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.model.auditing.IAuditService;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Methods for creation and modification of projects go here.
 */
@Component( "VizPortalProjectService" )
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider
{
    private static final String PROJECT_TYPE;
    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IVizportalNotificationService m_vizportalNotificationService;
    private final ProjectServiceHelper m_projectServiceHelper;
    private final IProjectContentDao m_projectContentDao;
    private final IFeatureActivationService m_featureActivationService;
    private final IDatabaseService m_databaseService;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    @Autowired
    IUserService m_userService;

    @Autowired
    ProjectActionsPermissionsHelper m_projectActionsPermissionsHelper;

    @Autowired
    IAuditService m_auditService;

    /**
     * Returns null on every path that does not throw; the result carries no data. The old owner id
     * is written to the audit builder before any other check, so even a no-op request records it.
     */
    private Object applyProjectOwnerChange(final IAuthenticatedUser user, final int projectId, BaseOwnerChangeAuditEventDataBuilder auditEventDataBuilder, final int ownerId)
    {
        com.elverel.domain.content.projects.entity.Project entity = m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);

        if (entity == null)
        {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, "Project with id " + projectId + " could not be found.");
        }
        int oldOwnerId = entity.getOwnerId();
        auditEventDataBuilder.withOldOwnerId(oldOwnerId);

        // Reassigning the current owner returns before the enablement and permission checks, so it
        // succeeds even for a caller who could not change the owner.
        if (oldOwnerId == ownerId)
        {
            return null;
        }

        // Permissions check:
        if (!m_projectActionsPermissionsHelper.isActionEnabled(ContentAction.CHANGE_OWNER, entity))
        {
            throw new InvalidParameterException(ProjectErrorCode.PROJECT_CHANGE_OWNER_DISABLED, "Changing project owner is not enabled");
        }

        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_OWNER, user, entity))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Calling user does not have permissions for this method.");
        }

        IUser newOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, ownerId));
        // A user on another site is treated the same as a missing user and ends in the
        // NotFoundException below.
        if (newOwner != null && newOwner.getSiteId() == entity.getSiteId())
        {
            if (!m_authorizationService.userSiteRoleAllowsProjectOwnership(newOwner))
            {
                throw new ForbiddenOperationException(
                    ProjectErrorCode.TARGET_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + ownerId + " with role that does not have sufficient capabilities cannot be set as project owner due to site role."
                );
            }

            entity.setOwnerId(newOwner.getId());
            // Which flag counts as "locked" depends on the locking feature: nested-projects
            // inclusion when it is on, controlled permissions when it is off. The same switch is
            // used in the other methods here.
            boolean isPermissionsIncluded = isLockingSPFeatureEnabled() ? entity.isNestedProjectsPermissionsIncluded() : entity.isControlledPermissionsEnabled();
            // Re-inherit the inherited project leaders if the project's permissions are not locked
            if (!isPermissionsIncluded)
            {
                // The RefactorProject feature only selects which DAO loads the subtree rooted at
                // projectId.
                IContentNode projectTree = m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) ?
                        m_projectContentDao.findDescendantsByIdUsingProjectsContents( projectId ) :
                        m_projectDao.findDescendantsById( projectId );
                // Inherited leaders are recomputed as the site's service process user, not the
                // caller.
                IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
                m_authorizationService.updateInheritedProjectLeaders(serviceUser, projectTree, true);
            }

            // The old owner is looked up with the caller's visibility, the same way as the new
            // owner.
            IUser oldOwner = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(user, oldOwnerId));

            IProject iProject = new Project(entity);
            m_auditService.auditSetProjectOwner(user.getUserId(), iProject, oldOwner, newOwner);
            // notify project observers of the change
            m_vizportalNotificationService.publish(
                    Topic.PROJECT_OWNER_CHANGED,
                    new ProjectEventParams(
                            ImmutableMap.of(
                                    entity.getSiteId(),
                                    isPermissionsIncluded ? ImmutableList.of(projectId) : ImmutableList.copyOf(m_projectServiceHelper.getAllProjectsIdsInSubtree(entity.getSiteId(), projectId))
                            )
                    )
            );
            IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
            tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN, projectId);
            tracker.scheduleOwnerChangeNotification(PROJECT_TYPE, projectId);

            return null;
        }
        else
        {
            throw new NotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, "User with id " + ownerId + " could not be found.");
        }
    }

    /**
     * Returns null on every path that does not throw. rootProjectId must exist on the caller's
     * site because its entity is used without a null check.
     */
    private Object applyControlledPermissionsEnabled(final IAuthenticatedUser user, final Integer rootProjectId, final boolean controlledPermissionsEnabled, final boolean nestedProjectsPermissionsIncludedWithFF, final IAuthenticatedUser serviceUser, final IContentNode projectTree)
    {
        com.elverel.domain.content.projects.entity.Project rootProject = m_projectDao.findBySiteIdAndId(user.getSiteId(), rootProjectId);
        // This must be read before setProjectControlledForRootProject runs, so that it holds the
        // state before this call.
        boolean currentNestedProjectsPermissionsIncluded = isLockingSPFeatureEnabled() ?
                rootProject.isNestedProjectsPermissionsIncluded() : rootProject.isControlledPermissionsEnabled();

        // This is true exactly when permissions are being turned on. It is not a comparison with
        // the previous state.
        boolean effectivePermissionsChanged = controlledPermissionsEnabled;

        setProjectControlledForRootProject(user, rootProjectId, null, controlledPermissionsEnabled, nestedProjectsPermissionsIncludedWithFF);

        // Update / Delete the inherited permission additions as needed for the hierarchy
        if(!isLockingSPFeatureEnabled())
        {
            // Without the locking feature, descendants and permissions are always recomputed.
            setLockStateForDescendents(user, serviceUser, projectTree, controlledPermissionsEnabled, nestedProjectsPermissionsIncludedWithFF);
            updateProjectPermissions(user, serviceUser, projectTree, nestedProjectsPermissionsIncludedWithFF, effectivePermissionsChanged);
        }
        else
        {
            // With the locking feature, the hierarchy is only touched when the nested-inclusion
            // flag actually changes.
            if(currentNestedProjectsPermissionsIncluded != nestedProjectsPermissionsIncludedWithFF)
            {
                if(currentNestedProjectsPermissionsIncluded && !nestedProjectsPermissionsIncludedWithFF)
                {
                    // When nested inclusion is turned off, every descendant is unlocked regardless
                    // of controlledPermissionsEnabled.
                    setLockStateForDescendents(user, serviceUser, projectTree, false, false);
                }
                else
                {
                    setLockStateForDescendents(user, serviceUser, projectTree, controlledPermissionsEnabled, nestedProjectsPermissionsIncludedWithFF);
                }

                updateProjectPermissions(user, serviceUser, projectTree, nestedProjectsPermissionsIncludedWithFF, effectivePermissionsChanged);
            }
        }

        // Databases are only updated when permissions are being enabled. Disabling leaves their
        // state unchanged.
        if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user) && controlledPermissionsEnabled)
        {
            // handle child databases
            List<Integer> databaseIds = getProjectContentIds(user, rootProjectId, ContentType.DATABASE);
            // begin setting controlled permissions enabled column
            m_databaseService.setDatabaseControlledPermissionsEnabled(user, databaseIds, controlledPermissionsEnabled);

            // Templates are only assigned when at least one database exists. The column update
            // above runs even for an empty list.
            if (!databaseIds.isEmpty())
            {
                IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(user);
                List<IPermissionTemplate> permissionTemplates = m_authorizationService.fetchPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Database, rootProjectId, ContainerType.Project);
                Set<ExplicitPermission> explicitPermissionSet = generateExplicitPermissions(permissionTemplates);
                // Database templates from the root project are applied to the databases as Table
                // templates.
                m_authorizationService.assignPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Table, databaseIds, ContainerType.Database, explicitPermissionSet);
            }
        }

        // --- Schedule for indexing ---
        addProjectsToTrackerForIndexing(projectTree);
        // --- Remove invalid views from cache ---
        invalidateViewsForProjectTree(serviceUser, projectTree);
        m_auditService.auditUpdateProject(user.getUserId(), new Project(rootProject));

        // The permission set for the project's content is only refreshed when permissions are
        // enabled.
        if (controlledPermissionsEnabled)
        {
            m_authorizationService.updatePermissionSetForContentInContainer(serviceUser, AuthorizableType.PROJECT, rootProjectId);
        }

        return null;
    }

    /**
     * Moves projectId under newParentId. A null newParentId means the top level. The hierarchy
     * lock is taken before any read, so validation and the move see the same tree.
     */
    private Project applyProjectMove(final int siteId, final IAuthenticatedUser user, final int projectId, BaseContentMovedAuditEventDataBuilder auditEventDataBuilder, final Integer newParentId)
    {
        // Acquire the site's project hierarchy lock
        acquireProjectHierarchyLock(siteId);

        // Validate the moving project exists (and we have access to it).
        com.elverel.domain.content.projects.entity.Project movingProject = getMovingProjectAndValidate(user, projectId);

        // Get parent id of moving project.
        Integer currentParentId = null;
        IProject project = getParentProjectForContentItem(user, new Project(movingProject));
        if(project != null)
        {
            currentParentId = project.getId();
        }

        // The audit data is filled in before the no-op check, so a move that does nothing still
        // carries complete audit fields.
        auditEventDataBuilder.withContentType(ContentTypeAuditConverter.convertToAuditString(ContentType.PROJECT));
        auditEventDataBuilder.withContentIds(ImmutableList.of(projectId));
        auditEventDataBuilder.withNewContainerId(newParentId);
        auditEventDataBuilder.withNewContainerType(com.elverel.domain.containerservice.ContainerType.PROJECT.getDbName());
        auditEventDataBuilder.withOldContainerId(currentParentId);
        auditEventDataBuilder.withOldContainerType(com.elverel.domain.containerservice.ContainerType.PROJECT.getDbName());

        // If the parent is not changing or we are moving the project into itself, don't do anything.
        if (Objects.equals(currentParentId, newParentId) || (newParentId != null && projectId == newParentId) )
        {
            return new Project(movingProject);
        }

        // Get the project that is the destination parent.
        com.elverel.domain.content.projects.entity.Project newParentEntity = null;
        if (newParentId != null)
        {
            newParentEntity = m_projectDao.findBySiteIdAndId(siteId, newParentId);
            if (newParentEntity == null)
            {
                throw new NotFoundException(ProjectErrorCode.MOVE_DESTINATION_PROJECT_NOT_FOUND);
            }
        }

        // Validate the requesting user has permission to create a project in the parent project (or top level)
        verifyUserHasCreateOrMovePermission(user, newParentId);

        // The subtree is loaded before validateNewLocation, which checks the destination against
        // it.
        IContentNode movingProjectTree = m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) ?
                m_projectContentDao.findDescendantsByIdUsingProjectsContents( projectId ) :
                m_projectDao.findDescendantsById( projectId );

        // Validate the new location
        validateNewLocation(movingProjectTree, siteId, movingProject, newParentEntity);

        // Get the user for doing permissions updates.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // Create pending document tracker.
        m_trackerFactory.getPendingItemsTracker();

        // Determine if the projects are either within the same locked tree
        boolean projectsWithinSameLockedTree = projectsWithinSameLockedTree(movingProject, newParentEntity);
        boolean movingProjectPermissionsLocked = isLockingSPFeatureEnabled() ?
                movingProject.isNestedProjectsPermissionsIncluded() : movingProject.isControlledPermissionsEnabled();

        // Update the parent project id
        setParentProjectIdForProject(movingProject.getId(), newParentId, siteId);

        // Handle sub project tree permissions
        // Moving into a project
        if(newParentEntity != null && !projectsWithinSameLockedTree)
        {
            setProjectPermissions(movingProject, newParentEntity, user, serviceUser, projectId, newParentId, movingProjectTree);

            // Update the search tracking
            addProjectsToTrackerForIndexing(movingProjectTree);
            // Remove any cached views from the tree
            invalidateViewsForProjectTree(serviceUser, movingProjectTree);
        }
        // Moving into top level
        else if(newParentEntity == null && movingProjectPermissionsLocked)
        {
            // Update the controlled permissions now that the project is top level
            setProjectControlledForRootProject(user, projectId, null, movingProject.isControlledPermissionsEnabled(), movingProject.isNestedProjectsPermissionsIncluded());

            setLockStateForDescendents(user, projectId, movingProjectTree.toDescendantIdList(), movingProject.isControlledPermissionsEnabled(), movingProject.isNestedProjectsPermissionsIncluded());

            // Update the search tracking
            addProjectsToTrackerForIndexing(movingProjectTree);
            // Remove any cached views from the tree
            invalidateViewsForProjectTree(serviceUser, movingProjectTree);
        }
        else if(newParentEntity == null && !movingProjectPermissionsLocked)
        {
            m_authorizationService.deleteInheritedProjectLeaderPermissions(serviceUser, projectId);
            m_authorizationService.updateInheritedProjectLeaders(serviceUser, movingProjectTree, true);

            // Update the search tracking
            addProjectsToTrackerForIndexing(movingProjectTree);
            // Remove any cached views from the tree
            invalidateViewsForProjectTree(serviceUser, movingProjectTree);
        }
        else
        {
            //We should update at least the value of parentProjectId for this projectId
            //because in this step only content children have been updated
            m_trackerFactory.getPendingItemsTracker().scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE, projectId);
        }

        auditMoveOperation(user, movingProject.getId(), currentParentId, newParentId);

        // notify project observers of the change
        m_vizportalNotificationService.publish(
                Topic.PROJECT_ANCESTOR_CHANGED,
                new ProjectEventParams(
                        ImmutableMap.of(
                                siteId,
                                ImmutableList.copyOf(m_projectServiceHelper.getAllProjectsIdsInSubtree(siteId, projectId))
                        )
                )
        );

        return new Project(movingProject);
    }

    /**
     * The owner is looked up as the service process user, not as the calling user.
     */
    private IUser fetchTopLevelProjectOwner( IAuthenticatedUser serviceProcessUser, int ownerId ) throws Exception
    {
        return m_userService.getUserForId( serviceProcessUser, ownerId );
    }

    /**
     * Create a project.  A project may have an associated parent project.
     *
     * If you want to create a child project you need to provide the parent project's luid via
     * parentProjectLuid.
     */
    @Transactional
    public IProject createProjectWithParentLuid(IAuthenticatedUser user, String name, String description, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded, String parentProjectLuid)
    {
        // A blank or null luid creates a top-level project. Unlike the id-based overload, the
        // caller's permission flags are passed on unchanged even when a parent exists.
        com.elverel.domain.content.projects.entity.Project parentProject = null;
        if (StringUtils.isNotBlank(parentProjectLuid))
        {
            parentProject = m_projectDao.findBySiteIdAndLuid(user.getSiteId(), parentProjectLuid);
            if (parentProject == null)
            {
                throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, String.format("Project with id %s could not be found.", parentProjectLuid));
            }
        }
        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        return createProject(tracker, user, name, description, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded, parentProject);
    }

    @Transactional
    public IProject createProject(IAuthenticatedUser user, String name, String description, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded, Integer parentProjectId)
    {
        com.elverel.domain.content.projects.entity.Project parentProject = null;

        // A null parentProjectId creates a top-level project that uses the caller's flags.
        if (parentProjectId != null)
        {
            parentProject = m_projectDao.findBySiteIdAndId(user.getSiteId(), parentProjectId);
            if (parentProject == null)
            {
                throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, String.format("Project with id %d could not be found.", parentProjectId));
            }

            // With a parent, the caller's permission flags are ignored and the parent's flags are
            // copied, so the child keeps the parent's lock state.
            controlledPermissionsEnabled = parentProject.isControlledPermissionsEnabled();
            nestedProjectsPermissionsIncluded = parentProject.isNestedProjectsPermissionsIncluded();
        }

        IPendingItemsTracker tracker = m_trackerFactory.getPendingItemsTracker();
        return createProject(tracker, user, name, description, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded, parentProject);
    }
}
