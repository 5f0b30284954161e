package com.elverel.domain.search;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.content.dataroles.search.IDataRoleSearchService;
import com.elverel.domain.content.datasources.search.IDataConnectionSearchService;
import com.elverel.domain.content.datasources.search.IDatasourceSearchService;
import com.elverel.domain.content.flows.search.IFlowSearchService;
import com.elverel.domain.content.lenses.search.ILensSearchService;
import com.elverel.domain.content.metrics.search.IMetricSearchService;
import com.elverel.domain.content.projects.search.IProjectSearchService;
import com.elverel.domain.content.workbooks.search.IWorkbookSearchService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IDomainSearchResult;
import com.elverel.domain.user.IFavorite;
import com.elverel.domain.user.IGroupSearchResult;
import com.elverel.domain.user.IPrincipalName;
import com.elverel.domain.user.ISystemUserSearchResult;
import com.elverel.domain.user.IUserSearchResult;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The search service
 */
public interface ISearchService extends IWorkbookSearchService, IProjectSearchService, IDataConnectionSearchService, IMetricSearchService, IFlowSearchService, IDatasourceSearchService, IDataRoleSearchService, ILensSearchService
{
    /**
     * Compare the content entities in the database with the indexes and
     * attempt to sync them with the database entities for newly added entities,
     * updated entities and removed entities across all indexes
     *
     * @param user - the user to perform the operation
     * @param progressTracker - status and descriptions of running job updated here
     * @return SyncIndexResult object
      */
    SyncIndexResult syncIndexes(IAuthenticatedUser user, IJobProgressHandler progressTracker) throws InterruptedException;

    /**
     * Compare the content core entities in the database with the core index and
     * attempt to sync them with the database entities for newly added entities,
     * updated entities and removed entities in the core index
     *
     * @param user - the user to perform the operation
     * @param progressTracker - status and descriptions of running job updated here
     * @throws InterruptedException
     */
    SyncIndexResult syncContentCoreIndex(IAuthenticatedUser user, IJobProgressHandler progressTracker)
            throws InterruptedException;

    /**
     * Rebuilds all indexes for the user's current core
     * @param progressTracker - status and descriptions of running job updated here
     */
    void rebuildIndexes(IAuthenticatedUser user, IJobProgressHandler progressTracker);

    /**
     * @param user - the user to perform the operation
     * @param filterParams - filter parameters
     * @param sortOrderClauses - sort parameters
     * @param pagingParams - paging parameters
     * @return the paged set of SystemUsers
     */
    PageOfItems<ISystemUserSearchResult> getSystemUsers(IAuthenticatedUser user, FilterParams filterParams,
                                                        List<SortOrderClause> sortOrderClauses,
                                                        PagingParams pagingParams);

    /**
     * Returns the same page, filter and sort shape as getSystemUsers but yields IUserSearchResult.
     * When excludeSystemUsers is true, system users are left out of the result.
     */
    PageOfItems<IUserSearchResult> getUsers(IAuthenticatedUser user, FilterParams filterParams,
                                            List<SortOrderClause> sortOrderClauses,
                                            PagingParams pagingParams, boolean excludeSystemUsers);

    /**
     * @param user - the user to perform the operation
     * @param filterParams - filter parameters
     * @param sortOrderClauses - sort parameters
     * @param pagingParams - paging parameters
     * @return the paged set of IUserNames
     */
    PageOfItems<IPrincipalName> getUserNames(IAuthenticatedUser user, FilterParams filterParams,
                                            List<SortOrderClause> sortOrderClauses,
                                            PagingParams pagingParams);
    /**
     * @param user - the user to perform the operation
     * @param filterParams - filter parameters
     * @param sortOrderClauses - sort parameters
     * @param pagingParams - paging parameters
     * @return the paged set of Iprincipals
     */
    PageOfItems<IPrincipalName> getPrincipalNames(IAuthenticatedUser user, FilterParams filterParams,
                                                 List<SortOrderClause> sortOrderClauses,
                                                 PagingParams pagingParams);

    /**
     * Same filter, sort and paging convention as the other search methods: the first sort clause
     * has the highest priority.
     */
    PageOfItems<IGroupSearchResult> getGroups(IAuthenticatedUser user,
                                              FilterParams filterParams,
                                              List<SortOrderClause> sortOrderClauses,
                                              PagingParams pagingParams);

    /**
     * Takes no target user id. getFavoritesForUser is the variant where the owner of the favorites
     * is named explicitly.
     */
    PageOfItems<IFavorite> getFavorites(IAuthenticatedUser user, FilterParams filterParams,
                                        List<SortOrderClause> sortOrderClauses,
                                        PagingParams pagingParams);

    /**
     * user is the caller the search runs as, and userId selects whose favorites are listed. The
     * two need not be the same user.
     */
    PageOfItems<IFavorite> getFavoritesForUser(IAuthenticatedUser user, int userId, FilterParams filterParams,
                                               List<SortOrderClause> sortOrderClauses,
                                               PagingParams pagingParams);

    /**
     * @param user - the user to perform the operation
     * @param filterParams - filter parameters
     * @param sortOrderClauses - sort parameters
     * @param pagingParams - paging parameters
     * @return a list of domain names and their user count
     */
    PageOfItems<IDomainSearchResult> getDomains(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
                                                PagingParams pagingParams);



    /**
     * Notify of an entity update. Used when processing of the update is done asynchronously.
     * @param user user initiating the update
     * @param updates set of search updates
     * @throws PermissionDeniedException when user is not allowed to perform the update
     */
    void notifyPendingItemsAsync(IAuthenticatedUser user, Collection<IPendingSearchUpdate> updates) throws PermissionDeniedException;

    /**
     * Processes update from search queue.
     * @param user - the user to perform the operation
     * @param pendingItem - the update to be processed
     */
    void process(IAuthenticatedUser user, IPendingSearchUpdate pendingItem);

    /**
     * Check connectivity of the search service across all cores
     * @return true if all cores are online, false otherwise
     */
    boolean ping();

    /**
     * Get the list of unavailable cores
     * @return list of unavailable cores
     */
    List<String> getUnavailableCores();
    /**
     * Check connectivity of the search service for a given core
     * @return true if the core is online, false otherwise
     */
    boolean ping(String coreName, int siteId);

    /**
     * Returns the sites that the given user can see, paged and sorted like the other searches
     * here.
     */
    PageOfItems<ISiteSearchResult> getSiteNamesForUser(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    /**
     * @param user - the user to perform the operation
     * @param dataConnectionIds - the data connection ids
     * @return the set of DataSourceIds that are authorized
     */
    @Deprecated
    Set<Integer> getPublishedDataSourceIdsForDataConnections(IAuthenticatedUser user,
                                                             Collection<Integer> dataConnectionIds);

    /**
     * Tries to read a solr connection from the pool of connection that were in use.
     * If the size of the pool is less than its max size, a new solr connection will be created and put in pool. Otherwise the solr connection will be destroyed.
     */
    void recycleReadWriteConnections();

    /**
     * Adds an owner filter to the filter params object if filtering alerts
     * and the user is not an admin
     */
    void addOwnerFilterIfFilteringAlertsAndUserIsNotAdmin(IAuthenticatedUser user, FilterParams filterParams,
                                                          boolean filteringAlerts);
}
