package com.elverel.domain.content;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Service that can be used for getting information about projects
 */
public interface IProjectService {
    /**
     * Convenience class for randomly accessing the basic Content counts for a project.
     */
    public static class ContentsCounts {
        /**
         * Plain public fields with no constructor, so a new instance reads 0 for all three counts.
         * That matches getProjectsContentsCounts, which says a project missing from its map has 0
         * content items. For example, map.getOrDefault(id, new ContentsCounts()) gives
         * workbookCount 0, viewCount 0 and datasourceCount 0 for such a project. Nothing here
         * keeps the counts non-negative or consistent with each other; they hold whatever the
         * service writes.
         */
        public int workbookCount;
        public int viewCount;
        public int datasourceCount;
    }

    /**
     * Add a project with the given name and description to a site
     * @param user The acting user
     * @param name the project name
     * @param description optional project description
     * @param controlledPermissionsEnabled true if project should use controlled permissions.
     * @return the new project details
     */
    public IProject createProject(IPendingItemsTracker pendingItems, IAuthenticatedUser user, String name, String description, boolean controlledPermissionsEnabled);

    /**
     * Assigns the default capabilities to the indicated project
     * @param user The acting user
     * @param projectId identity of project
     */
    public void assignDefaultCapabilities(IAuthenticatedUser user, int projectId);

    /**
     * Create the default project on the given site.
     * @param user The acting user
     * @param siteId the site to create the default project on
     * @param ownerId the owner of the new project
     * @return the new project details
     */
    public IProject createDefaultProject(IPendingItemsTracker pendingItems,
                                         IAuthenticatedUser user,
                                         int siteId,
                                         int ownerId);

    /**
     * Gets the default project or null if one could not be found.
     * @param user The acting user
     * @param siteId the site of the default project
     * @return default project or null
     */
    public IProject getDefaultProject(IAuthenticatedUser user, int siteId);

    /**
     * Gets project details for a given project
     * @param user The acting user
     * @param projectId the project id
     * @return the project on the site; null if no such project exists on this site
     */
    public IProject getProject(IAuthenticatedUser user, int projectId);

    /**
     * Gets details for a project with the given name on this site
     * Project names are unique on a site
     * @param user The acting user
     * @param name the name of the project
     * @return the project with the given name on the site; null if no such project exists on this site
     */
    public IProject getProjectByName(IAuthenticatedUser user, String name);

    /**
     * Gets details for a project with the given SiteId and LUID
     *
     * This is primarily used to synchronize content with remote servers that mirror site content.  The SiteId and the
     * LUID can be thought of as a "Composite Index".
     *
     * @param user
     * @param siteId
     * @param luid
     * @return
     */
    public IProject getProjectBySiteIdAndLuid(IAuthenticatedUser user, final int siteId, final String luid);

    /**
     * Get the projects in the site context for the specified set of filters and limited result set
     * @param user The acting user
     * @param filterParams
     * @param pagingParams
     * @return a page of projects
     */
    PageOfItems<IProject> getProjectsForUserSite(IAuthenticatedUser user,
                                                 FilterParams filterParams,
                                                 List<SortOrderClause> sortOrderClauses,
                                                 PagingParams pagingParams);

    /**
     * Get the project names in the site context for the specified set of filters and limited result set
     * @param user The acting user
     * @param filterParams
     * @param pagingParams
     * @return a page of project names
     */
    PageOfItems<IProjectName> getProjectNames(IAuthenticatedUser user, FilterParams filterParams,
                                              List<SortOrderClause> sortOrderClauses,
                                              PagingParams pagingParams);

    /**
     * Deletes the project specified
     * Will only remove workbooks, datasources, sheets, jobs and associated tags within the project
     * @param user The acting user
     * @param projectId identity of project
     * @param progressCallback callback for reporting progress
     */
    public void deleteProject(IAuthenticatedUser user,int projectId, IProgressUpdateCallback progressCallback);

    /**
     * Deletes the project specified via internal APIs
     * Will only remove workbooks, datasources, sheets, jobs and associated tags within the project
     * @param user The acting user
     * @param projectId identity of project
     * @param progressCallback callback for reporting progress
     */
    public void deleteProjectInternal(IAuthenticatedUser user,int projectId, IProgressUpdateCallback progressCallback);

    /**
     * Fetches objects using the ids, all lookups are assumed to be relative to the acting user's site.
     * @param user The acting user.
     * @param projectIds the ids of the projects
     * @return Never null. The list of projects. There is no guarantee for how the order will be preserved if at all.
     * @throws com.elverel.domain.exceptions.UserNotAuthorizedException if the user does not have the ability to get the projects
     */
    public Collection<IProject> getProjectsForIds(IAuthenticatedUser user, Collection<Integer> projectIds);

    /**
     * Get projects in site.
     *
     * @param user The acting user
     * @param siteId site id
     * @param offset offset into all matching items
     * @param limit max number of items to return
     * @return list of projects for site, offset and limit
     * @throws com.elverel.domain.exceptions.UserNotAuthorizedException if user not authorized to perform
     * action
     */
    List<IProject> getProjects(IAuthenticatedUser user, int siteId, int offset, int limit);

    /**
     * Get a List of project ids that are owned by a set of owners used for indexing.
     * @param user The acting user.
     * @param ownerIds the ids of the owners
     * @param offset offset into all matching items
     * @param limit max number of items to return
     * @return a list of project ids in the site owned by the input owners
     */
    List<Integer> getProjectIdsOwnedByUserIdsForIndexing(IAuthenticatedUser user,
                                                         Collection<Integer> ownerIds,
                                                         int offset,
                                                         int limit);

    /**
     * Bulk-fetches contents counts for the provided project IDs.  This method minimizes the number of round trips
     * on the part of the client.  The return is a map with KEY = projectId, VALUE = ContentCounts for that project. If a projectId
     * is not in the list of projects returned, treat it as having 0 content items.
     * @param user
     * @param projectIds
     * @return
     */
    public Map<Integer, ContentsCounts> getProjectsContentsCounts(IAuthenticatedUser user, List<Integer> projectIds);

    /**
     * Get the number of all projects on any site.
     * @param internalUser an internal user
     */
    public long getAllProjectsCount(IAuthenticatedUser internalUser);

    /**
     * Get the count of projects in the acting user's site.
     * @param user The acting user.
     * @return The count of projects in the acting user's site.
     */
    public int getCountInUsersSite(IAuthenticatedUser user);

    /**
     * Sets new displayed project name for indicated project
     * @param user The acting user
     * @param projectId identity of project
     * @param name new name
     */
    public void setProjectName(IPendingItemsTracker pendingItems,IAuthenticatedUser user,int projectId, String name);

    /**
     * Sets new descriptor for indicated project
     * @param user The acting user
     * @param projectId ID of project
     * @param description new description
     */
    public void setProjectDescription(IPendingItemsTracker pendingItems, IAuthenticatedUser user,int projectId, String description);

    /**
     * Sets new value for controlledPermissionsEnabled for indicated projects
     * @param user The acting user
     * @param projectIds ID of projects
     * @param controlledPermissionsEnabled
     */
    public void setProjectControlledPermissionsEnabled(IPendingItemsTracker pendingItems, IAuthenticatedUser user,List<Integer> projectIds, boolean controlledPermissionsEnabled);

    /**
     * Sets new owner for indicated project
     * @param user The acting user
     * @param projectId identity of project
     * @param newOwnerId new owner for project
     */
    void setProjectOwner(IPendingItemsTracker pendingItems, IAuthenticatedUser user, int projectId, int newOwnerId);

    /**
     * Update the directly settable attributes (the basic descriptors and permissioning status) of a project.
     *
     * <br/>
     * <br/>
     * This is the full update meant to be used only by the server internals.  There are convenience versions for setting the
     * name, description, etc.
     *
     * @param user
     * @param projectId ID of the project
     * @param projectName
     * @param description
     * @param controlledPermissionsEnabled
     * @return
     */
    public IProject updateProject(IPendingItemsTracker pendingItems, IAuthenticatedUser user,int projectId, String projectName, String description, Boolean controlledPermissionsEnabled);

    /**
     * Get map of projects owned by each user
     * @param user The acting user
     * @param filterParams - may be null, implies no filtering
     * @return Never null. A map with owner userid as key and project count for value
     */
    Map<Integer, Integer> getOwnerIdToProjectCountMap(IAuthenticatedUser user, FilterParams filterParams);

    /**
     * Get which actions are allowed for this user on this project (accounting for permissions (because of which a user may or
     * may not be able to perform an action), and site-configured things like friendly names (because of which an action may not
     * exist this site).
     * @param user The acting authenticated user.
     * @param projectId ID of the project.
     * @return the actions with their permissions for a user
     */
    Map<ContentAction, Boolean> getActionPermissions(IAuthenticatedUser user, int projectId);

    /**
     * Does the user own any projects? Used for checking if the user owns any projects before running other queries that
     * do the same thing.
     * @param user The acting authenticated user
     * @param userId The target userId
     * @return does the user own any projects at all
     */
    boolean isUserOwnerOfAnyProject(IAuthenticatedUser user, int userId);

    /**
     * Transfer project ownership to another user
     * @param user The acting user
     * @param projectId Project ID
     * @param newOwnerId ID of the new owner
     */
    void transferProjectOwnership(IPendingItemsTracker pendingItems, IAuthenticatedUser user, int projectId, int newOwnerId);

    /**
     * Return the project names for the given view IDs
     *
     * @param user The acting authenticated user
     * @param viewIds The list of view IDs to return project names of
     * @return list of view IDs and their associated project names
     */
    public Collection<IProjectName> getProjectNamesForViewIds(IAuthenticatedUser user, List<Integer> viewIds);

    /**
     * Return the project names for the given workbook IDs
     *
     * @param user The acting authenticated user
     * @param workbookIds The list of workbook IDs to return project names of
     * @return list of workbook IDs and their associated project names
     */
    public Collection<IProjectName> getProjectNamesForWorkbookIds(IAuthenticatedUser user, List<Integer> workbookIds);


    /**
     * Return hash map of projectId to size for the input project.
     *
     * @param user
     * @param projectId
     * @return
     */
    public Map<Integer, Integer> getProjectSizes(final IAuthenticatedUser user, final int projectId);

    /**
     * Return hash map of projectId to size for the input projects.
     *
     * @param user
     * @param projectIds
     * @return
     */
    public Map<Integer, Integer> getProjectSizes(final IAuthenticatedUser user, final List<Integer> projectIds);

    /**
     * @param user
     * @param projectIds The ids of the projects to test.
     * @return Only the project IDs that exist, in some arbitrary order.
     */
    List<Integer> getExistingProjectIds(IAuthenticatedUser user, Collection<Integer> projectIds);

}
