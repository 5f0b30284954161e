package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.authorization.PermissionSetClass;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The documented permission behaviour differs between methods. getTableByLuid throws when the user
 * lacks permission, while getTableById returns null. getTablesByLuids is documented to return
 * null, and getTablesByPublishedConnection returns an empty list when the connection cannot be
 * viewed. Callers must handle each case as documented for that method. Tag removal is overloaded
 * on a UUID luid and an int id, and both forms address the same table.
 * getTableLuidsTargetedByPolicy takes an already loaded IPublishedConnection rather than a luid,
 * so the caller is responsible for having fetched it with the same user.
 */
public interface IPublishedConnectionTableService {
    /**
     * Retrieves a IPublishedConnectionTable given a luid.
     * An exception will be thrown if the user does not have permissions to see the value.
     * @param user The user trying to perform this operation.
     * @param luid The luid of the IPublishedConnectionTable to retrieve.
     * @return The published connection table object, null otherwise.
     */
    IPublishedConnectionTable getTableByLuid(IAuthenticatedUser user, UUID luid);

    /**
     * @return The published connection table object if the user has permissions and the table exists, null otherwise.
     */
    IPublishedConnectionTable getTableById(IAuthenticatedUser user, int id);

    /**
     * Retrieves all IPublishedConnectionTable by id.
     * @param user The user trying to perform this operation.
     * @param ids list containing the id of the IPublishedConnectionTable to retrieve.
     * @return a collection of IPublishedConnectionTable
     */
    Collection<IPublishedConnectionTable> getTablesByIds(IAuthenticatedUser user, Collection<Integer> ids);

    /**
     * Retrieves all IPublishedConnectionTable by LUID.
     * @param user The user trying to perform this operation
     * @param tableLuids set containing the luids of the IPublishedConnectionTable to retrieve
     * @return a collection of IPublishedConnectionTable if user has permissions
     * to view the table with the corresponding luid, null otherwise
     */
    Collection<IPublishedConnectionTable> getTablesByLuids(IAuthenticatedUser user, Collection<UUID> tableLuids);

    /**
     * Retrieves all IPublishedConnectionTables by published connection LUID
     * If the user does not have permission to view the published connection, the result will always be
     * an empty list.
     *
     * @param user The user trying to perform this operation.
     * @param publishedConnectionLuid luid of published connection
     * @return a collection of IPublishedConnectionTable
     */
    Collection<IPublishedConnectionTable> getTablesByPublishedConnection(IAuthenticatedUser user, UUID publishedConnectionLuid);

    /**
     * Searches IPublishedConnectionTables in a site.
     * @param user The user attempting the search.
     * @param filterParams A collection of filters to apply to the search, or null if no filters are to be applied.
     * @return All IPublishedConnectionTables that satisfy the input search.
     */
    List<IPublishedConnectionTable> getAllSearchableTables(IAuthenticatedUser user, FilterParams filterParams,
                                                           List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    /**
     * Retrieves the number of published connection tables in a user's context
     * @param user
     */
    int getCountOfSearchableTables(IAuthenticatedUser user);

    /**
     * Searches IPublishedConnectionTables with content search
     * @param user The user attempting the search.
     * @param filterParams A collection of filters to apply to the search, or null if no filters are to be applied.
     * @param sortOrderClauses A collection of SortOrderClauses specifying the ordering of the results a certain way.
     * @param pagingParams
     * @return All IPublishedConnectionTables that satisfy the input search.
     */
    PageOfItems<IPublishedConnectionTable> getTablesFromContentSearch(IAuthenticatedUser user, FilterParams filterParams,
                                                                      List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    /**
     * Add the selected tags to the published connection table
     * @param user The user attempting to add tags to the published connection
     * @param tableLuid The luid of the resource to add the tags to
     * @param tags The list of selected tags to add to the resource
     */
    void addTableTags(IAuthenticatedUser user, UUID tableLuid, Set<String> tags);

    /**
     * Remove the selected tags from the published connection table
     * @param user The user attempting to delete tags from the published connection
     * @param tableLuid The luid of the resource to delete the tags from
     * @param tags The list of selected tags to delete from the resource
     */
    void removeTableTags(IAuthenticatedUser user, UUID tableLuid, Set<String> tags);

    /**
     * Remove the selected tags from the published connection table
     * @param user The user attempting to delete tags from the published connection
     * @param tableId The id of the resource to delete the tags from
     * @param tags The list of selected tags to delete from the resource
     */
    void removeTableTags(IAuthenticatedUser user, int tableId, Set<String> tags);

    /**
    * Queries the published connection's security policy and planning service
    * for actions available to the input user.
    *
    * @return An map of actions supported by the published connection table
    */
    Map<ContentAction, Boolean> getTableActions(IAuthenticatedUser user, UUID tableLuid);

    /**
     * Retrieves the published connection table ids for the user's favorites
     * @param user The user whose favorite connections we want to retrieve
     * @return A set of the user's favorite table ids
     */
    Set<Integer> getFavoriteTableIds(IAuthenticatedUser user);

    /**
     * Updates the logical name of a published connection table
     */
    void updateTableName(IAuthenticatedUser user, UUID luid, String name);

    /**
     * Updates the description of a published connection table
     */
    void updateTableDescription(IAuthenticatedUser user, UUID luid, String description);

    /**
     * Retrieves the columns of a published connection table.
     *
     * @param user the user trying to perform this operation
     * @param tableLuid the luid of the table
     * @return all published connection table columns
     */
    Collection<IPublishedConnectionTableColumn> getTableColumns(IAuthenticatedUser user, UUID tableLuid);

    /**
     * Retrieves all IPublishedConnectionTable LUIDs targeted by a policy.
     * @param user The user trying to perform this operation.
     * @param publishedConnection the published connection that has the policy.
     * @return a set of IPublishedConnectionTable LUIDs
     */
    Set<UUID> getTableLuidsTargetedByPolicy(IAuthenticatedUser user, IPublishedConnection publishedConnection);

    /**
     * Get the policies and permission set ids associated with the given published connection table.
     * @param user
     * @param tableId
     */
    Map<PermissionSetClass, Set<Integer>> getPermissionSetIdsForPublishedConnectionTable(IAuthenticatedUser user, int tableId);
}
