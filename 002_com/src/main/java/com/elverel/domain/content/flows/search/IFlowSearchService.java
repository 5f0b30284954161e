/*
 * Declares flow queries, each scoped to an authenticated user and a set of filter parameters. Two
 * methods return aggregate maps keyed by string, and two return a single page of results shaped by
 * sort clauses and paging parameters. How the user and the filters narrow the results is left to
 * implementations.
 */
package com.elverel.domain.content.flows.search;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IFlowSearchService {

    /**
     * Takes a content type and the names of the fields to report on, and returns a map from a
     * string key to a long value.
     */
    Map<String, Long> getMaxStatsMap(final IAuthenticatedUser user,
                                     final FilterParams filterParams,
                                     final ContentType contentType,
                                     final Collection<String> fields);

    Map<String, Integer> getTagToFlowCountMap(IAuthenticatedUser user, FilterParams filterParams);

	PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser authenticatedUser, SearchIndexEntityType entityType,
													 FilterParams filterParams, List<SortOrderClause> sortOrderClauses,
													 PagingParams pagingParams);

    PageOfItems<IFlow> getFlows(IAuthenticatedUser authenticatedUser, FilterParams filterParams,
                                List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);
}
