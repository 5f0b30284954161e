package com.elverel.domain.content.metrics.search;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 *
 * Service for searching through metric entities.
 */
public interface IMetricSearchService {
  /**
   * Returns a list of metrics for given set of filter criteria, sort information and paging parameters.
   * @param authUser The authenticated user.
   * @param filterParams An instance of {@link FilterParams} defining filter criteria.
   * @param sortClauses A list of instances of {@link  SortOrderClause} with sorting information.
   * @param pagingParams An instance of {@link PagingParams} with page size and current page number information.
   * @return {@link PageOfItems<IMetric>}
   */
  PageOfItems<IMetric> getMetrics(
      final IAuthenticatedUser authUser,
      final FilterParams filterParams,
      final List<SortOrderClause> sortClauses,
      final PagingParams pagingParams);


  /**
   * Gets stats map per metric
   *
   * @param authUser - reference to an authenticated user.
   * @param params - filtering criteria
   * @param contentType type of content we are interested in
   * @param luids - list of metric ids for which metric search service will retrieve stats
   * @return - returns a dictionary luid -&gt; favorites count max value
   */
  Map<String, Long> getMaxStatsMap(
      final IAuthenticatedUser authUser,
      final FilterParams params,
      final ContentType contentType,
      final Collection<String> luids);

  /**
   * Get metric (tag -&gt; no. of metrics) map.
   *
   * @param authUser the authenticated user
   * @param params that defines the paging and filter for this query
   * @return map of tag name -&gt; no. of metrics
   */
  Map<String, Integer> getTagToMetricCountMap(
      final IAuthenticatedUser authUser,
      final FilterParams params);

  /**
   * Returns the list of owner names and corresponding metric counts, after applying
   * specified search filters.
   *
   * @param authUser      the authenticated user performing the search
   * @param entityType    the facet entity type
   * @param facetFilter   the search filter
   * @param sortClauses   the list of sort clauses
   * @param pagingParams  the paging params
   *
   * @return the list of owner names and corresponding metric counts
   */
  PageOfItems<FacetResult> getOwnerNamesWithCounts(
      final IAuthenticatedUser authUser,
      final SearchIndexEntityType entityType,
      final FilterParams facetFilter,
      final List<SortOrderClause> sortClauses,
      final PagingParams pagingParams);
}
