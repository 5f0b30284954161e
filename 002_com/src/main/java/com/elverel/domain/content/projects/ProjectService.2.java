package com.elverel.domain.content.projects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Ints;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.NestedContent;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.metrics.service.IMetricService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.InternalServerErrorException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Service for handling operations related to Projects.
 */
@Component("VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider {
    
    private final IAppConfig                m_app;
    private final IProjectDao m_projectDao;
    private final IAuthorizationService     m_authorizationService;
    private final IDatasourceService        m_datasourceService;
    private final IProjectContentDao        m_projectContentDao;
    private final IFeatureActivationService m_featureActivationService;
    
    private final ISiteSettingsService      m_siteSettingsService;

    @Autowired IFlowService                 m_flowService;
    @Autowired @Lazy IFlowDraftService      m_flowDraftService;
    @Autowired @Lazy IDataRoleService       m_dataRoleService;
    @Autowired @Lazy ILensService           m_lensService;
    @Autowired IWorkbookService             m_workbookService;
    /**
     * Empty when no IMetricService bean is registered. Every get() call depends on the
     * MetricsProxy flag or on the METRIC type being requested.
     */
    @Autowired Optional<IMetricService>     m_metricService;

    /**
     * Copies permissions and templates onto a new project from its parent, or from the site's
     * default project when it is top-level. Inherited project leaders are pushed only for nested
     * projects.
     */
    private void populatePermissionsForNewProject(IAuthenticatedUser user, int newProjectId,
            com.elverel.domain.content.projects.entity.Project parentProject) {

        // a new top-level project copies its permissions from the default project (special id 1)
        int sourceProjectId;
        if (parentProject == null) {
            sourceProjectId = m_projectDao.findBySiteAndSpecialId(user.getSiteId(), 1).getId();
        } else {
            sourceProjectId = parentProject.getId();
        }

        // Reuses the parent entity when there is one, so only the default-project case needs a
        // second lookup.
        com.elverel.domain.content.projects.entity.Project sourceProject = parentProject;
        if (sourceProject == null) {
            sourceProject = m_projectDao.findBySiteIdAndId(user.getSiteId(), sourceProjectId);
        }

        // The tree holds just the source project with the new project nested under it, so cloning
        // and leader updates reach no other project.
        IContentNode partialTree = NestedContent.startNewTree()
                .addTopLevelContent(sourceProject.getId(), sourceProject.getName(), sourceProject.getOwnerId())
                .addNestedContent(sourceProject.getId(), newProjectId)
                .build();

        cloneProjectPermissionsAndTemplates(user, sourceProject.getSiteId(), sourceProjectId,
                partialTree.descendants(), true);

        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(user.getSiteId());
        // A top-level project never gets inherited leaders here, even when the default project's
        // flags would allow it.
        if (projectShouldInheritLeadersAndOwners(sourceProject) && parentProject != null) {
            m_authorizationService.updateInheritedProjectLeaders(serviceUser, partialTree, true);
        }
    }

    /**
     * Which flag decides depends on the locking feature. With locking on, the project inherits
     * unless nested-project permissions are included. With locking off, it inherits unless
     * controlled permissions are enabled.
     */
    private boolean projectShouldInheritLeadersAndOwners(
            com.elverel.domain.content.projects.entity.Project project) {
        return isLockingSPFeatureEnabled()
                ? !project.isNestedProjectsPermissionsIncluded()
                : !project.isControlledPermissionsEnabled();
    }

    /**
     * Builds one ExplicitPermission per template entry. An empty template gives an empty set.
     */
    private Set<ExplicitPermission> generateExplicitPermissions(List<IPermissionTemplate> template) {
        Set<ExplicitPermission> explicitPermissions = Sets.newHashSet();
        for (IPermissionTemplate permission : template) {
            explicitPermissions.add(new ExplicitPermission(permission.getGranteeId(), permission.getGranteeType(),
                    permission.getCapability(), permission.getPermission()));
        }
        return explicitPermissions;
    }

    /**
     * A missing default project is treated as a server error, not as not-found. System and site
     * admins skip the read check.
     */
    @Override
    public IProject getDefaultProject(IAuthenticatedUser user, int siteId) {

        // the default project has special id 1
        com.elverel.domain.content.projects.entity.Project entity =
                m_projectDao.findBySiteAndSpecialId(siteId, 1);

        if (entity == null) {
            throw new InternalServerErrorException("Default Project for site " + siteId + " could not be found.");
        }

        if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
            final boolean hasReadCap =
                    m_authorizationService.userHasCapabilityForContents(
                            user.getUserId(), AuthorizableType.PROJECT,
                            Ints.asList(entity.getId()), Cap.read);
            if (!hasReadCap) {
                String errMessage =
                    "User " + user.getUserId() + " does not have 'view' permissions for default project " + entity.getId();
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
            }
        }

        return new Project(entity);
    }

    /**
     * Restricted to service process users. A missing id returns null instead of throwing.
     */
    @Override
    public IProject findById(IAuthenticatedUser user, int projectId) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        com.elverel.domain.content.projects.entity.Project entity =
                (com.elverel.domain.content.projects.entity.Project) m_projectDao.findById(projectId);
        return entity == null ? null : new Project(entity);
    }

    /**
     * The read capability is checked before the site match, and a site mismatch is reported as not
     * found. A missing project returns null instead of throwing.
     */
    @Override
    public IProject findBySiteIdAndId(IAuthenticatedUser user, int siteId, int projectId) {
        boolean hasReadCap =
            user.isServiceProcessUser() ||
            m_authorizationService.userHasCapabilityForContents(
                    user.getUserId(), AuthorizableType.PROJECT,
                    Ints.asList(projectId), Cap.read);
        if (!hasReadCap) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        if (user.getSiteId() != siteId) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND);
        }
        com.elverel.domain.content.projects.entity.Project entity =
                m_projectDao.findBySiteIdAndId(siteId, projectId);
        return entity == null ? null : new Project(entity);
    }

    /**
     * For non-service users, UUID.fromString throws IllegalArgumentException on a malformed luid
     * before any lookup. Service process users skip the parse and reach the DAO with the raw
     * string. The lookup is always scoped to the caller's own site.
     */
    @Override
    public IProject findByUserAndLuid(IAuthenticatedUser user, String luid) {
        boolean hasReadCap =
            user.isServiceProcessUser() ||
            m_authorizationService.userHasCapabilityForContentByLuid(
                    user, AuthorizableType.PROJECT, UUID.fromString(luid), Cap.read);
        if (!hasReadCap) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        com.elverel.domain.content.projects.entity.Project entity =
                (com.elverel.domain.content.projects.entity.Project) m_projectDao.findByLuid(user.getSiteId(), luid);
        return entity == null ? null : new Project(entity);
    }

    /**
     * Restricted to service process users. Returns null when the site has no project with that
     * special id.
     */
    @Override
    public IProject findBySiteAndSpecialId(IAuthenticatedUser user, int siteId, int specialId) {
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        com.elverel.domain.content.projects.entity.Project entity =
                m_projectDao.findBySiteAndSpecialId(siteId, specialId);
        return entity == null ? null : new Project(entity);
    }

    @Override
    @Instrumented("service.project.getProject")
    public IProject getProject(IAuthenticatedUser user, int id) {
        // Always resolves within the caller's own site.
        return getProject(user, user.getSiteId(), id);
    }

    /**
     * A server admin may read any site. A site admin may read only the site they are signed into.
     * Both still face the read check in getProject unless they are service process users.
     */
    @Override
    public IProject getProjectForAdmins(IAuthenticatedUser user, int siteId, int projectId) {

        final boolean isServerAdmin = user.isSystemAdmin();
        final boolean isCurrentSiteAdmin = user.isSiteAdmin() && user.getSiteId() == siteId;

        if (!isServerAdmin && !isCurrentSiteAdmin) {
            String errMessage = "User " + user.getUserId() + " is not an admin for site " + siteId;
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
        }

        return getProject(user, siteId, projectId);
    }

    /**
     * Existence is checked before permission, so a missing id yields NotFoundException even for
     * users who could not see it. Service process users skip the read check.
     */
    private IProject getProject(IAuthenticatedUser user, int siteId, int projectId) {

        // get project
        com.elverel.domain.content.projects.entity.Project project =
            m_projectDao.findBySiteIdAndIdAndLoadAssociations(siteId, projectId);

        if (project == null) {
            String errMessage = "Project with id " + projectId + " could not be found.";
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, errMessage);
        }

        if (!user.isServiceProcessUser()) {
            final boolean hasReadCapOnProject =
                        m_authorizationService.userHasCapabilityForContents(
                                user.getUserId(), AuthorizableType.PROJECT,
                                Ints.asList(projectId), Cap.read);

            // Owning any content in the project is enough to see the project, even without the
            // read capability.
            final boolean ownsResourceInProject = m_authorizationService.doesUserOwnContentInProject(user, projectId);

            // owning content in the project is enough to see it, even without the view cap
            if (!hasReadCapOnProject && !ownsResourceInProject) {
                String errMessage =
                    "User " + user.getUserId() + " does not have 'view' permissions for project " + projectId;
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
            }
        }

        return new Project(project);
    }

    @Override
    public IProject getTopLevelProjectByName(
        IAuthenticatedUser user,
        String projectName
    ) {
        return getProjectByNameAndParentId(user, projectName, null);
    }

    @Override
    public IProject getProjectByNameAndParentId(
            IAuthenticatedUser user,
            String projectName,
            Integer parentProjectId
    ) {

        // NOTE: null parentProjectId means that the project should be a top-level
        // project. A parent id of 0 is treated the same way.
        if (parentProjectId != null && parentProjectId == 0) {
            parentProjectId = null;
        }

        // A null name is reported as not found rather than as an invalid parameter.
        if (projectName == null) {
            String errMessage = "Project name must be specified.";
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, errMessage);
        }

        // get project
        com.elverel.domain.content.projects.entity.Project entity =
                m_projectDao.findBySiteIdAndParentIdAndName(user.getSiteId(), parentProjectId, projectName);

        if (entity == null) {
            String errMessage = "Project with name " + projectName + " could not be found.";
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND, errMessage);
        }

        if (!user.isServiceProcessUser() &&
                !m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT,
                entity.getId(), Cap.read)) {
            String errMessage = "User " + user.getUserId() + " does not have 'view' permissions for project " + projectName;
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
        }

        return new Project(entity);
    }

    @Override
    public IProject getProjectBySiteIdAndLuid(IAuthenticatedUser user, int siteId, String projectLuid) {

        // Uses the given siteId, not the caller's, and reports absence before checking permission.
        com.elverel.domain.content.projects.entity.Project entity = m_projectDao.findBySiteIdAndLuid(siteId, projectLuid);

        if (entity == null) {
            throw new ContentNotFoundException(com.elverel.domain.content.projects.entity.Project.class, projectLuid);
        }

        // if user is a service process user, then user can see any project in the site
        if (!user.isServiceProcessUser() &&
            !m_authorizationService.userHasCapabilityForContent(user.getUserId(), AuthorizableType.PROJECT,
                entity.getId(), Cap.read)) {
            String errMessage = "User " + user.getUserId() + " does not have 'view' permissions for project " + projectLuid;
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, errMessage);
        }

        return new Project(entity);
    }

    /**
     * All-or-nothing: if any one luid is unreadable, the whole call fails. It fails with
     * UserCannotSeeException carrying PROJECT_NOT_FOUND, so callers cannot tell "hidden" from
     * "absent". Null or empty input is rejected up front.
     */
    @Override
    public List<IProject> getProjectsByLuids(IAuthenticatedUser user, List<UUID> luids) {
        if (luids == null || luids.isEmpty()){
            throw new InvalidParameterException(CommonErrorCode.NULL_OR_EMPTY_CONTENT_LUIDS, "project luids cannot be empty");
        }

        // Ensure that the user is only granted the opportunity to see the list of projects if
        // they also have permission to see all of them
        boolean hasReadCapOnAllProjects =
            user.isServiceProcessUser() ||
            m_authorizationService.userHasCapabilityForContentsByLuid(
                    user,
                    AuthorizableType.PROJECT,
                    luids,
                    Cap.read);
        if (!hasReadCapOnAllProjects) {
            String errMessage = String.format("User [%s] does not have permission to see project with luids [%s].",
                user.getUserId(), luids);
            throw new UserCannotSeeException(CommonErrorCode.PROJECT_NOT_FOUND, errMessage);
        }

        // The result is built only from what the DAO returns for the caller's site.
        return m_projectDao.findByLuids(user.getSiteId(), luids)
                           .stream()
                           .map(p -> new Project(p))
                           .collect(Collectors.toList());
    }

    @Override
    public Map<Integer, String> findProjectNamesByDatasourceIds(
            IAuthenticatedUser user,
            int siteId,
            Collection<Integer> datasourceIds
    ) {
        // Restricted to service process users. The mapping comes straight from the DAO.
        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
        return m_projectDao.findProjectNamesByDatasourceIds(siteId, datasourceIds);
    }

    /**
     * Retrieve project sizes for every project in the site.
     * Including top level and embedded ones.
     *
     * @param user domain object that represents an authenticated user
     * @param siteId ID of the site owning the projects
     *
     * @return Map of project id to size
     */
    public Map<Integer, Integer> getProjectSizes(IAuthenticatedUser user, int siteId) {
        List<Integer> projectIds = m_projectDao.findIdsBySiteId(siteId);
        return getProjectSizes(user, projectIds);
    }

    /**
     * Retrieve project sizes for the projects
     */
    public Map<Integer, Integer> getProjectSizes(
            IAuthenticatedUser user,
            List<Integer> projectIds
    ) {
        // Only system admins pass; site admins are rejected too.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(
                    CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system admin can call this method.");
        }

        Map<Integer, Integer> projectSizes = Maps.newHashMap();
        // Read once for the whole batch, and from the caller's site rather than from the projects'
        // site.
        boolean isEditingFlowsEnabled = m_siteSettingsService.isEditingFlowsEnabled(user, user.getSiteId());
        for (int projectId : projectIds) {
            projectSizes.put(projectId, getProjectSize(user, projectId, isEditingFlowsEnabled));
        }
        return projectSizes;
    }

    /**
     * Counts items across the project's descendant list. With RefactorProject active, one
     * content-table count replaces the per-type sums. Flow drafts are added on both paths. Example
     * on the per-type path: 3 descendant projects, 5 workbooks, 2 datasources, nothing else, flows
     * and metrics off gives 3 + 5 + 2 = 10.
     */
    private int getProjectSize(IAuthenticatedUser user, int projectId, boolean isEditingFlowsEnabled) {

        int totalItems = 0;

        List<Integer> projectDescendants = getProjectDescendants(user, projectId);

        if (m_featureActivationService.isFeatureActive("RefactorProject", user.getSiteId())) {

            // 1. get all content in the project
            totalItems += m_projectContentDao.getCountByProjects(projectDescendants, user.getSiteId());

        } else {

            // 1. numProjects
            totalItems += projectDescendants.size();

            // 2. numWorkbooks
            totalItems += m_workbookService.getWorkbooksInProjectsCount(user, projectDescendants);

            // 3. numDatasources
            totalItems += m_datasourceService.getDatasourcesInProjectsCount(user, projectDescendants);

            // 4. numDataRoles
            totalItems += m_dataRoleService.getDataRolesCountInProjects(user, projectDescendants);

            // 5. numLenses
            totalItems += m_lensService.getLensesCountInProjects(user, projectDescendants);

            // 6. numFlows
            if (m_app.getBool("features.MaestroServerV1")) {
                totalItems += m_flowService.getFlowsInProjectsCount(user, projectDescendants);
            }

            // 7. numMetrics
            if (FeatureFlags.isFeatureFlagSet(m_app, "MetricsProxy")) {
                // Optional.get throws NoSuchElementException when no IMetricService bean exists,
                // so the MetricsProxy flag must only be set where a metric service is deployed.
                totalItems += m_metricService.get().getMetricsCountInProject(user, projectDescendants);
            }
        }

        if (isEditingFlowsEnabled) {
            // 8. numFlowDrafts
            totalItems += m_flowDraftService.getFlowDraftsCountForProjects(user, projectDescendants);
        }

        return totalItems;
    }

    @Override
    public List<Integer> getProjectContentIds(IAuthenticatedUser serviceProcessUser,
            int projectId, ContentType type) {

        int siteId = serviceProcessUser.getSiteId();

        // On the RefactorProject path, denied external content yields an empty list instead of an
        // error.
        if (m_featureActivationService.isFeatureActive("RefactorProject", siteId)) {

            // if external content is denied, return empty list
            if (isExternalContentDenied(type, serviceProcessUser)) {
                return Collections.emptyList();
            }

            return m_projectContentDao.getProjectContentsForProjectIdAndContentType(
                    projectId, siteId, type).stream().map(ProjectContentEntity::getContentId).collect(Collectors.toList());
        }

        switch (type) {
            case WORKBOOK:
                return m_workbookService.getWorkbookIdsForInternalOperation(
                        serviceProcessUser, Collections.singletonList(projectId), -1, Integer.MAX_VALUE);
            case DATASOURCE:
                return m_datasourceService.getDatasourceIdsForInternalOperation(
                        serviceProcessUser, Collections.singletonList(projectId),  -1, Integer.MAX_VALUE);
            case FLOW:
                return m_flowService.getFlowIdsForInternalOperation(
                        serviceProcessUser, Collections.singletonList(projectId), -1, Integer.MAX_VALUE);
            case DATAROLE:
                return m_dataRoleService.getDataRolesForProject(
                        serviceProcessUser, projectId, -1, Integer.MAX_VALUE)
                        .stream()
                        .map(ISearchServiceItem::getId)
                        .collect(Collectors.toList());
            case LENS:
                return m_lensService.getLensesForProjectForInternalOperation(
                        serviceProcessUser, projectId, -1, Integer.MAX_VALUE)
                        .stream()
                        .map(ISearchServiceItem::getId)
                        .collect(Collectors.toList());
            case METRIC:
                // Same Optional.get as in getProjectSize: a METRIC request fails with
                // NoSuchElementException when no IMetricService bean is present.
                return m_metricService.get().getMetricIdsForInternalOperation(
                        serviceProcessUser, Collections.singletonList(projectId), -1, Integer.MAX_VALUE);
            // Any content type without a case above yields an empty list rather than an exception.
            default:
                return Collections.emptyList();
        }
    }

    @Override
    @Instrumented("service.project.getProjectContent")
    public List<IProjectContent> getProjectContents(IAuthenticatedUser authUser, int projectId) {
        // Only service process users may list raw project contents.
        if (!authUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Only a service process user can call this method");
        }
        List<ProjectContentEntity> entities = m_projectContentDao
                .getProjectContentsForProjectId(projectId, authUser.getSiteId());

        return entities.stream().map(ProjectContent::new).collect(Collectors.toList());
    }
}
