/*
 * Declares the search-backed queries. These are paged lookups of views, workbooks, projects,
 * datasources, users, groups, favorites, domains, connection types and site names, each shaped by
 * filter, sort and paging parameters. The interface also declares index upkeep: sync, full
 * rebuild, notifying and processing pending updates, and liveness pings. It further declares count
 * maps that group matching items by project, owner, tag or connection type. Every query takes the
 * authenticated user as its first argument. Pending updates reach the service in batches through
 * notifyPendingItemsAsync or one at a time through process.
 */
package com.elverel.domain.search;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.IAnalyticsService;
import com.elverel.domain.content.IDataConnectionType;
import com.elverel.domain.content.IDatasource;
import com.elverel.domain.content.IProject;
import com.elverel.domain.content.IProjectName;
import com.elverel.domain.content.IProjectService;
import com.elverel.domain.content.IResource;
import com.elverel.domain.content.IUnifiedDatasource;
import com.elverel.domain.content.IView;
import com.elverel.domain.content.IWorkbook;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.site.ISiteSearchResult;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomainSearchResult;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.ISystemUserSearchResult;
import com.elverel.domain.user.IUserName;
import com.elverel.domain.user.IUserSearchResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ISearchService {

    /**
     * Reconciles the index with the database and returns the counts it gathered in a
     * SyncIndexResult. Progress is reported through the handler while the job runs.
     */
    SyncIndexResult syncIndexes(final IAuthenticatedUser currentUser, final IJobProgressHandler progressHandler);

    /**
     * Unlike syncIndexes, this returns nothing, so callers get no added, updated or deleted
     * counts. Only the progress handler observes the rebuild as it runs.
     */
    void rebuildIndexes(final IAuthenticatedUser currentUser, final IJobProgressHandler progressHandler);

    /**
     * The result is keyed by project id, for the projects named in projectIds, and holds that
     * project's contents counts.
     */
    Map<Integer, IProjectService.ContentsCounts> getProjectsContentsCounts(IAuthenticatedUser currentUser,
                                                                           List<Integer> projectIds);

    /**
     * Each paged query below takes the same shaping arguments. filterParams selects the items,
     * sortOrder lists the sort clauses in order, and pagingParams picks which slice comes back in
     * the PageOfItems.
     */
    PageOfItems<IView> getViews(IAuthenticatedUser currentUser,
                                FilterParams filterParams,
                                List<SortOrderClause> sortOrder,
                                PagingParams pagingParams);

    PageOfItems<IWorkbook> getWorkbooks(IAuthenticatedUser currentUser,
                                        FilterParams filterParams,
                                        List<SortOrderClause> sortOrder,
                                        PagingParams pagingParams);

    PageOfItems<IProject> getProjects(IAuthenticatedUser currentUser,
                                      FilterParams filterParams,
                                      List<SortOrderClause> sortOrder,
                                      PagingParams pagingParams);

    /**
     * Returns IProjectName, a result type separate from the IProject that getProjects returns for
     * the same arguments.
     */
    PageOfItems<IProjectName> getProjectsNames(IAuthenticatedUser currentUser,
                                               FilterParams filterParams,
                                               List<SortOrderClause> sortOrder,
                                               PagingParams pagingParams);

    PageOfItems<IUnifiedDatasource> getUnifiedDatasources(IAuthenticatedUser currentUser,
                                                          FilterParams filterParams,
                                                          List<SortOrderClause> sortOrder,
                                                          PagingParams pagingParams);

    PageOfItems<IDatasource> getDatasources(IAuthenticatedUser currentUser,
                                            FilterParams filterParams,
                                            List<SortOrderClause> sortOrder,
                                            PagingParams pagingParams);

    /**
     * System users are queried separately from getUsers and come back as a different result type.
     */
    PageOfItems<ISystemUserSearchResult> getSystemUsers(IAuthenticatedUser currentUser,
                                                        FilterParams filterParams,
                                                        List<SortOrderClause> sortOrder,
                                                        PagingParams pagingParams);

    /**
     * The only page query with an extra boolean, getEnricherResults, which each call passes
     * alongside filter, sort and paging.
     */
    PageOfItems<IUserSearchResult> getUsers(IAuthenticatedUser currentUser,
                                            FilterParams filterParams,
                                            List<SortOrderClause> sortOrder,
                                            PagingParams pagingParams,
                                            boolean getEnricherResults);

    /**
     * Returns IUserName rather than the IUserSearchResult of getUsers, and has no enricher flag.
     */
    PageOfItems<IUserName> getUserNames(IAuthenticatedUser currentUser,
                                        FilterParams filterParams,
                                        List<SortOrderClause> sortOrder,
                                        PagingParams pagingParams);

    PageOfItems<IGroupSearchResult> getGroups(IAuthenticatedUser currentUser,
                                              FilterParams filterParams,
                                              List<SortOrderClause> sortOrder,
                                              PagingParams pagingParams);

    /**
     * Takes no sort order, unlike the other page queries, so ordering is left to the
     * implementation.
     */
    PageOfItems<IFavorite> getFavorites(IAuthenticatedUser currentUser,
                                        FilterParams filterParams,
                                        PagingParams pagingParams);

    PageOfItems<IDomainSearchResult> getDomains(IAuthenticatedUser currentUser,
                                                FilterParams filterParams,
                                                List<SortOrderClause> sortOrder,
                                                PagingParams pagingParams);

    PageOfItems<IDataConnectionType> getDataConnectionTypes(IAuthenticatedUser currentUser,
                                                            FilterParams filterParams,
                                                            List<SortOrderClause> sortOrder,
                                                            PagingParams pagingParams);

    /**
     * The list parameter is named sortOrders here but plays the same role as sortOrder in the
     * other queries.
     */
    PageOfItems<ISiteSearchResult> getSiteNamesForUser(IAuthenticatedUser currentUser,
                                                       FilterParams filterParams, List<SortOrderClause> sortOrders, PagingParams pagingParams);

    /**
     * Notify the search service of these pending updates. Searches reflecting these changes may not be
     * immediately correct. This method posts asynchronously.
     */
    void notifyPendingItemsAsync(IAuthenticatedUser currentUser, Collection<IPendingSearchUpdate> pendingUpdates)
            throws PermissionDeniedException;

    /**
     * Processes a single pending search update.
     */
    void process(IAuthenticatedUser currentUser, IPendingSearchUpdate pendingUpdate);

    // Ping the search service to see if it is up
    boolean ping();

    // This version pings a specific host and port
    boolean ping(String hostName, int port);

    /**
     * Returns nothing, so it can signal a problem with filterParams only by throwing.
     */
    void verifyFilterParamsOnlyMatches(FilterParams filterParams);

    /**
     * Going by their names, the count maps below group the items that match filterParams by one
     * key (project id, owner id, tag or connection type) and map each key to a count. For example,
     * two matching workbooks in project 7 would give the entry 7 -> 2.
     */
    Map<Integer, Integer> getProjectIdToWorkbookCountMap(IAuthenticatedUser currentUser, FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToViewCountMap(IAuthenticatedUser currentUser, FilterParams filterParams);

    Map<Integer, Integer> getProjectIdToUnifiedDatasourceCountMap(IAuthenticatedUser currentUser,
                                                                  FilterParams filterParams);

    /**
     * The owner-keyed maps use integer owner ids, so callers resolve any names themselves.
     */
    Map<Integer, Integer> getOwnerIdToWorkbookCountMap(IAuthenticatedUser currentUser, FilterParams filterParams);

    Map<Integer, Integer> getOwnerIdToViewCountMap(IAuthenticatedUser currentUser, FilterParams filterParams);

    Map<Integer, Integer> getOwnerIdToProjectCountMap(IAuthenticatedUser currentUser, FilterParams filterParams);

    Map<Integer, Integer> getOwnerIdToUnifiedDatasourceCountMap(IAuthenticatedUser currentUser, FilterParams filterParams);

    /**
     * The tag maps are keyed by the tag string instead of an id.
     */
    Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser currentUser, FilterParams filterParams);

    Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser currentUser, FilterParams filterParams);

    Map<String, Integer> getTagToUnifiedDatasourceCountMap(IAuthenticatedUser currentUser,
                                                           FilterParams filterParams);

    Map<String, Integer> getConnectionTypeToUnifiedDatasourceCountMap(IAuthenticatedUser currentUser,
                                                           FilterParams filterParams);

    /**
     * Counts data connections rather than unified datasources, although it shares the
     * connection-type key with the map above.
     */
    Map<String, Integer> getConnectionTypeToDataConnectionCountMap(IAuthenticatedUser currentUser,
                                                                       FilterParams filterParams);

    /**
     * Returns publisher ids as a page of integers. There is no filterParams argument, so only
     * sorting and paging shape the result.
     */
    PageOfItems<Integer> getDistinctWorkbookPublishers(IAuthenticatedUser currentUser,
                                                       List<SortOrderClause> sortOrder,
                                                       PagingParams pagingParams);

    /**
     * Returns the Max Stat for each type of stat in statTypes
     * Filtered by the given filter params, for items of the given resourceType
     */
    Map<IAnalyticsService.StatType, Long> getMaxStatsMap(IAuthenticatedUser currentUser,
                                                     FilterParams filterParams,
                                                     IResource.Type resourceType,
                                                     Collection<IAnalyticsService.StatType> statTypes);
}
