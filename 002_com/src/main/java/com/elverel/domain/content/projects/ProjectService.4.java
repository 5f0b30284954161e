package com.elverel.domain.content.projects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationFilter;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.service.IDataRoleService;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.entity.Project;
import com.elverel.domain.content.projects.entity.ProjectContentEntity;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.projects.permissions.ProjectActionsPermissionsHelper;
import com.elverel.domain.content.projects.search.IProjectSearchService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("VizPortalProjectService")
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProjectService.class);
    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final IDatasourceService m_datasourceService;
    private final ILockService m_lockService;
    private final IProjectContentDao m_projectContentDao;

    @Autowired
    @Qualifier("ProjectSearchServiceFacade")
    private IProjectSearchService m_projectSearchService;

    @Autowired
    ProjectActionsPermissionsHelper m_projectActionsPermissionsHelper;

    @Autowired
    IFlowService m_flowService;

    @Autowired
    @Lazy
    IFlowDraftService m_flowDraftService;

    @Autowired
    @Lazy
    IDataRoleService m_dataRoleService;

    @Autowired
    @Lazy
    ILensService m_lensService;


    private interface IDeletePage {

        /**
         * Retrieve a 'page' of items and delete them.
         * If more items need be retrieved a page with maxItems items is expected to be returned.
         *
         * @param pagingParams
         * @return The number of items retrieved.
         */
        int retrieveAndDeletePage(IAuthenticatedUser serviceUser, PagingParams pagingParams, int projectId);
    }

    private void deleteProjectDeleteDatasources(IAuthenticatedUser serviceProcessUser, Project project, DeleteProjectProgress deleteProjectProgress) {
        // Each page is fetched for the project and then deleted. Progress grows by the number
        // fetched, and that number is returned so the paging loop can decide whether to continue.
        IDeletePage deletePageDatasources = (systemProcessUser, pagingParams, projectId) -> {

            List<IDatasource> datasources = m_datasourceService.getDatasourcesForProject(serviceProcessUser, projectId, pagingParams.startIndex, pagingParams.maxItems);
            deletePageOfDatasources(systemProcessUser, datasources);
            deleteProjectProgress.incrementDeletedItems(datasources.size());
            return datasources.size();
        };

        deleteObjectsWithPaging(deletePageDatasources, serviceProcessUser, project.getId());
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void deletePageOfFlows(IAuthenticatedUser systemProcessUser, List<IFlow> flows) {
        for (IFlow flow : flows) {
            m_flowService.deleteFlowById(systemProcessUser, flow.getId());
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void deletePageOfFlowDrafts(IAuthenticatedUser systemProcessUser, List<Integer> flowDraftIds) {
        for (int flowDraftId : flowDraftIds) {
            m_flowDraftService.deleteFlowDraftById(systemProcessUser, flowDraftId);
        }
    }

    /**
     * Returns the number of data roles actually deleted, not the number given. A failed delete is
     * logged and skipped, so the rest of the page is still attempted. With no data role service,
     * nothing is deleted and 0 is returned.
     */
    int deletePageOfDataRoles(IAuthenticatedUser systemProcessUser, List<IDataRole> dataRoles) {
        if (m_dataRoleService == null) {
            LOGGER.error("dataRole service cannot be NULL");
            return 0;
        }

        int numberOfDataRolesDeleted = 0;
        for (IDataRole dr : dataRoles) {
            try {
                m_dataRoleService.deleteDataRoleById(systemProcessUser, dr.getId());
                numberOfDataRolesDeleted++;
            } catch (Exception e) {
                LOGGER.error("failed to delete data role by ID " + e.toString());
            }
        }

        return numberOfDataRolesDeleted;
    }

    private void deleteProjectDeleteFlows(IAuthenticatedUser serviceProcessUser, Project project, DeleteProjectProgress deleteProjectProgress) {
        IDeletePage deletePageFlows = (systemProcessUser, pagingParams, projectId) -> {

            List<IFlow> flows = m_flowService.getFlowsForProject(serviceProcessUser, projectId, pagingParams.startIndex, pagingParams.maxItems);
            deletePageOfFlows(systemProcessUser, flows);
            deleteProjectProgress.incrementDeletedItems(flows.size());
            return flows.size();
        };

        deleteObjectsWithPaging(deletePageFlows, serviceProcessUser, project.getId());
    }

    private void deleteProjectDeleteFlowDrafts(IAuthenticatedUser serviceProcessUer, Project project, DeleteProjectProgress deleteProjectProgress) {
        IDeletePage deletePageFlowDrafts = (systemProcessUser, pagingParams, projectId) -> {

            // Only drafts that are not parented are fetched, scoped to this single project.
            List<Integer> flowDraftIds = m_flowDraftService.getUnparentedFlowDraftIdsForProjects(serviceProcessUer, Collections.singleton(projectId), pagingParams.startIndex, pagingParams.maxItems);
            deletePageOfFlowDrafts(systemProcessUser, flowDraftIds);
            deleteProjectProgress.incrementDeletedItems(flowDraftIds.size());
            return flowDraftIds.size();
        };

        deleteObjectsWithPaging(deletePageFlowDrafts, serviceProcessUer, project.getId());
    }

    private void deleteProjectDeleteDataRoles(IAuthenticatedUser serviceProcessUser, Project project, DeleteProjectProgress deleteProjectProgress) {
        IDeletePage deletePageDataRoles = (systemProcessUser, pagingParams, projectId) -> {
            int numberOfDeletedDataRole = 0;

            List<IDataRole> dataRoles = m_dataRoleService.getDataRolesForProject(serviceProcessUser, projectId, pagingParams.startIndex, pagingParams.maxItems);

            // A null list is treated as an empty page. Returning 0 ends paging for data roles.
            if (dataRoles == null) {
                return numberOfDeletedDataRole;
            }

            // Errors are logged and counted as zero deletions. Project deletion therefore
            // continues with the other content types instead of failing here.
            try {
                numberOfDeletedDataRole = deletePageOfDataRoles(systemProcessUser, dataRoles);
            } catch (Exception e) {
                LOGGER.error("deletePageOfDataRoles Exception: " + e.toString());
            }

            deleteProjectProgress.incrementDeletedItems(numberOfDeletedDataRole);
            return numberOfDeletedDataRole;
        };

        deleteObjectsWithPaging(deletePageDataRoles, serviceProcessUser, project.getId());
    }

    /**
     * Lenses are removed in a single call rather than paged. On any exception the progress count
     * gets 0 for lenses.
     */
    private void deleteProjectDeleteLenses(IAuthenticatedUser serviceProcessUser, Project project, DeleteProjectProgress deleteProjectProgress) {

        int numberOfDeletedLens = 0;
        try {
            numberOfDeletedLens = m_lensService.deleteLensesByProjectId(serviceProcessUser, project.getId());
        } catch (Exception e) {
            LOGGER.error("deletePageOfLenses Exception: " + e.toString());
        }

        deleteProjectProgress.incrementDeletedItems(numberOfDeletedLens);
    }

    private void deleteProjectDatabasesAndTables(int projectId, IAuthenticatedUser serviceProcessUser, DeleteProjectProgress deleteProjectProgress) {
        // This callback ignores startIndex and deletes up to maxItems matching rows on every call.
        // The count deleted is what drives the paging loop.
        IDeletePage deleteProjectTables = (systemProcessUser, pagingParams, projId) -> {

            // Only database and table content rows are removed here. The content types are
            // converted to the column values the DAO query expects.
            List<String> columnTypes = convertToPostgresColumn(Arrays.asList(ContentType.DATABASE, ContentType.TABLE));
            int count = m_projectContentDao.deleteProjectContentsByContentTypePagination(projId, columnTypes, serviceProcessUser.getSiteId(), pagingParams.maxItems);

            deleteProjectProgress.incrementDeletedItems(count);
            return count;
        };

        deleteObjectsWithPaging(deleteProjectTables, serviceProcessUser, projectId);
    }

    /**
     * The project's content item rows are deleted before the project row itself.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void deleteProjectDeleteProject(IAuthenticatedUser callingUser, IAuthenticatedUser serviceUser, int id) {
        m_projectDao.deleteProjectContentItems(id);
        m_projectDao.delete(id);
    }

    /**
     * The lock key is per site, so project hierarchy changes on one site wait for each other. This
     * call blocks until the lock is held.
     */
    private void acquireProjectHierarchyLock(int siteId) {
        m_lockService.lockOnStringsWithBlocking(IProjectService.getSiteProjectLockKey(siteId));
    }

    private void deleteObjectsWithPaging(IDeletePage deletePage, IAuthenticatedUser systemProcessUser,
                                         int projectId) {
        // Each pass asks for at most 100 items, starting at index 0. Because startIndex advances
        // by the count returned, page results of 100, 100 and 50 mean three calls at startIndex 0,
        // 100 and 200.
        final PagingParams pagingParams = new PagingParams(0, 100);
        while (true) {
            int size = deletePage.retrieveAndDeletePage(systemProcessUser, pagingParams, projectId);

            // If the number of items deleted is less than the maximum, we are done, otherwise, we need to
            // read more objects.
            if (size < pagingParams.maxItems) {
                break;
            }
            pagingParams.startIndex += size;
        }
    }

    @Override
    public PageOfItems<IProject> getProjectsForUserSite(IAuthenticatedUser user,
                                                        FilterParams filterParams,
                                                        List<SortOrderClause> sortOrderClauses,
                                                        PagingParams pagingParams) {
        return m_projectSearchService.getProjects(user, filterParams, sortOrderClauses, pagingParams);
    }

    /**
     * Produces a map of contents counts keyed by the project id.
     *
     * @param user       - the authenticated user making the request
     * @param projectIds - the list of project ids to include
     * @return a map keyed by project id
     */
    @Override
    public Map<Integer, IProject.ContentsCounts> getProjectsContentsCounts(IAuthenticatedUser user, List<Integer> projectIds) {
        return m_projectSearchService.getProjectsContentsCounts(user, projectIds);
    }

    /**
     * Produces a map of immediate children counts keyed by the project id.
     *
     * @param user       - the authenticated user making the request
     * @param projectIds - list of project ids to include
     * @return a map keyed by project id
     */
    @Override
    public Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser user, List<Integer> projectIds) {
        return m_projectSearchService.getProjectsImmediateChildProjectsCounts(user, projectIds);
    }

    @Override
    public Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser user, List<Integer> projectIds, boolean mustAllowWrite) {

        // Without the write requirement, counting is handed to the search service.
        if (!mustAllowWrite) {
            return getProjectsImmediateChildProjectsCounts(user, projectIds);
        }

        // The write path counts only children the user can both read and write.
        List<Cap> capabilityList = Lists.newArrayList(Cap.read, Cap.write);
        IAuthorizationFilter authorizationFilter = m_authorizationService.getPermissibleContentsFilter(user, AuthorizableType.PROJECT, capabilityList);
        // Parents with no children may be missing from this map, and then they are also missing
        // from the result.
        Map<Integer, List<Integer>> parentIdToChildIdMap = m_projectDao.findChildIdsMappedByParentIds(user.getSiteId(), projectIds);
        Map<Integer, Integer> parentIdToCountMap = Maps.newHashMap();

        for (Integer parentId : parentIdToChildIdMap.keySet()) {
            // The count is cast to int. A single parent's child count is assumed to fit.
            long count = parentIdToChildIdMap.get(parentId).stream().filter(x -> authorizationFilter.isPermissible(x)).count();
            parentIdToCountMap.put(parentId, (int) count);
        }

        return parentIdToCountMap;
    }

    @Override
    public Collection<IProject> getProjectsForIds(IAuthenticatedUser authUser, Collection<Integer> ids) {

        // Basic param checks
        if (ids == null) {
            throw new InvalidParameterException(ProjectErrorCode.PROJECT_NULL_OR_EMPTY_PROJECT_IDS);
        }
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(authUser)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + authUser.getUserId() + " is not a service process user.");
        }

        // Fetch projects and translate to domain objects
        Collection<IProject> domainProjects = new ArrayList<>();
        // An empty id collection returns an empty list without querying the DAO.
        if (!ids.isEmpty()) {
            Collection<Project> entityProjects = m_projectDao.findByIdsAndLoadAssociations(ids);
            for (Project project : entityProjects) {
                domainProjects.add(new com.elverel.domain.content.projects.Project(project));
            }
        }
        return domainProjects;
    }


    @Override
    public List<IProject> getProjects(IAuthenticatedUser user, int siteId, int startId, int maxItems) {

        // Only system admins may list projects across any site given by siteId.
        if (!user.isSystemAdmin()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin.");
        }

        List<IProject> domainProjects = new ArrayList<>();
        List<Project> projects = m_projectDao.findBySitePagedAndLoadAssociations(siteId, startId, maxItems);
        for (Project project : projects) {
            domainProjects.add(new com.elverel.domain.content.projects.Project(project));
        }

        return domainProjects;
    }

    @Override
    public List<IProject> getTopLevelProjects(IAuthenticatedUser user, int siteId, int startId, int maxItems) {

        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        // A null parent project id selects project entries with no parent, which are the top-level
        // projects of the caller's site.
        List<ProjectContentEntity> projectContentEntities =
                m_projectContentDao.getProjectContentsForProjectIdAndContentTypePaged(
                        null, user.getSiteId(), ContentType.PROJECT, startId, maxItems);

        final List<Integer> projectIds = projectContentEntities.stream()
                .map(ProjectContentEntity::getContentId)
                .collect(Collectors.toList());


        List<Project> projectEntities = m_projectDao.findBySiteIdAndIds(siteId, projectIds);
        List<IProject> projects = new ArrayList<>();
        for (Project project : projectEntities) {
            projects.add(new com.elverel.domain.content.projects.Project(project));
        }

        return projects;
    }

    @Override
    public List<Integer> getImmediateChildProjectIds(IAuthenticatedUser user, Integer parentProjectId) {

        if (!user.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "Calling user does not have permissions for this method.");
        }

        List<ProjectContentEntity> projectContentEntities =
                m_projectContentDao.getProjectContentsForProjectIdAndContentType(
                        parentProjectId, user.getSiteId(), ContentType.PROJECT);

        return projectContentEntities.stream()
                .map(ProjectContentEntity::getContentId)
                .collect(Collectors.toList());
    }

    @Override
    public Map<ContentAction, Boolean> getActionPermissions(IAuthenticatedUser user, int projectId) {
        // The lookup is scoped to the caller's site, so an id from another site results in
        // NotFound.
        Project entity = m_projectDao.findBySiteIdAndId(user.getSiteId(), projectId);
        if (entity == null) {
            throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                                        "Project with id " + projectId + " could not be found.");

        }
        return m_projectActionsPermissionsHelper.getActionsMap(user, entity);
    }

    @Override
    public List<Integer> getProjectIdsOwnedByUserIdsForIndexing(IAuthenticatedUser user, Collection<Integer> userIds,
                                                                int startId,
                                                                int maxItems) {

        // Check params
        if (userIds == null) {
            throw new InvalidParameterException(ProjectErrorCode.PROJECT_NULL_OR_EMPTY_USER_IDS);
        }
        if (!m_authorizationService.isAuthenticatedServiceProcessUser(user)) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                                                "User " + user.getUserId() + " is not a service process user.");
        }

        // Fetch project ids and return
        if (!userIds.isEmpty()) {
            return m_projectDao.findIdsOwnedByUserIds(userIds, startId, maxItems);
        } else {
            return new ArrayList<>();
        }
    }
}
