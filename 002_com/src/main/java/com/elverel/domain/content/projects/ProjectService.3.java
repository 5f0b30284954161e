package com.elverel.domain.content.projects;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.IProgressUpdateCallback;
import com.elverel.domain.content.NestedContent;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.projects.permissions.ProjectActionsPermissionsHelper;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ResourceWithNameExistsException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;
import com.elverel.model.auditing.IAuditService;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalProjectService")
public class ProjectService
        implements IProjectService, IContentPermissionProvider, IContentProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectService.class);


    private final IAppConfig m_app;

    private final IProjectDao m_projectDao;

    private final IAuthorizationService m_authorizationService;

    private final ProjectServiceHelper m_projectServiceHelper;

    private final ISiteSettingsService m_siteSettingsService;

    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    @Autowired
    ProjectActionsPermissionsHelper m_projectActionsPermissionsHelper;

    @Autowired
    IWorkbookService m_workbookService;

    @Autowired
    Optional<IMetricService> m_metricService;

    @Autowired
    IAuditService m_auditService;

    /**
     * Moves a project under newParentId, or to the top level when it is null. The whole move runs
     * in one transaction that rolls back on any exception, checked ones included.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public IProject moveProject(final IAuthenticatedUser user, final int projectId, final Integer newParentId) {
        final com.elverel.domain.content.projects.entity.Project movingProject = getMovingProjectAndValidate(user, projectId);

        // The subtree lookup and the final re-read use this service process user of the caller's
        // site, not the caller.
        final IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        final com.elverel.domain.content.projects.entity.Project newParentProject = newParentId == null ? null
                : m_projectDao.findBySiteIdAndId(user.getSiteId(), newParentId);

        // verify new Parent project exists if needed
        if (newParentId != null && newParentProject == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + newParentId + " could not be found.");
        }

        // Blocked move to Default project when locking ON
        if (newParentProject != null && isLockingSPFeatureEnabled() && new Project(newParentProject).isDefaultProject()) {
            throw new ForbiddenOperationException(ProjectErrorCode.PERMISSIONS_OR_LOCKING_CANNOT_BE_ENABLED_ON_DEFAULT_PROJECTS,
                    "Locking or permissioning on the Default project in a site is forbidden.");
        }

        // verify that the project being moved and the target parent are not in the same locked tree
        if (projectsWithinSameLockedTree(movingProject, newParentProject)) {
            throw new ForbiddenOperationException(ProjectErrorCode.MOVING_BETWEEN_PROJECTS_IN_SAME_PERMISSION_TREE);
        }

        // find the entire subtree under the moving project so we can validate the ancestry chain
        final IContentNode projectTree = m_projectDao.findProjectTree(serviceUser, projectId);

        validateNewLocation(projectTree, user.getSiteId(), movingProject, newParentProject);

        // audit before assigning to null if moving to root
        auditMoveOperation(user, movingProject.getId(), movingProject.getParentId(), newParentId);

        movingProject.setParentId(newParentId);

        // A move to the top level leaves the project's lock fields untouched and recomputes no
        // permissions. When a parent was found, newParentId is non-null, so unboxing it into
        // setProjectPermissions' int parameter cannot throw.
        if (newParentProject != null) {
            setProjectPermissions(movingProject, newParentProject, user, serviceUser, projectId, newParentId, projectTree);
        }

        m_projectDao.save(movingProject);

        // The project is re-read after the save so the result reflects the new parent and any
        // permission changes.
        return new Project(m_projectDao.findBySiteIdAndId(serviceUser.getSiteId(), projectId));
    }

    private void setProjectPermissions(
            final com.elverel.domain.content.projects.entity.Project project,
            final com.elverel.domain.content.projects.entity.Project newParentEntity,
            final IAuthenticatedUser user,
            final IAuthenticatedUser serviceUser,
            final int projectId,
            final int newParentId,
            final IContentNode projectTree) {
        // Which parent flag decides inheritance depends on the locking feature: "nested projects
        // included" when it is on, "controlled permissions" when it is off.
        final boolean nestedProjectsPermissionsIncluded = isLockingSPFeatureEnabled()
                ? newParentEntity.isNestedProjectsPermissionsIncluded()
                : newParentEntity.isControlledPermissionsEnabled();
        if (isLockingSPFeatureEnabled() && !nestedProjectsPermissionsIncluded
                && project.isNestedProjectsPermissionsIncluded()) {
            // The new parent does not lock its nested projects, so the moved project becomes its own lock root
            setProjectControlledForRootProject(user, projectId, null, project.isControlledPermissionsEnabled(),
                    project.isNestedProjectsPermissionsIncluded());
            // Descendants take the moved project's own lock settings, not the new parent's.
            setLockStateForDescendents(user, projectId, projectTree.toDescendantIdList(),
                    project.isControlledPermissionsEnabled(), project.isNestedProjectsPermissionsIncluded());
        } else {
            // The tree is rooted at the new parent with the moved subtree nested under it, so lock
            // state and permissions flow down from the parent. For example, moving 7 under 3 gives
            // 3 -> 7 -> the descendants of 7.
            final IContentNode partialFamilyTree = NestedContent.startNewTree()
                    .addTopLevelContent(newParentId, null, newParentEntity.getOwnerId())
                    .addNestedContent(newParentId, projectTree).build();
            // With the locking feature off, lock state always propagates from the new parent. With
            // it on, it propagates only when the parent locks its nested projects.
            if (!isLockingSPFeatureEnabled() || nestedProjectsPermissionsIncluded) {
                setLockStateForDescendents(user, serviceUser, partialFamilyTree,
                        newParentEntity.isControlledPermissionsEnabled(), nestedProjectsPermissionsIncluded);
            }
            updateProjectPermissions(user, serviceUser, partialFamilyTree, nestedProjectsPermissionsIncluded, true);
        }
    }

    /**
     * A project without a controlling project controls itself.
     */
    private Integer getControllingPermissionsProjectId(
            final com.elverel.domain.content.projects.entity.Project project) {
        return project.getControllingPermissionsProjectId() == null ? project.getId()
                : project.getControllingPermissionsProjectId();
    }

    /**
     * Returns true when the move would stay inside one locked tree, including moving a project
     * under itself. A null on either side, such as a move to the top level, is never the same
     * tree.
     */
    private boolean projectsWithinSameLockedTree(
            final com.elverel.domain.content.projects.entity.Project movingProject,
            final com.elverel.domain.content.projects.entity.Project newParentProject) {
        if (movingProject != null && newParentProject != null) {
            if (movingProject.getId().equals(newParentProject.getId())) {
                return true;
            }
            // With the locking feature on, both projects must include nested projects and share a
            // controlling project. Otherwise the ancestry check below is used.
            if (isLockingSPFeatureEnabled()) {
                if (newParentProject.isNestedProjectsPermissionsIncluded()
                        && movingProject.isNestedProjectsPermissionsIncluded()) {
                    final Integer newParentControllingProjectId = getControllingPermissionsProjectId(newParentProject);
                    final Integer movingProjectControllingProjectId = getControllingPermissionsProjectId(movingProject);
                    // Integer.equals compares values; == on two boxed ids above 127 could be false
                    // even when both ids are equal.
                    return newParentControllingProjectId.equals(movingProjectControllingProjectId);
                }
                return false;
            }
            if (movingProject.isControlledPermissionsEnabled() && newParentProject.isControlledPermissionsEnabled()) {
                // Both projects are in the same locked tree when they share the same top-level ancestor
                final List<Integer> movingProjectAncestors = m_projectDao.findAncestorsById(movingProject.getSiteId(),
                        movingProject.getId());
                final List<Integer> newParentProjectAncestors = m_projectDao.findAncestorsById(newParentProject.getSiteId(),
                        newParentProject.getId());
                // Element 0 of each ancestor list is taken as the top-level ancestor. Both lists
                // must be non-empty, or get(0) throws IndexOutOfBoundsException.
                return movingProjectAncestors.get(0).equals(newParentProjectAncestors.get(0));
            }
            return false;
        }
        return false;
    }

    /**
     * The checks run in this order: existence, CHANGE_PROJECT permission, default project. So a
     * missing id reports not found before any permission check.
     */
    private com.elverel.domain.content.projects.entity.Project getMovingProjectAndValidate(
            final IAuthenticatedUser user, final int projectId) {
        final com.elverel.domain.content.projects.entity.Project movingProjectEntity =
                m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);
        if (movingProjectEntity == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found.");
        }
        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_PROJECT, user, movingProjectEntity)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " does not have 'leader' permissions for project ID " + projectId);
        }
        if (new Project(movingProjectEntity).isDefaultProject()) {
            throw new ForbiddenOperationException(ProjectErrorCode.DEFAULT_PROJECT_CANNOT_BE_MOVED);
        }
        return movingProjectEntity;
    }

    private void validateNewLocation(
            final IContentNode projectTree,
            final int siteId,
            final com.elverel.domain.content.projects.entity.Project movingEntity,
            final com.elverel.domain.content.projects.entity.Project newParentEntity) {
        final String movingProjectName = movingEntity.getName();
        final Integer newParentId = newParentEntity == null ? null : newParentEntity.getId();
        // This rejects moving a project into its own subtree.
        if (projectTree.contains(newParentId)) {
            throw new ForbiddenOperationException(ProjectErrorCode.MOVE_DESTINATION_IS_DESCENDANT,
                    "The target project " + newParentId + " is a descendant of the moving project "
                            + projectTree.getName());
        }
        // Project names must be unique among siblings at the destination. A null parent checks
        // top-level siblings.
        if (m_projectDao.findBySiteIdAndParentIdAndName(siteId, newParentId, movingProjectName) != null) {
            final String newParentName = newParentEntity == null ? "top level" : newParentEntity.getName();
            throw new ResourceWithNameExistsException(ProjectErrorCode.PROJECT_NAME_ALREADY_EXISTS_IN_DESTINATION_PROJECT,
                    "A project named '" + movingProjectName + "' already exists in project '" + newParentName + "'");
        }
    }

    private void auditMoveOperation(
            final IAuthenticatedUser user,
            final Integer movingProjectId,
            final Integer currentParentId,
            final Integer newParentId) {
        // Only the log line shows "top level"; the audit service receives the raw null.
        final String currentParentDescription = currentParentId == null ? "top level" : currentParentId.toString();
        final String newParentDescription = newParentId == null ? "top level" : newParentId.toString();
        LOGGER.info("Moving project '" + movingProjectId + "' from project: " + currentParentDescription
                + " to project: " + newParentDescription + ".");
        m_auditService.auditMoveProject(user.getUserId(), movingProjectId, currentParentId, newParentId);
    }

    public void deleteProject(final IAuthenticatedUser user, final int projectId, final IProgressUpdateCallback deleteProjectProgressCallback) {
        final com.elverel.domain.content.projects.entity.Project project = m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);
        if (project == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found.");
        }
        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.DELETE, user, project)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " does not have delete permissions"
                            + " for project " + projectId);
        }
        // An action that is not enabled is reported with the default-project code as an invalid
        // parameter, not as a permission error.
        if (!m_projectActionsPermissionsHelper.isActionEnabled(ContentAction.DELETE, project)) {
            throw new InvalidParameterException(ProjectErrorCode.DELETING_DEFAULT_PROJECT,
                    "User " + user.getUserId() + " attempted to delete the default project "
                            + projectId);
        }
        deleteProjectImpl(user, project, deleteProjectProgressCallback);
    }

    /**
     * The lookup is by id alone, not scoped to a site. The caller's permission checks are replaced
     * by the service-process-user requirement, which runs after the lookup, so a missing id
     * reports not found first.
     */
    public void deleteProjectInternal(
            final IAuthenticatedUser serviceProcessUser,
            final int projectId,
            final IProgressUpdateCallback deleteProjectProgressCallback) {
        final com.elverel.domain.content.projects.entity.Project project =
            m_projectDao.findById(projectId);
        if (project == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                    "Project with id " + projectId + " could not be found.");
        }
        if (!serviceProcessUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can delete a project internally");
        }
        deleteProjectImpl(serviceProcessUser, project, deleteProjectProgressCallback);
    }

    private void deleteProjectImpl(
            final IAuthenticatedUser currentUser,
            final com.elverel.domain.content.projects.entity.Project project,
            final IProgressUpdateCallback deleteProjectProgressCallback) {
        LOGGER.info("Deleting project " + project.getId());
        final IAuthenticatedUser serviceProcessUser =
            m_authorizationService.getAuthenticatedServiceProcessUser(currentUser.getSiteId());
        boolean isEditingFlowsEnabled = m_siteSettingsService.isEditingFlowsEnabled(
            serviceProcessUser, serviceProcessUser.getSiteId());
        // The total is computed before anything is deleted, so progress can be reported against a
        // fixed count.
        final int totalNumberOfItemsToDelete = getProjectSize(serviceProcessUser, project.getId(), isEditingFlowsEnabled);
        Monitoring.setAttribute("cardinality", totalNumberOfItemsToDelete);
        // Progress is shared by the whole recursion and counts every deleted item plus one per
        // project.
        final DeleteProjectProgress deleteProjectProgress =
            new DeleteProjectProgress(totalNumberOfItemsToDelete, deleteProjectProgressCallback);
        deleteChildProjects(currentUser, serviceProcessUser, project, deleteProjectProgress);
    }

    /**
     * Depth-first and post-order: every child subtree and all of a project's content are removed
     * before the project itself. Recursion depth equals the depth of the project tree.
     */
    private void deleteChildProjects(
        final IAuthenticatedUser user,
        final IAuthenticatedUser serviceProcessUser,
        final com.elverel.domain.content.projects.entity.Project project,
        final DeleteProjectProgress deleteProjectProgress) {
        // First recurse to our children, delete the children and all their content, then delete ourselves.
        final Collection<com.elverel.domain.content.projects.entity.Project> childProjects =
                m_projectServiceHelper.findChildProjects(
                user.getSiteId(), project.getId());
        for (final com.elverel.domain.content.projects.entity.Project childProject : childProjects) {
            deleteChildProjects(user, serviceProcessUser, childProject, deleteProjectProgress);
        }
        deleteProjectDeleteWorkbooks(serviceProcessUser, project, deleteProjectProgress);
        if (FeatureFlags.isFeatureFlagSet(m_app, "MetricsProxy")) {
            deleteProjectDeleteMetrics(serviceProcessUser, project, deleteProjectProgress);
        }
        deleteProjectDeleteDatasources(serviceProcessUser, project, deleteProjectProgress);
        if (m_app.getBool("features.MaestroServerV1")) {
            deleteProjectDeleteFlows(serviceProcessUser, project, deleteProjectProgress);
        }
        // This setting is reread here with the calling user for every project, while the item
        // total was sized once with the service process user.
        if (m_siteSettingsService.isEditingFlowsEnabled(user, user.getSiteId())) {
            deleteProjectDeleteFlowDrafts(serviceProcessUser, project, deleteProjectProgress);
        }
        deleteProjectDeleteDataRoles(serviceProcessUser, project, deleteProjectProgress);
        deleteProjectDeleteLenses(serviceProcessUser, project, deleteProjectProgress);
        if (m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user)) {
            deleteProjectDatabasesAndTables(project.getId(), serviceProcessUser, deleteProjectProgress);
        }
        // The project row goes last, after all of its contents, and counts as one item toward
        // progress.
        deleteProject(user, serviceProcessUser, project.getId());
        deleteProjectProgress.incrementDeletedItems(1);
    }

    private void deleteProjectDeleteMetrics(
            final IAuthenticatedUser serviceProcessUser,
            final com.elverel.domain.content.projects.entity.Project project,
            final DeleteProjectProgress deleteProjectProgress) {
        // Optional.get() throws NoSuchElementException when no IMetricService bean is present.
        // This path runs only when the MetricsProxy flag is set. Each page returns how many
        // metrics it deleted.
        deleteObjectsWithPaging((user, page, objectId) -> {
            final List<Integer> metricIds = m_metricService.get().getMetricIdsForInternalOperation(serviceProcessUser,
                    Collections.singletonList(objectId),
                    page.startIndex, page.maxItems);
            final List<IMetric> metrics = m_metricService.get().getMetricsForIds(serviceProcessUser, metricIds);
            deletePageOfMetrics(user, metrics);
            deleteProjectProgress.incrementDeletedItems(metrics.size());
            return metrics.size();
        }, serviceProcessUser, project.getId());
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    private void deletePageOfMetrics(IAuthenticatedUser user, List<IMetric> metrics) {
        m_metricService.get().deleteMetricsList(user, metrics);
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    void deletePageOfWorkbooks(IAuthenticatedUser user, List<IWorkbook> workbooks) {
        m_workbookService.deleteInternal(user, workbooks);
    }

    private void deleteProjectDeleteWorkbooks(
            final IAuthenticatedUser serviceProcessUser,
            final com.elverel.domain.content.projects.entity.Project project,
            final DeleteProjectProgress deleteProjectProgress) {
        // The page is read with the outer serviceProcessUser but deleted with the user passed into
        // the lambda.
        deleteObjectsWithPaging((serviceUser, page , objectId) -> {
            final List<IWorkbook> workbooks = m_workbookService.getWorkbooksForProject(
                    serviceProcessUser, objectId, page.startIndex, page.maxItems);
            deletePageOfWorkbooks(serviceUser, workbooks);
            deleteProjectProgress.incrementDeletedItems(workbooks.size());
            return workbooks.size();
        }, serviceProcessUser, project.getId());
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    void deletePageOfDatasources(IAuthenticatedUser user, List<IDatasource> datasources) {
        m_datasourceService.deleteDatasets(user, datasources);
    }
}
