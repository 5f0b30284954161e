package com.elverel.domain.content.workbooks.search;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * These queries run against the fulltext search index, not the database. Results are filtered by
 * ReadPermission for every caller, admins included, so an admin can still get back fewer items
 * than exist. Sort clauses are applied in list order: the first clause is the primary sort, and
 * later ones only break ties. getMaxStatsMap reports 0 when no value is found, so a stat whose
 * real maximum is 0 looks the same as a stat with no data. getOwnerNamesWithCounts serves both
 * workbooks and data sources, chosen by entityType. Each facet id there is a user luid, and the
 * facet map goes from user name to that user's content count.
 */
public interface IWorkbookSearchService
{
    /**
     * Searches for all workbooks that meet the provided filter using the fulltext search index.
     * Requires ReadPermission on the items returned for any user including admins.
     * @param user               user to find workbooks for
     * @param filterParams       filtering constraints
     * @param sortOrderClauses   list of sorting clauses, in descending order of priority
     * @param pagingParams       specifies a page of the search result to be retrieved
     * @return page of workbooks that matched the criteria
     */
    PageOfItems<IWorkbook> getWorkbooks(IAuthenticatedUser user, FilterParams filterParams,
                                        List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    /**
     * @param user  whose context should be used to run the search query
     * @param sortOrderClauses The sort by of the request
     * @param pagingParams The paging parameters
     * @return a list of distinct publisher ids that have published workbooks.
     */
    PageOfItems<Integer> getDistinctWorkbookPublishers(IAuthenticatedUser user, List<SortOrderClause> sortOrderClauses,
                                                       PagingParams pagingParams);

    /**
     * Searches for all views that meet the provided filter using the fulltext search index.
     * Requires ReadPermission on the items returned for any user including admins.
     * @param user               user to find views for
     * @param filterParams       filtering constraints
     * @param sortOrderClauses   list of sorting clauses, in descending order of priority
     * @param pagingParams       specifies a page of the search result to be retrieved
     * @return page of views that matched the criteria
     */
    PageOfItems<IView> getViews(IAuthenticatedUser user,
                                FilterParams filterParams,
                                List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

    /**
     * Search index based method to return a map of tag name to workbook count
     * @param user - the user to run the query for
     * @param filterParams - the filter parameters
     * @return - the map of tag name -> workbook count
     */
    Map<String, Integer> getTagToWorkbookCountMap(IAuthenticatedUser user, FilterParams filterParams);

    /**
     * Search index based method to return a map of tag name to view count
     * @param user - the user to run the query for
     * @param filterParams - the filter parameters
     * @return - the map of tag name -> view count
     */
    Map<String, Integer> getTagToViewCountMap(IAuthenticatedUser user, FilterParams filterParams);

    /**
     * Search index based method to return the max stat values for given stat names for the filtered workbooks.
     * Returns a 0 for stats if no value is found
     *
     * @param user - the user to run the query for
     * @param filterParams - the filter parameters
     * @param requestedIndex - the requested index
     * @param statNames - the stat names to return values for
     * @return - the map of stat name to its max value (0 if no value found)
     */
    Map<String, Long> getMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams,
                                                               ContentType requestedIndex,
                                                               Collection<String> statNames);

    /**
     * Find all workbook/data source owners based on content.
     * @param user               user to run the search as
     * @param entityType         entityType of the asset
     * @param filterParams       filtering constraints
     * @param sortOrderClauses   list of clauses to sort results by
     * @param pagingParams       specifies a page of the search result to be retrieved
     * @return PageOfItems of FacetResult - facet id is the user's luid; facet result: map key is users.name and value is their content count
     */
    PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser user,
                                                     SearchIndexEntityType entityType,
                                                     FilterParams filterParams,
                                                     List<SortOrderClause> sortOrderClauses,
                                                     PagingParams pagingParams);
}
