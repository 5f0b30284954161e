package com.elverel.domain.content.projects;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.elverel.core.search.IPendingItemsTrackerFactory;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.projects.permissions.ProjectActionsPermissionsHelper;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.BadRequestException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IBulkIndexingPendingItemsTracker;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * This service handles project updates, permission templates and permission locking across a
 * project and its descendants.
 */
@Component("VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider
{

    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectService.class);
    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final IPendingItemsTrackerFactory m_trackerFactory;
    private final IProjectContentDao m_projectContentDao;
    private final IFeatureActivationService m_featureActivationService;

    @Autowired
    ProjectActionsPermissionsHelper m_projectActionsPermissionsHelper;
    @Autowired
    IWorkbookService m_workbookService;
    @Autowired
    IAuditService m_auditService;

    @Override
    @Transactional(rollbackFor =
            {
                    Exception.class
            }, propagation = Propagation.REQUIRED)
    public void setPermissionTemplates(IAuthenticatedUser user,
                                       IPermissionTemplate.TemplateType templateType,
                                       int projectId,
                                       Set<ExplicitPermission> explicitPermissions,
                                       Set<ExplicitPermission> unspecifiedPermissions) throws PermissionDeniedException, ContentNotFoundException
    {
        // The single project id is wrapped in a list because the authorization service sets
        // templates on many containers at once.
        m_authorizationService.setPermissionTemplates(
                user,
                templateType,
                ImmutableList.of(projectId),
                ContainerType.Project,
                explicitPermissions,
                unspecifiedPermissions);
    }

    @Override
    @Transactional(rollbackFor =
            {
                    Exception.class
            }, propagation = Propagation.REQUIRED)
    public void setProjectControlledPermissionsEnabled(IAuthenticatedUser user, List<Integer> projectIds, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded)
    {
        // Descendant updates and permission recalculation run as the site's service process user
        // rather than the caller.
        IAuthenticatedUser serviceUser =
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());

        // All trees are loaded before anything is written, so one unknown id throws
        // NotFoundException and nothing is changed.
        List<IContentNode> projectTreeList = getFamilyTrees(user, projectIds);

        for (IContentNode projectTree : projectTreeList)
        {

            Integer rootId = projectTree.getId();
            IProject controllingPermissionsProject = getControllingPermissionsProject(user, rootId);
            // The controlling id is null when no controlling project is found.
            Integer controllingProjectId = controllingPermissionsProject!=null ? controllingPermissionsProject.getId(): null;

            // The root is validated and updated first; descendants and permissions follow only if
            // its checks pass, and any exception rolls back the whole transaction.
            setProjectControlledForRootProject(user, rootId, controllingProjectId, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded);

            setLockStateForDescendents(user, serviceUser, projectTree, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded);

            updateProjectPermissions(user, serviceUser, projectTree, nestedProjectsPermissionsIncluded, true);

            // Cache invalidation and reindexing of the tree happen only when the locking feature
            // is active.
            if (isLockingSPFeatureEnabled())
            {
                invalidateViewsForProjectTree(serviceUser, projectTree);
                addProjectsToTrackerForIndexing(projectTree);
            }

        }


    }

    private void addProjectsToTrackerForIndexing(IContentNode projectTree)
    {
        // The tracker is closed when the block exits, even if scheduling throws.
        try(IBulkIndexingPendingItemsTracker pendingItemsTracker = m_trackerFactory.getBulkIndexingPendingItemsTracker())
        {
            // Every node in the tree gets an UPDATE_CHILDREN entry.
            for(IContentNode tree : projectTree.all())
            {
                pendingItemsTracker.scheduleForIndexing(
                        SearchIndexEntityType.PROJECT,
                        IPendingSearchUpdate.IndexOperation.UPDATE_CHILDREN,
                        tree.getId());
            }

        }
    }

    private void setLockStateForDescendents(IAuthenticatedUser user, Integer controllingPermissionsProjectId, List<Integer> projectIds, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded)
    {

        m_projectDao.setProjectControlledPermissionsBulk(user.getSiteId(), projectIds, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded, controllingPermissionsProjectId);
    }

    private void setLockStateForDescendents(IAuthenticatedUser user, IAuthenticatedUser serviceUser, IContentNode projectTree, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded)
    {

        // The bulk update covers only the descendants; the root is set separately.
        List<Integer> projectIds = projectTree.toDescendantIdList();
        Integer rootProjectId = projectTree.getId();
        // The controlling project id is stored on descendants only when nested permissions are
        // included; otherwise it is written as null.
        Integer controllingPermissionsProjectId = nestedProjectsPermissionsIncluded ? getControllingPermissionsProject(serviceUser, rootProjectId).getId() : null;

        m_projectDao.setProjectControlledPermissionsBulk(user.getSiteId(), projectIds, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded, controllingPermissionsProjectId);
    }

    private void updateProjectPermissions(IAuthenticatedUser user, IAuthenticatedUser serviceUser, IContentNode projectTree, boolean nestedProjectsPermissionsIncluded, boolean invalidateCache)
    {
        Integer rootProjectId = projectTree.getId();

        // With nested permissions included, the root's permissions and templates are copied down
        // to every descendant; otherwise only inherited project leaders are recalculated.
        if (nestedProjectsPermissionsIncluded)
        {
            cloneProjectPermissionsAndTemplates(user, user.getSiteId(), rootProjectId, projectTree.descendants(), invalidateCache);
        }
        else
        {
            m_authorizationService.updateInheritedProjectLeaders(serviceUser, projectTree, invalidateCache);
        }
    }

    private void cloneProjectPermissionsAndTemplates(IAuthenticatedUser user, int siteId, int sourceProjectId, Collection<IContentNode> targetProjectNodes, boolean invalidateCache)
    {
        // A project with no descendants has nothing to copy to, so this returns before any fetch
        // or write.
        if (targetProjectNodes == null || targetProjectNodes.isEmpty())
        {
            return;
        }

        IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(siteId);
        // The same empty set of unspecified permissions is passed for every template type.
        final Set<ExplicitPermission> unspecifiedPermissions = Sets.newHashSet();

        // Templates are read as the calling user, but every write below runs as the site's service
        // process user.
        List<IPermissionTemplate> workbookPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Workbook, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> dataSourcePermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Datasource, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> flowPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Flow, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> metricPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Metric, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> dataRolePermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.DataRole, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> lensPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Lens, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> databasePermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.Database, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> pconnPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.PConn, sourceProjectId, ContainerType.Project);
        List<IPermissionTemplate> predictiveModelPermissionTemplate = m_authorizationService.fetchPermissionTemplates(user, IPermissionTemplate.TemplateType.PredictiveModel, sourceProjectId, ContainerType.Project);

        List<Integer> targetProjectIds = targetProjectNodes.stream().map(IContentNode::getId).collect(Collectors.toList());

        // The targets' existing project permissions are deleted before the copy, so each
        // descendant ends up with the source's rules instead of a merge of old and new.
        m_authorizationService.deletePermissionsForContents(serviceProcessUser, AuthorizableType.PROJECT, targetProjectIds);

        m_authorizationService.copyPermissions(serviceProcessUser, targetProjectIds, AuthorizableType.PROJECT, sourceProjectId, invalidateCache);

        // A template type with no templates on the source is skipped, so the targets keep whatever
        // templates of that type they already had.
        if (!workbookPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Workbook, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(workbookPermissionTemplate),unspecifiedPermissions);
        }

        if (!dataSourcePermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Datasource, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(dataSourcePermissionTemplate),unspecifiedPermissions);
        }

        if (!flowPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Flow, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(flowPermissionTemplate),unspecifiedPermissions);
        }

        if (!metricPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Metric, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(metricPermissionTemplate),unspecifiedPermissions);
        }

        if (!dataRolePermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.DataRole, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(dataRolePermissionTemplate),unspecifiedPermissions);
        }

        if (!lensPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Lens, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(lensPermissionTemplate),unspecifiedPermissions);
        }

        if (!databasePermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.Database, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(databasePermissionTemplate),unspecifiedPermissions);
        }

        if (!pconnPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.PConn, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(pconnPermissionTemplate),unspecifiedPermissions);
        }

        if (!predictiveModelPermissionTemplate.isEmpty())
        {
            m_authorizationService.setPermissionTemplates(serviceProcessUser, IPermissionTemplate.TemplateType.PredictiveModel, targetProjectIds, ContainerType.Project,
                    generateExplicitPermissions(predictiveModelPermissionTemplate),unspecifiedPermissions);
        }
    }

    private void invalidateViewsForProjectTree(IAuthenticatedUser serviceUser, IContentNode projectTree)
    {
        // Views in every project of the tree returned by toIdList are invalidated.
        Collection<Integer> familyIds = projectTree.toIdList();
        m_workbookService.invalidateCacheForAllViewsInProjects(serviceUser, familyIds);
    }

    private void setProjectControlledForRootProject(IAuthenticatedUser user, Integer rootId, Integer controllingProjectId, boolean controlledPermissionsEnabled, boolean nestedProjectsPermissionsIncluded)
    {
        com.elverel.domain.content.projects.entity.Project rootProject = m_projectDao.findBySiteIdAndId(user.getSiteId(), rootId);

        // Without the locking feature, only a project with no parent may have its locking changed.
        if(!isLockingSPFeatureEnabled() && getParentProjectForContentItem(
                m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId()), new Project(rootProject)) != null)
        {
            throw new ForbiddenOperationException(ProjectErrorCode.CHILD_PROJECT_CANNOT_BE_LOCKED,
                    "child projects cannot be explicitly locked/unlocked (id: " + rootId + ")");
        }

        // The ownership check runs before the setters, so a denied caller leaves the entity
        // untouched.
        if (!m_authorizationService.isEffectiveOwner(user, AuthorizableType.PROJECT, rootId))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not authorized to change permissions for project: " + rootId);
        }

        rootProject.setControllingPermissionsProjectId(controllingProjectId);
        rootProject.setControlledPermissionsEnabled(controlledPermissionsEnabled);
        rootProject.setNestedProjectsPermissionsIncluded(nestedProjectsPermissionsIncluded);
    }

    private List<IContentNode> getFamilyTrees(IAuthenticatedUser user, List<Integer> projectIds)
    {
        List<IContentNode> projectTreeList = Lists.newArrayList();

        for (Integer id : projectIds)
        {
            // The feature check runs once per id, and its result decides which DAO builds the
            // tree.
            IContentNode projectTree = m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId()) ?
                    m_projectContentDao.findDescendantsByIdUsingProjectsContents(id) :
                    m_projectDao.findDescendantsById(id);

            if (projectTree == null)
            {
                throw new com.elverel.domain.exceptions.NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                        "Project with id " + id + " could not be found.");
            }
            projectTreeList.add(projectTree);
        }

        return projectTreeList;
    }


    @Override
    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    public IProject updateProject(IAuthenticatedUser user, final int projectId, final String name, String description, Boolean controlledPermissionsEnabled, Boolean nestedProjectsPermissionsIncluded)
    {
        final com.elverel.domain.content.projects.entity.Project project = m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);

        if (project == null)
        {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, String.format("Unable to lookup project id '%d'", projectId));
        }

        boolean updateLocks = isLockPermissionsUpdated(project, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded);

        // Locking is applied to the whole family before the name and description, so those later
        // updates see the new lock state.
        if (updateLocks)
        {
            // Update the permission locking settings for the whole family tree first
            // before any other updates are made
            updateProjectLockingPermissions(user, project, controlledPermissionsEnabled, nestedProjectsPermissionsIncluded);
        }

        // The description and name updates share one tracker.
        IPendingItemsTracker pendingItemsTracker = m_trackerFactory.getPendingItemsTracker();
        // A null description or name means that field is left unchanged.
        if (description != null)
        {
            setProjectDescriptionImpl(pendingItemsTracker, user, project, description);
        }
        if (name != null)
        {
            setProjectNameImpl(pendingItemsTracker, user, project, name);
        }
        return new Project(project);
    }

    /**
     * Returns true only when the requested locking differs from what is stored; a null controlled
     * flag means no locking change was asked for.
     */
    private boolean isLockPermissionsUpdated(com.elverel.domain.content.projects.entity.Project projectEntity, Boolean controlledPermissionsUpdated, Boolean nestedProjectsPermissionsUpdated)
    {
        if (controlledPermissionsUpdated == null)
        {
            return false;
        }

        // A project whose locking comes from another project cannot change its own locking here,
        // so the request is reported as no change.
        if (projectEntity.getControllingPermissionsProjectId() != null)
        {
            // If locking config is from a nested project its not editable
            return false;
        }

        boolean isControlledPermissionsUpdated = projectEntity.isControlledPermissionsEnabled() != controlledPermissionsUpdated;
        if (isControlledPermissionsUpdated)
        {
            LOGGER.debug(String.format("Updating the project controlled permissions from %b to %b",
                    projectEntity.isControlledPermissionsEnabled(),
                    controlledPermissionsUpdated));
        }

        // Without the locking feature only the controlled flag is compared; a change to the nested
        // flag alone is ignored.
        if(!isLockingSPFeatureEnabled())
        {
            return isControlledPermissionsUpdated;
        }

        return isControlledPermissionsUpdated || isNestedProjectsPermissionsUpdated(projectEntity, controlledPermissionsUpdated, nestedProjectsPermissionsUpdated);
    }

    private boolean isNestedProjectsPermissionsUpdated(com.elverel.domain.content.projects.entity.Project projectEntity, Boolean controlledPermissionsUpdated, Boolean nestedProjectsPermissionsUpdated)
    {
        if(controlledPermissionsUpdated == null || nestedProjectsPermissionsUpdated == null)
        {
            return false;
        }

        // A nested-permissions change only counts when locking is being turned on; for example,
        // controlled true to true with nested false to true returns true, while controlled false
        // with any nested value returns false.
        boolean isNestedProjectsPermissionsUpdated = controlledPermissionsUpdated
                && projectEntity.isNestedProjectsPermissionsIncluded() != nestedProjectsPermissionsUpdated;

        if (isNestedProjectsPermissionsUpdated)
        {
            LOGGER.debug(String.format("Updating the nested project permissions from %b to %b",
                    projectEntity.isNestedProjectsPermissionsIncluded(),
                    nestedProjectsPermissionsUpdated));
        }

        return isNestedProjectsPermissionsUpdated;
    }

    private void setProjectDescriptionImpl(IPendingItemsTracker tracker, IAuthenticatedUser user, com.elverel.domain.content.projects.entity.Project project, String description)
    {
        final int projectId = project.getId();
        // The permission check comes before the description is set, so a denied caller changes
        // nothing.
        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_DESCRIPTION, user, project))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not admin, project leader, nor project owner for project: " + projectId);
        }
        project.setDescription(description);
        m_auditService.auditUpdateProject(user.getUserId(), new Project(project));
        // A description change is always scheduled for reindexing, regardless of locking.
        tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE, projectId);
    }

    @Transactional(rollbackFor = {Exception.class}, propagation = Propagation.REQUIRED)
    private void setProjectNameImpl(IPendingItemsTracker tracker, IAuthenticatedUser user, com.elverel.domain.content.projects.entity.Project project, String name)
    {
        final int projectId = project.getId();
        if (!m_projectActionsPermissionsHelper.canPerformAction(ContentAction.CHANGE_NAME, user, project))
        {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not admin, project leader, nor project owner for project: " + projectId);
        }
        // The permission check comes first, so an unauthorized caller gets a permission error even
        // for a blank name; null, empty and whitespace-only names are all rejected.
        if (StringUtils.isBlank(name))
        {
            throw new BadRequestException(ProjectErrorCode.PROJECT_CANNOT_BE_NULL, "The name provided must not be blank");
        }
        // The name is written through the DAO rather than on the loaded entity.
        m_projectDao.setName(user.getSiteId(), projectId, name);
        m_auditService.auditUpdateProject(user.getUserId(), new Project(project));

        // With the locking feature on, a rename is reindexed only when this project or an ancestor
        // locks permissions; with it off, it is always reindexed.
        boolean isTracked = isLockingSPFeatureEnabled() ? project.isOrHasAncestorLockingPermissions() : true;
        if(isTracked)
        {
            tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IPendingSearchUpdate.IndexOperation.UPDATE, projectId);
        }
    }

}
