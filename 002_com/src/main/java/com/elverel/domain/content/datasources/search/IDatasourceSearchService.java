package com.elverel.domain.content.datasources.search;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Datasource search queries, each evaluated for the given caller and filter.
 */
public interface IDatasourceSearchService {
	
	/**
	 * Returns one page of matching datasources, ordered by sortOrderClauses.
	 */
	PageOfItems<IDatasource> getDatasources(IAuthenticatedUser caller, 
			FilterParams filterParams, 
			List<SortOrderClause> sortOrderClauses, 
			PagingParams pagingParams);
	
	/*
	 * Aggregate Statistics:
	 * Returns a map of column names to their maximum value given filterParams and given content type.
	 */
	
	Map<String, Long> getMaxStatsMap(IAuthenticatedUser caller, 
			FilterParams filterParams, 
			ContentType contentType,
			Collection<String> columnNames);
	
	
	/**
	 * Returns map of Tag to number of datasources that have that Tag
	 */
	Map<String, Integer> getTagToDatasourceCountMap(IAuthenticatedUser caller, 
			FilterParams filterParams);


	/**
	 * Same shape as the tag count map, but keyed by connection type.
	 */
	Map<String, Integer> getConnectionTypeToDataSourceCountMap(IAuthenticatedUser caller,
			FilterParams filterParams);

}
