package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Every lookup and mutation here takes the acting IAuthenticatedUser, and the documented results
 * are filtered by that user's permissions. Single lookups return null, batch lookups leave entries
 * out, and maps have no key when the user cannot see the connection or it does not exist. These
 * cases are not exceptions, so callers must handle null and missing ids. Most operations come in a
 * UUID luid form, and some come in an int id form. Both forms name the same connection, so
 * convertPublishedConnectionIdsToLuids can be used to move between them for the visible subset
 * only. findByIds and updateModifiedPublishedConnection take no user argument, so no user-based
 * filtering is expressed in their signatures. SEARCH_CLIENT_CONTENT_TYPE is declared in an
 * interface, so it is implicitly public, static and final.
 */
public interface IPublishedConnectionService {
    /**
     * Retrieves an IPublishedConnection given a luid.
     * @param user The user attempting to retrieve the IPublishedConnection.
     * @param luid The luid of the IPublishedConnection to retrieve.
     * @return The published connection object if the user has permissions, null otherwise.
     */
    IPublishedConnection getPublishedConnectionByLuid(IAuthenticatedUser user, UUID luid);

    /**
     * Retrieves an IPublishedConnectionAndTables given the luid of the published connection
     * @param user The user attempting to retrieve the IPublishedConnectionAndTables
     * @param luid the luid of the published connection to retrieve.
     * @return The published connection and tables object if the user has permissions,
     * a null published connection or an empty collection of tables is returned otherwise.
    */
    IPublishedConnectionAndTables getPublishedConnectionWithTables(IAuthenticatedUser user, UUID luid);

    /**
     * Retrieves an IPublishedConnection given an id.
     * @param user The user attempting to retrieve the IPublishedConnection.
     * @param id The id of the IPublishedConnection to retrieve.
     * @return The published connection object if the user has permissions and the published connection exist, null otherwise.
     */
    IPublishedConnection getPublishedConnectionById(IAuthenticatedUser user, int id);

    /**
     * Retrieve the IPublishedConnections with the provided ids.
     * @param user the user attempting to retrieve the IPublishedConnections
     * @param ids the ids of the IPublishedConnections
     * @return A list of all IPublishedConnections with the provided ids. Only ids for PublishedConnections
     * which exist and which the provided user has access to have an
     * IPublishedConnection in the returned list
    */
    List<IPublishedConnection> getPublishedConnectionByIds(IAuthenticatedUser user,
            Collection<Integer> ids);

    /**
     * Retrieve the IPublishedConnections and IPublishedConnectionTables with the provided ids.
     * @param user the user attempting to retrieve the IPublishedConnectionAndTables
     * @param ids the ids of the IPublishedConnections
     * @return A list of all IPublishedConnections with the provided ids. Only ids for PublishedConnections
     * which exist and which the provided user has access to have an
     * list entry in the returned list
    */
    List<IPublishedConnectionAndTables> getPublishedConnectionWithTablesByIds(IAuthenticatedUser user, Collection<Integer> ids);

    /**
     * Convert a collection of Published Connection Ids into a mapping of Id to LUID.
     * Ids that don't correspond to a published connection which the user can see won't 
     * have an entry in the map.
     *
     * @param user
     * @param ids
     * @return The mapping from Id to LUID
     */
    Map<Integer, UUID> convertPublishedConnectionIdsToLuids(IAuthenticatedUser user, Collection<Integer> ids);

    /**
     * Searches IPublishedConnections in a site.
     * @param user The user attempting the search.
     * @param filterParams A collection of filters to apply to the search, or null if no filters are to be applied.
     * @param sortOrderClauses A collection of SortOrderClauses specifying the ordering of the results a certain way.
     * @param pagingParams The return offset and limits for pagination
     * @return All IPublishedConnections that satisfy the input search.
     */
    List<IPublishedConnection> getAllSearchablePublishedConnections(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    /**
     * Finds and returns all URIs of published connections that satisfy a list of filter parameters.
     * @param user The user attempting to access the published connection
     * @param filterParams The filter parameters being searched
     * @param pagingParams The params to use to limit the results
     * @return All URIs of published connections that satisfy the given filter parameters. An empty
     *         list if no published connections can be found
     */
    List<String> getAllSearchablePublishedConnectionURIs(IAuthenticatedUser user, FilterParams filterParams, PagingParams pagingParams);

    /**
     * Retrieves the number of published connections in a user's context
     * @param user
     */
    int getCountOfSearchablePublishedConnections(IAuthenticatedUser user);

    /**
     * Retrieves the number of published connections by site id in a user's context.
     * @param user
     * @param siteId
     */
    int getCountOfSearchablePublishedConnections(IAuthenticatedUser user, int siteId);

    /**
     * Retrieves the number of published connections with at least one extract by site id in a user's context.
     * @param user
     * @param siteId
     */
    int getCountOfPublishedConnectionsWithExtract(IAuthenticatedUser user, int siteId);

    /**
     * Retrieves all published connections that a user has permission to view by the ids supplied.
     * @param user The user attempting to retrieve the IPublishedConnections
     * @param luids the luids of the IPublishedConnections
     * @return A collection of all IPublishedConnections based on the ids entered that the user has view permission for.
     */
    Collection<IPublishedConnection> getPublishedConnectionsByLuids(IAuthenticatedUser user, Collection<UUID> luids);

    /**
     * Queries the published connection's security policy and planning service
     * for actions available to the input user.
     *
     * @return An map of actions supported by the published connection
     */
     Map<ContentAction, Boolean> getPublishedConnectionActions(IAuthenticatedUser user, UUID luid);

    /**
     * Move published connections to a specified project
     * @param user The user moving the connections
     * @param luid the id of the connection to move
     * @param projectId the id of the new project
     */
    void movePublishedConnection(IAuthenticatedUser user, UUID luid, int projectId);

    /**
     * Delete the published connection with the provided id.
     * @param user The user attempting to delete the published connection
     * @param luid the id of the resource to be deleted.
     * @return boolean False if the resource is already marked as deleted.
     */
    boolean deletePublishedConnection(IAuthenticatedUser user, UUID luid);

    /**
     * Add the selected tags to the published connection
     * @param user The user attempting to add tags to the published connection
     * @param luid The id of the resource to add the tags to
     * @param tags The list of selected tags to add to the resource
     */
    void addPublishedConnectionTags(IAuthenticatedUser user, UUID luid, Set<String> tags);

    /**
     * Remove the selected tags from the published connection
     * @param user The user attempting to delete tags from the published connection
     * @param publishedConnectionId The id of the resource to delete the tags from
     * @param tags The list of selected tags to delete from the resource
     */
    void removePublishedConnectionTags(IAuthenticatedUser user, int publishedConnectionId, Set<String> tags);

    /**
     * Remove the selected tags from the published connection
     * @param user The user attempting to delete tags from the published connection
     * @param luid The id of the resource to delete the tags from
     * @param tags The list of selected tags to delete from the resource
     */
    void removePublishedConnectionTags(IAuthenticatedUser user, UUID luid, Set<String> tags);

    /**
     * Retrieve the tags associated with a published connection
     * @param user The user attempting to retrieve tags from the published connection
     * @param luid The id of the resource to retrieve the tags from
     */
    Set<String> getPublishedConnectionTags(IAuthenticatedUser user, UUID luid);

    /**
     * Updates the owner of a published connection
     */
    void updatePublishedConnectionOwner(IAuthenticatedUser user, UUID luid, int newOwnerId);

    /**
     * Updates the logical name of a published connection
     */
    void updatePublishedConnectionName(IAuthenticatedUser user, UUID luid, String newName);

    /**
     * Updates the description of a published connection
     */
    void updatePublishedConnectionDescription(IAuthenticatedUser user, UUID luid, String newDescription);

    /**
     * Retrieves the published connection ids for the user's favorites
     * @param user The user whose favorite connections we want to retrieve
     * @return A set of the user's favorite published connection ids
     */
    Set<Integer> getFavoritePublishedConnectionIds(IAuthenticatedUser user);

    /**
     * Searches IPublishedConnections with content search
     * @param user The user attempting the search.
     * @param filterParams A collection of filters to apply to the search, or null if no filters are to be applied.
     * @param sortOrderClauses A collection of SortOrderClauses specifying the ordering of the results a certain way.
     * @param pagingParams
     * @return All IPublishedConnections that satisfy the input search.
     */
    PageOfItems<IPublishedConnection> getPublishedConnectionsFromContentSearch(IAuthenticatedUser user, FilterParams filterParams,
                                                                               List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    /**
     * Get the versions of a published connection.
     *
     * @param user
     * @param id
     * @param pagingParams
     * @return page of resource versions
     */
    PageOfItems<IResourceVersion> getPublishedConnectionVersions(IAuthenticatedUser user, int id, PagingParams pagingParams);

    /**
     * Retrieve the boolean stating whether virtual connections are enabled in the given site.
     * @param user
     * @param siteId
     */
    boolean isVirtualConnectionsEnabledForSite(IAuthenticatedUser user, int siteId);

    /**
     * Given a list of {@link ContentAction} and a published connection, check if user has permissions for all actions on the specified connection.
     * @param user
     * @param actions
     * @param publishedConnectionId
     * @return true if all actions are allowed, otherwise false
     */
    boolean canPerformAction(IAuthenticatedUser user, Collection<ContentAction> actions, int publishedConnectionId);

    /**
     * Whether a task can be created for the given published connection.
     * @param user
     * @param publishedConnectionId
     * @param taskType
     */
    boolean isExtractOperationAllowed(IAuthenticatedUser user, int publishedConnectionId, ITask.TaskType taskType);

    /**
     * Return extract refresh tasks for a connection
     *
     * @param user
     * @param publishedConnectionId
     * @param filterParams          used to filter tasks based on displayFields
     * @param sortOrderClauses
     * @param pagingParams
     * @return a PageOfItems of ITask
     */
    PageOfItems<ITask> getExtractTasksForPublishedConnection(IAuthenticatedUser user, Integer publishedConnectionId,
                                                             FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
                                                             PagingParams pagingParams);

    /**
     * Given FilterParams get the tags of published connections readable by the current user, with the number of
     * published connections carrying each tag.
     *
     * @param user         - user to retrieve tags for
     * @param filterParams - filters to apply when retrieving tags
     * @return A map from tag to published connection count
     */
    Map<String, Integer> getTagToPublishedConnectionCountMap(IAuthenticatedUser user, FilterParams filterParams);

    /**
     * Given FilterParams get the full names of all the owners of published connections that are readable by the current user.
     *
     * @param user             - user to retrieve owner names for
     * @param filterParams     - filters to apply when retrieving owner names
     * @param sortOrderClauses
     * @param pagingParams
     * @return The full names of all owners that currently own published connections
     */
    PageOfItems<FacetResult> getPublishedConnectionOwnerNamesWithCounts(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    /**
     * Get the policies and permission set ids associated with the given published connection.
     * @param user
     * @param publishedConnectionId
     */
    Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForPublishedConnection(IAuthenticatedUser user, int publishedConnectionId);

    /**
     * Retrieve a map from id to published connection given a list of ids.
    */
    Map <Integer, IContentItem> findByIds(Collection<Integer> ids);

    /**
     * Gets the total storage used by published connections.
     *
     * @param user
     */
    Map<Integer, Long> getTotalStorageUsed(IAuthenticatedUser user, Set<Integer> publishedConnectionIds);

    /**
     * This takes only raw ints for the connection and the user, not an IAuthenticatedUser. So,
     * unlike the other mutations, the caller passes the user by id, and nothing in the signature
     * ties the call to the acting user's permissions.
     */
    void updateModifiedPublishedConnection(int connectionId, int userId);

    /**
     * The constant containing type of resource that we accept as search parameter in virtual connection
     */
    String SEARCH_CLIENT_CONTENT_TYPE = "virtualConnection";
}
