package com.elverel.domain.content.projects;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.ContainerType;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IPermissionTemplate.TemplateType;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentNode;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.content.projects.dao.IProjectContentDao;
import com.elverel.domain.content.projects.dao.IProjectDao;
import com.elverel.domain.content.projects.entity.Project;
import com.elverel.domain.content.projects.exceptions.ProjectNameLengthExceededException;
import com.elverel.domain.content.projects.exceptions.errorcodes.ProjectErrorCode;
import com.elverel.domain.content.projects.search.IProjectSearchService;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.search.IPendingSearchUpdate.IndexOperation;
import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.UnicodeUtils;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean for project renaming, permission and template changes, destination-project listing
 * and project counts. Project reads for listings and counts go through the search service.
 */
@Component( "VizPortalProjectService" )
public class ProjectService implements IProjectService, IContentPermissionProvider, IContentProvider  {

    private static final Logger LOGGER                = LoggerFactory.getLogger( ProjectService.class );

    private static final int    PROJECT_NAME_MAX_SIZE = 255;

    private final IProjectDao m_projectDao;
    private final IAuthorizationService m_authorizationService;
    private final IProjectContentDao m_projectContentDao;
    private final IFeatureActivationService m_featureActivationService;
    private final IContentProvider m_databaseContentProvider;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;

    @Autowired
    @Qualifier( "ProjectSearchServiceFacade" )
    private IProjectSearchService m_projectSearchService;

    @Autowired
    private IPendingItemsTracker m_pendingItemsTracker;


    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void setProjectName( IAuthenticatedUser user, int projectId, String name ) {
        // Runs before any lookup, so a blank or overlong name fails before the permission check.
        checkNameLength( name );

        Project project = m_projectDao.findBySiteIdAndId( user.getSiteId(), projectId );
        if ( !m_authorizationService.userCanUpdateContent( user, AuthorizableType.PROJECT, project ) ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " doesn't have 'editContainers' permission for default project." );
        }

        // The permission check uses the site-scoped lookup. The entity that is changed and saved
        // is loaded by id alone.
        Project projectToUpdate = m_projectDao.loadById( projectId );
        projectToUpdate.setName( name );
        m_projectContentDao.save( projectToUpdate );
    }

    private void checkNameLength( String name ) {
        // Null, empty and whitespace-only names are all rejected with PROJECT_NAME_EMPTY.
        if ( StringUtils.isBlank( name ) ) {
            throw new InvalidParameterException( ProjectErrorCode.PROJECT_NAME_EMPTY, "name cannot be empty" );
        }
        // The 255 limit is checked against UnicodeUtils.getUnicodeCharacterCount, not
        // String.length().
        if ( UnicodeUtils.getUnicodeCharacterCount( name ) > PROJECT_NAME_MAX_SIZE ) {
            throw new ProjectNameLengthExceededException( ProjectErrorCode.PROJECT_NAME_TOO_LONG,
                                    "name cannot have more than " + PROJECT_NAME_MAX_SIZE + " characters", PROJECT_NAME_MAX_SIZE );
        }
    }

    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void setProjectDescription(IAuthenticatedUser user, int projectId, String description) {
        Project project = m_projectDao.findBySiteIdAndId( user.getSiteId(), projectId );
        if ( !m_authorizationService.userCanUpdateContent( user, AuthorizableType.PROJECT, project ) ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " doesn't have 'editContainers' permission for default project." );
        }

        Project projectToUpdate = m_projectDao.loadById( projectId );
        // The description gets no length or blank check and is stored as given.
        projectToUpdate.setDescription( description );
        m_projectContentDao.save( projectToUpdate );
    }

    /**
     * Applies the given permission and permission template changes to each project, keyed by project id.
     */
    @Override
    @Transactional( rollbackFor = Exception.class, propagation = Propagation.REQUIRED )
    public void setPermissionsAndTemplates(IAuthenticatedUser user, Map<Integer, ProjectPermissionsChanges> changes) {
        // All projects are changed in one transaction. An exception for any project rolls back the
        // changes already made to the earlier ones.
        changes.forEach((projectId, projectChanges) -> {
            setPermissionsAndTemplates(m_pendingItemsTracker, user, projectId, projectChanges);
        });
    }

    private void setPermissionsAndTemplates(IPendingItemsTracker tracker, IAuthenticatedUser user, int projectId,
        ProjectPermissionsChanges changes) {
        Project projectEntity = m_projectDao.findBySiteIdAndId( user.getSiteId(), projectId );
        checkForProjectErrors(projectEntity, user, projectId);

        // Each block runs only when its part of the change names something as specified or
        // unspecified. A part with neither leaves those permissions or that template as it is.
        if (changes.getPermissions().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionsForContent(user, AuthorizableType.PROJECT, projectId,
                changes.getPermissions().getSpecified(), changes.getPermissions().getUnspecified());
        }

        if (changes.getDatasourceTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Datasource,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getDatasourceTemplate().getSpecified(), changes.getDatasourceTemplate().getUnspecified());
        }
        if (changes.getWorkbookTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Workbook,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getWorkbookTemplate().getSpecified(), changes.getWorkbookTemplate().getUnspecified());
        }
        if (changes.getFlowTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Flow,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getFlowTemplate().getSpecified(), changes.getFlowTemplate().getUnspecified());
        }
        if (changes.getMetricTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Metric,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getMetricTemplate().getSpecified(), changes.getMetricTemplate().getUnspecified());
        }
        if (changes.getDataRoleTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.DataRole,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getDataRoleTemplate().getSpecified(), changes.getDataRoleTemplate().getUnspecified());
        }
        if (changes.getLensTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.Lens,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getLensTemplate().getSpecified(), changes.getLensTemplate().getUnspecified());
        }
        if (changes.getDatabaseTemplate().isAnythingSpecifiedOrUnspecified()) {
            // For the databases template, when the databases-in-projects feature is on and the
            // project is locked, the same template is also applied as a Table template to every
            // database in the project. The database ids are looked up and written with the
            // service-process user, not the caller.
            if(m_databaseServiceFeatures.isDatabasesInProjectsFeatureEnabled(user) && projectEntity.isControlledPermissionsEnabled()){
                IAuthenticatedUser spUser = m_authorizationService.getAuthenticatedServiceProcessUser(user);
                List<Integer> dbContentIds = m_databaseContentProvider.getContentIdsForProjects(spUser, Collections.singletonList(projectId), user.getSiteId(), -1, Integer.MAX_VALUE);
                m_authorizationService.setPermissionTemplates(spUser, TemplateType.Table,
                    dbContentIds, ContainerType.Database,
                    changes.getDatabaseTemplate().getSpecified(), changes.getDatabaseTemplate().getUnspecified());
            }
            // The project-level Database template is set whether or not the Table templates above
            // were written.
            m_authorizationService.setPermissionTemplates(user, TemplateType.Database,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getDatabaseTemplate().getSpecified(), changes.getDatabaseTemplate().getUnspecified());
        }
        if (changes.getPublishedConnectionTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.PConn,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getPublishedConnectionTemplate().getSpecified(), changes.getPublishedConnectionTemplate().getUnspecified());
        }
        if (changes.getPredictiveModelTemplate().isAnythingSpecifiedOrUnspecified()) {
            m_authorizationService.setPermissionTemplates(user, TemplateType.PredictiveModel,
                Collections.singletonList(projectId), ContainerType.Project,
                changes.getPredictiveModelTemplate().getSpecified(), changes.getPredictiveModelTemplate().getUnspecified());
        }

        // Reindexing runs only after every permission and template write for this project has been
        // made.
        reIndexProjectForPemissionChanges(tracker, projectEntity, user, changes, projectId);
    }

    private void checkForProjectErrors(Project projectEntity, IAuthenticatedUser user, int projectId) {
        if ( projectEntity == null ) {
            throw new NotFoundException( CommonErrorCode.PROJECT_NOT_FOUND,
                    String.format( "Project with id %d could not be found.", projectId ) );
        }

        if ( !m_authorizationService.userIsProjectLeaderOfProjects( user, Collections.singletonList( projectId ) ) ) {
            throw new PermissionDeniedException( CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " does not have 'leader' permissions for project ID " + projectId );
        }

        // Runs only after the null check and the leader check. With the locking feature off, a
        // project that has controlled permissions and a parent project cannot be changed directly.
        // The parent lookup uses the site's service-process user, so it does not depend on what
        // the caller can see.
        if ( !isLockingSPFeatureEnabled() && projectEntity.isControlledPermissionsEnabled() &&
                 getParentProjectForContentItem( m_authorizationService.getAuthenticatedServiceProcessUser( user.getSiteId() ),
                                                 new com.elverel.domain.content.projects.Project( projectEntity ) ) != null ) {
            throw new ForbiddenOperationException( CommonErrorCode.LOCKED_CHILD_PROJECT_CANNOT_BE_CHANGED,
                                                   "locked child projects cannot be explicitly modified (id: " + projectEntity.getId() + ")" );
        }
    }

    private void reIndexProjectForPemissionChanges(IPendingItemsTracker tracker, Project projectEntity, IAuthenticatedUser user,
        ProjectPermissionsChanges changes, int projectId) {

        // The "RefactorProject" feature chooses which DAO builds the descendant tree. Cloning and
        // leader updates below both work on this tree.
        IContentNode projectTree = m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) ?
                                                                        m_projectContentDao.findDescendantsByIdUsingProjectsContents( projectId ) :
                                                                        m_projectDao.findDescendantsById(projectId);
        // When cloning applies, the project's permissions and templates are pushed to all
        // descendants, and the whole tree is queued for indexing.
        boolean clonePermissions = checkClonePermissions(projectEntity);
        if (clonePermissions) {
            cloneProjectPermissionsAndTemplates(user, projectEntity.getSiteId(), projectId, projectTree.descendants(), true);
            addProjectsToTrackerForIndexing(projectTree);
        }
        else if (changes.hasProjectLeaderChanged()) {
            IAuthenticatedUser su = m_authorizationService.getAuthenticatedServiceProcessUser( user.getSiteId() );
            m_authorizationService.updateInheritedProjectLeaders( su, projectTree, true );

            addProjectsToTrackerForIndexing(projectTree);
        }
        else {
            // If neither cloning nor a leader change applies, only a locked project queues an
            // UPDATE_CHILDREN index run. Otherwise nothing is reindexed.
            if (projectEntity.isControlledPermissionsEnabled()) {
                tracker.scheduleForIndexing(SearchIndexEntityType.PROJECT, IndexOperation.UPDATE_CHILDREN, projectId);
            }
        }
    }

    /**
     * With the locking feature on, cloning follows the nested-projects flag. With it off, it
     * follows the controlled-permissions flag.
     */
    private boolean checkClonePermissions(Project projectEntity) {
        return isLockingSPFeatureEnabled() ? projectEntity.isNestedProjectsPermissionsIncluded() :
                                                        projectEntity.isControlledPermissionsEnabled();
    }

    @Override
    public Map<Integer, Integer> getProjectIdToContentCountMap(IAuthenticatedUser user, ContentType contentType,
                                                               FilterParams filterParams) {
        // Content types not listed here, including PROJECT, throw instead of returning an empty
        // map.
        switch ( contentType ) {
            case WORKBOOK: return m_projectSearchService.getProjectIdToWorkbookCountMap( user, filterParams );
            case DATASOURCE: return m_projectSearchService.getProjectIdToDatasourceCountMap( user, filterParams );
            case FLOW: return m_projectSearchService.getProjectIdToFlowCountMap( user, filterParams );
            case DATAROLE: return m_projectSearchService.getProjectIdToDataRoleCountMap( user, filterParams );
            case LENS: return m_projectSearchService.getProjectIdToLensCountMap( user, filterParams );
            case METRIC: return m_projectSearchService.getProjectIdToMetricCountMap( user, filterParams );
            case VIEW: return m_projectSearchService.getProjectIdToViewCountMap( user, filterParams );
            case DATACONNECTION: return m_projectSearchService.getProjectIdToDataConnectionCountMap( user, filterParams );
            case DATABASE: return m_projectSearchService.getProjectIdToDatabaseCountMap( user, filterParams );
            case TABLE: return m_projectSearchService.getProjectIdToTableCountMap( user, filterParams );
            default:
                throw new RuntimeException("Operation not supported for contentType: " + contentType);
        }
    }

    @Override
    public PageOfItems<IProjectName> getProjectNames(IAuthenticatedUser user,
                                                     FilterParams filterParams,
                                                     List<SortOrderClause> sortOrderClauses,
                                                     PagingParams pagingParams) {
        return m_projectSearchService.getProjectsNames(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public PageOfItems<IDestinationProject> getDestinationProjects( IAuthenticatedUser user, ContentType contentType, List<Integer> sourceIds,
        FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams)
    {
        PageOfItems<IProject> projects = m_projectSearchService.getProjects(user, filterParams, sortOrderClauses, pagingParams);
        // An empty page returns at once, keeping the total count and the more-items flag, so no
        // lookups run with an empty id list.
        if(projects.itemsInPage.size() == 0) {
            return new PageOfItems<>(Collections.emptyList(), projects.totalCount, projects.moreItems);
        }

        List<Integer> projectIds = projects.itemsInPage.stream().map(ISearchServiceItem::getId).collect( Collectors.toList());

        Map<Integer, Integer> projectIdToChildCountMap = getProjectsImmediateChildProjectsCounts(user, projectIds);

        // Descendants of the sources matter only when projects themselves are moved. For other
        // content types the set is empty, and no destination is marked structurally invalid.
        Set<Integer> projectsIdsInSubtree = contentType != ContentType.PROJECT ?
        Collections.emptySet() : getDescendantsForAllSourceIds(user, sourceIds);

        IProject defaultProject = null;
        // If the user may not view the default project, no destination is flagged as default; the
        // listing still succeeds.
        try {
            defaultProject = getDefaultProject(user, user.getSiteId());
        } catch(PermissionDeniedException e) {
            LOGGER.debug( "User does not have view permission on default project, so the default project will not be selected by default." );
        }
        Integer defaultProjectId = defaultProject != null ? defaultProject.getId() : null;

        // A project is a valid destination only if the user holds the write capability on it.
        Set<Integer> validDestinationProjects = m_authorizationService.filterResourceIdsByCapsForUser( user, user.getUserId(),
                AuthorizableType.PROJECT, projectIds, Collections.singletonList(Cap.write ));

        List<IDestinationProject> destinationProjects;
        if ( m_featureActivationService.isFeatureActive( "RefactorProject", user.getSiteId() ) ) {
            Map<Integer, IProject> projectIdToParentProject = getContentIdToProjectMap( user, ContentType.PROJECT, projectIds );

            destinationProjects = projects.itemsInPage.stream().map(project ->
                                                                       new DestinationProject(
                                                                           project,
                                                                           projectIdToParentProject.get( project.getId() ) == null ? null : projectIdToParentProject.get( project.getId() ).getId(),
                                                                           projectIdToChildCountMap.get( project.getId() ),
                                                                           getDestinationProjectStatus( project,
                                                                                                        validDestinationProjects,
                                                                                                        projectsIdsInSubtree ),
                                                                           new Integer(project.getId()).equals(defaultProjectId)
                                                                       )).collect( Collectors.toList() );
        }
        else {
            destinationProjects = projects.itemsInPage.stream().map(project ->
                                                                       new DestinationProject(
                                                                           project,
                                                                           getParentProjectIdLegacy(project),
                                                                           projectIdToChildCountMap.get( project.getId() ),
                                                                           getDestinationProjectStatus( project,
                                                                                                        validDestinationProjects,
                                                                                                        projectsIdsInSubtree ),
                                                                           new Integer(project.getId()).equals(defaultProjectId)
                                                                       )).collect( Collectors.toList() );
        }


        return new PageOfItems<>( destinationProjects, projects.totalCount, projects.moreItems );
    }

    private Set<Integer> getDescendantsForAllSourceIds( IAuthenticatedUser user, List<Integer> sourceIds ) {
        // A null or empty source list gives an empty set. Otherwise the result is the union of
        // each source's descendants, with duplicates merged.
        if ( sourceIds == null || sourceIds.isEmpty() ) {
            return Collections.emptySet();
        }

        Set<Integer> descendantIds = new HashSet<>();
        for ( Integer sourceId : sourceIds ) {
            descendantIds.addAll( getProjectDescendants( user, sourceId  ) );
        }

        return descendantIds;
    }

    private IDestinationProject.Status getDestinationProjectStatus( IProject project,
                                                                    Set<Integer> validDestinationProjects,
                                                                    Set<Integer> projectsIdsInSubtree ) {
        boolean hasPermissionToMoveTo = validDestinationProjects.contains( project.getId() );

        boolean isDescendantOfSource = projectsIdsInSubtree.contains( project.getId() );

        // The structural check comes first. A project inside a source's subtree is
        // STRUCTURALLY_INVALID even when the user lacks write permission on it.
        if ( isDescendantOfSource ) {
            return IDestinationProject.Status.STRUCTURALLY_INVALID;
        }
        else if ( ! hasPermissionToMoveTo ) {
            return IDestinationProject.Status.INSUFFICIENT_PERMISSIONS;
        }
        else {
            return IDestinationProject.Status.VALID;
        }
    }


    @Override
    public PageOfItems<FacetResult> getProjectOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams,
            List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {

        return m_projectSearchService.getOwnerNamesWithCounts( user, SearchIndexEntityType.PROJECT, filterParams, sortOrderClauses, pagingParams );
    }

    /**
     * Returns count of all projects. Only system admins may call this.
     * @param user
     * @return number of projects.
     */
    @Override
    public int getAllProjectsCount(IAuthenticatedUser user) {
        if(!user.isSystemAdmin()){
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not a system admin.");
        }
        Long projectCount = m_projectDao.getAllCount();
        // Math.toIntExact throws ArithmeticException if the count exceeds Integer.MAX_VALUE
        // instead of wrapping.
        return Math.toIntExact(projectCount);
    }

    /**
     * Returns count of all projects in a site.
     * @param user
     * @return number of projects in the site.
     */
    @Override
    public int getCountInUsersSite(IAuthenticatedUser user) {
        // Either a system admin or a site admin may call this. The count covers the caller's own
        // site only.
        if(!(user.isSystemAdmin() || user.isSiteAdmin())){
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
                    "User " + user.getUserId() + " is not an admin.");
        }
        Long projectCount = m_projectDao.getCountBySiteId(user.getSiteId());
        return Math.toIntExact(projectCount);
    }

}
