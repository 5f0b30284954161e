package com.elverel.domain.content.projects;

import com.google.common.collect.Multimap;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.ExplicitPermission;
import com.elverel.domain.authorization.IPermissionTemplate;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentNotFoundException;
import com.elverel.domain.content.ContentParams;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IProgressUpdateCallback;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Project operations. Nearly every method takes the acting IAuthenticatedUser first.
 */
public interface IProjectService {
    int SPECIAL_DEFAULT = 1;

    /**
     * Gets all project ids in the hierarchy tree. Gets all the children, grandchildren, etc
     * Passing in a project with id = 0 returns everything.
     *
     * @param authenticatedUser Authenticated User
     * @param parentProjectId The project id at the top of the hierarchy
     * @return A set of all projects in the hierarchy tree
     */
    Set<Integer> getAllProjectsIdsInSubtreeForInternalOperation(IAuthenticatedUser authenticatedUser,
                                                                int parentProjectId, int siteId);

    /**
     * Builds a per-site lock key: site 7 gives "ProjectHierarchyLock:7". A null siteId gives
     * "ProjectHierarchyLock:null" rather than throwing, because string concatenation accepts null.
     * Every party locking the same site must build the key through this method so the strings
     * match.
     */
    static String getSiteProjectLockKey(Integer siteId) {
        return "ProjectHierarchyLock:" + siteId;
    }

    /**
     * parentProjectId is boxed, so null can be passed. The permission flags are primitives and
     * must always be given.
     */
    IProject createProject(IAuthenticatedUser authenticatedUser, String name, String description,
                           boolean isControlledPermissionsEnabled, boolean isNestedProjectsPermissionsIncluded, Integer parentProjectId);

    /**
     * Same as createProject, but the parent is addressed by luid string instead of numeric id.
     */
    IProject createProjectWithParentLuid(IAuthenticatedUser authenticatedUser, String name, String description,
            boolean isControlledPermissionsEnabled, boolean isNestedProjectsPermissionsIncluded, String parentProjectLuid);

    IProject createTopLevelProjectForUser(IAuthenticatedUser authenticatedUser, int siteId);

    void assignDefaultCapabilities(IAuthenticatedUser authenticatedUser, int createdProjectId);

    IProject createDefaultProject(IAuthenticatedUser authenticatedUser, int projectId, int siteId);

    IProject getDefaultProject(IAuthenticatedUser authenticatedUser, int siteId);

    IProject findById(IAuthenticatedUser authenticatedUser, int projectId);

    /**
     * Unlike findById, this also takes a site id alongside the project id.
     */
    IProject findBySiteIdAndId(IAuthenticatedUser authenticatedUser, int siteId, int projectId);

    IProject findBySiteAndSpecialId(IAuthenticatedUser authenticatedUser, int specialProjectId, int siteId);

    IProject getProject(IAuthenticatedUser authenticatedUser, int projectId);

    IProject getProjectForAdmins(IAuthenticatedUser authenticatedUser, int siteId, int viewingUserId);

    IProject getTopLevelProjectByName(IAuthenticatedUser authenticatedUser, String projectName);

    IProject getProjectByNameAndParentId(IAuthenticatedUser authenticatedUser, String projectName, Integer parentId);

    IProject getProjectBySiteIdAndLuid(IAuthenticatedUser authenticatedUser, int siteId, String projectLuid);

    IProject findByUserAndLuid(IAuthenticatedUser authenticatedUser, String luid);

    List<IProject> getProjectsByLuids(IAuthenticatedUser authenticatedUser, List<UUID> projectLuids);

    /**
     * Get map from datasourceId -> project name
     */
    Map<Integer, String> findProjectNamesByDatasourceIds(IAuthenticatedUser authenticatedUser, int siteId, Collection<Integer> datasourceIds);

    PageOfItems<IProject> getProjectsForUserSite(IAuthenticatedUser authenticatedUser, FilterParams filterParams, List<SortOrderClause> sortOrder, PagingParams pagingParams);

    PageOfItems<IProjectName> getProjectNames(IAuthenticatedUser authenticatedUser, FilterParams filterParams, List<SortOrderClause> sortOrder, PagingParams pagingParams);

    PageOfItems<IDestinationProject> getDestinationProjects(IAuthenticatedUser user, ContentType srcContentType, List<Integer> srcContentIds, FilterParams filterParams, List<SortOrderClause> sortOrder, PagingParams pagingParams);

    // Note that if oldCEV external endpoints want to set forceDelete=1, but delete permissions are not inherited from content (auto-inheritance, etc.),
    // then "Delete" work capability has to be added to project permissions template manually, before removing security path.
    void deleteProject(IAuthenticatedUser authenticatedUser, int projectId, IProgressUpdateCallback progressCallback);

    /**
     * Only use in dangerous destructive cases when you know what you're doing.
     * You definitely want to invoke IProjectService.deleteProject generally (or IVizportalApi.deleteProject).
     */
    void deleteProjectInternal(IAuthenticatedUser authenticatedUser, int projectId, IProgressUpdateCallback progressCallback);

    Collection<IProject> getProjectsForIds(IAuthenticatedUser authenticatedUser, Collection<Integer> projectIds);

    Collection<IProjectName> getProjectNamesForDataRoleIds(IAuthenticatedUser authenticatedUser, List<Integer> siteRoleIds);

    Collection<IProjectName> getProjectNamesForLensIds(IAuthenticatedUser authenticatedUser, List<Integer> siteRoleIds);

    /**
     * Pages by plain pageStart and pageSize with no FilterParams or sort order, unlike
     * getProjectsForUserSite.
     */
    List<IProject> getProjects(IAuthenticatedUser authenticatedUser, int siteId, int pageStart, int pageSize);

    List<IProject> getTopLevelProjects(IAuthenticatedUser authenticatedUser, int siteId, int pageStart, int pageSize);

    List<Integer> getImmediateChildProjectIds(IAuthenticatedUser authenticatedUser, Integer parentProjectId);

    /**
     * Paged by pageStart and pageSize, unlike the unbounded name lookups around it.
     */
    List<Integer> getProjectIdsOwnedByUserIdsForIndexing(IAuthenticatedUser authenticatedUser, Collection<Integer> userIds, int pageStart, int pageSize);

    Map<Integer, Integer> getProjectIdToContentCountMap(IAuthenticatedUser authenticatedUser, ContentType contentType, FilterParams filterParams);

    /**
     * Each value is an IProject.ContentsCounts whose public fields a caller can overwrite.
     */
    Map<Integer, IProject.ContentsCounts> getProjectsContentsCounts(IAuthenticatedUser authenticatedUser, List<Integer> projectIds);

    /**
     * Get the count of the immediate projects of the projects in the specified projectIds list.
     * @param authenticatedUser
     * @param projectIds
     * @return
     */
    Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser authenticatedUser, List<Integer> projectIds);

    /**
     * Get the count of the immediate projects of the projects in the specified projectIds list. Under Flowreuse tracking,
     * we want to include flows in intermediate sub projects while counting descendant projects.
     * @param authenticatedUser
     * @param projectIds
     * @param includeFlows
     * @return
     */
    Map<Integer, Integer> getProjectsImmediateChildProjectsCounts(IAuthenticatedUser authenticatedUser, List<Integer> projectIds, boolean includeFlows);

    int getAllProjectsCount(IAuthenticatedUser authenticatedUser);

    int getCountInUsersSite(IAuthenticatedUser authenticatedUser);

    void setProjectName(IAuthenticatedUser authenticatedUser, int projectId, String name);

    void setProjectDescription(IAuthenticatedUser authenticatedUser, int projectId, String description);

    /**
     * Takes a list of project ids plus applyToChildProjects, so one call can change many projects.
     */
    void setProjectControlledPermissionsEnabled(IAuthenticatedUser authenticatedUser, List<Integer> projectIds, boolean controlledPermissionsEnabled, boolean applyToChildProjects);

    void setProjectOwner(IAuthenticatedUser authenticatedUser, int projectId, int newOwnerId);

    /**
     * The permission flags are boxed Booleans here, unlike the primitives in createProject, so
     * null can be passed for them.
     */
    IProject updateProject(IAuthenticatedUser authenticatedUser, int projectId, String name, String description,
                           Boolean isControlledPermissionsEnabled, Boolean isNestedProjectsPermissionsIncluded);

    /**
     * newParentProjectId is boxed, so null can be passed.
     */
    IProject moveProject(IAuthenticatedUser authenticatedUser, final int projectId, Integer newParentProjectId);

    PageOfItems<FacetResult> getProjectOwnerNamesWithCounts(IAuthenticatedUser authenticatedUser, FilterParams filterParams, List<SortOrderClause> sortOrder, PagingParams pagingParams);

    /**
     * Returns action permissions on projects.  Used to determine delete/update/etc permissions for
     * projects.
     */
    Map<ContentAction, Boolean> getActionPermissions(IAuthenticatedUser authenticatedUser, int projectId);

    boolean isUserOwnerOfAnyProject(IAuthenticatedUser authenticatedUser, int ownerId);

    void transferProjectOwnership(IAuthenticatedUser authenticatedUser, int sourceId, int targetId);

    Collection<IProjectName> getProjectNamesForViewIds(IAuthenticatedUser authenticatedUser, List<Integer> viewIds);

    Collection<IProjectName> getProjectNamesForWorkbookIds(IAuthenticatedUser authenticatedUser, List<Integer> workbookIds);

    Collection<IProjectName> getProjectNamesForFlowIds(IAuthenticatedUser authenticatedUser, List<Integer> flowIds);

    Collection<IProjectName> getProjectNamesForMetricIds(IAuthenticatedUser authenticatedUser, List<Integer> metricIds);

    Collection<IProjectName> getProjectNamesForPublishedConnectionIds(IAuthenticatedUser authenticatedUser, List<Integer> publishedConnectionId);

    Map<Integer, Integer> getProjectSizes(IAuthenticatedUser authenticatedUser, int siteId);

    /**
     * Overload of the site-wide form that limits the result to the given project ids. Both map
     * project id to an Integer.
     */
    Map<Integer, Integer> getProjectSizes(IAuthenticatedUser authenticatedUser, final List<Integer> projectIds);

    List<Integer> getProjectContentIds(IAuthenticatedUser authenticatedUser, int projectId, ContentType contentType);

    List<IProjectContent> getProjectContents(IAuthenticatedUser user, final int projectId);

    List<Integer> getExistingProjectIds(IAuthenticatedUser user, final Collection<Integer> projectIds);

    /**
     * Ancestors come back as id-and-name pairs, while descendants come back as bare ids.
     */
    List<IProjectName> getProjectAncestors(final IAuthenticatedUser user, final int projectId);
    List<Integer> getProjectDescendants(final IAuthenticatedUser user, final int projectId);
    /**
     * Returns a boxed Integer, so the result may be null.
     */
    Integer getProjectIdByProjectPath(final IAuthenticatedUser user, final String projectPath);

    /**
     * Both permission arguments are Sets, so equal ExplicitPermission entries appear only once.
     * The two checked exceptions must be handled by callers.
     */
    void setPermissionTemplates(final IAuthenticatedUser authenticatedUser,
                                final IPermissionTemplate.TemplateType targetTemplate,
                                final int projectId,
                                final Set<ExplicitPermission> explicitPermissions,
                                final Set<ExplicitPermission> defaultPermissions
                                )
            throws PermissionDeniedException, ContentNotFoundException;

    /**
     * One ProjectPermissionsChanges per project id, since the Map holds a single entry per key.
     */
    void setPermissionsAndTemplates(final IAuthenticatedUser authUser,
                                    Map<Integer, ProjectPermissionsChanges> projectIdsToChanges);

    Set<Integer> getFavoriteProjectIds(final IAuthenticatedUser authUser);

    void setAdminInsightsFlag(final IAuthenticatedUser authUser, final String projectLuid, final boolean isAdminInsightsProject);

    boolean deleteAdminInsightsProject(final IAuthenticatedUser authUser);

    List<IProject> getAdminInsightsProjects(final IAuthenticatedUser authUser);

    IProject getTopLevelProject(IAuthenticatedUser authenticatedUser, int siteId);

    IProject getControllingPermissionsProject(IAuthenticatedUser authenticatedUser, int projectId);

    IProject getParentProject(IAuthenticatedUser authenticatedUser, ContentType contentType, int contentId);

    List<IProject> getParentProjectsForContentIds(IAuthenticatedUser authenticatedUser, ContentType contentType, Collection<Integer> contentIds);

    /**
     * The Multimap groups content ids under each ContentType, so several types resolve in one
     * call.
     */
    List<IProject> getParentProjectsForContentIdsAndTypes(IAuthenticatedUser authenticatedUser, Multimap<ContentType, Integer> contentIdsByType);

    /**
     * The result nests twice: content type, then content id, then IProject.
     */
    Map<ContentType, Map<Integer, IProject>> getContentTypeIdProjectMap(final IAuthenticatedUser authUser, final Multimap<ContentType, Integer> contentTypeToIds);

    /**
     * Get the parent project for a content item.
     * This does not require an extra DB query if the Project information is already part of the IContentItem.
     */
    IProject getParentProjectForContentItem(IAuthenticatedUser authenticatedUser, IContentItem contentItem);

    /**
     * Gets the information for the first 'limit' elements starting at 'start'.  This also
     * only returns time-based subscription columns and timezone if all of the content passed
     * in is time based.
     *
     * This doesn't filter down to content the user can see.
     * It's basically equivalent to IProjectService.getProjectAttributeForContentByID ("minimal" overload)
     *
     * Used for external user sync operations (mainly those we kick off for subscriptions).
     */
    List<IContentItem> getSupportedContentForInternalOperation(IAuthenticatedUser authenticatedUser, ContentType contentType, List<Integer> idsOrder, int start, int limit);

    /**
     * Maps each content id to its project. getProjectToContentIdsMap below goes the other way.
     */
    Map<Integer, IProject> getContentIdToProjectMap(final IAuthenticatedUser authUser, final ContentType srcContentType, final Collection<Integer> srcContentIds);

    /**
     * Groups content ids under their project. IProject is the map key, so lookups depend on its
     * equals and hashCode.
     */
    Map<IProject, List<Integer>> getProjectToContentIdsMap(IAuthenticatedUser authUser, ContentType srcContentType, Collection<Integer> srcContentIds);

    void addContentToProject(IAuthenticatedUser authenticatedUser, ContentParams contentParams, int projectId);


    /**
     * destinationProjectId is a primitive int, unlike the boxed parent id taken by moveProject.
     */
    void moveContentToNewProject(IAuthenticatedUser authenticatedUser, ContentParams contentParams,
            final int destinationProjectId);
}
