package com.elverel.domain.content.datasources.search;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

/**
 * Search queries over data connections. Each query is evaluated for the given user and narrowed by
 * FilterParams.
 */
public interface IDataConnectionSearchService {
	/**
	 * Will return a {@link PageOfItems} containing {@link IUnifiedDataConnection} or datasources (live and/or extract) that matched with provided filter and sort params
	 */
	PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(
			IAuthenticatedUser authenticatedUser,
			FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, 
			PagingParams pagingParams);

	/**
	 * Will return a {@link PageOfItems} containing {@link IUnifiedDataConnection} or datasources (live and/or embedded) from datasources that matched with provided filter and sort params
	 */
	PageOfItems<IUnifiedDataConnection> getDataConnections(
			IAuthenticatedUser authenticatedUser,
			FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, 
			PagingParams pagingParams);


	/**
	 * Returns map of Tag to number of datasources that have that Tag
	 */
	Map<String, Integer> getTagToDataConnectionCountMap(
			IAuthenticatedUser authenticatedUser,
			FilterParams filterParams);

	/**
	 * Like getTagToDataConnectionCountMap, but keyed by connection type instead of tag.
	 */
	Map<String, Integer> getConnectionTypeToDataConnectionCountMap(IAuthenticatedUser authenticatedUser, FilterParams filterParams);

	/**
	 * Pages through the connection types among matching data connections, in the order given by
	 * sortOrderClauses.
	 */
	PageOfItems<String> getDataConnectionTypes(
			IAuthenticatedUser authenticatedUser,
			FilterParams filterParams, 
			List<SortOrderClause> sortOrderClauses,
			PagingParams pagingParams);
	
	/**
	 * Returns owner names with their counts as FacetResult entries for the given entityType,
	 * sorted and paged like the other queries.
	 */
	PageOfItems<FacetResult> getOwnerNamesWithCounts(IAuthenticatedUser caller, SearchIndexEntityType entityType, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);
}
