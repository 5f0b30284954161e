/*
 * Declares the read-side searches for published connections: paged lists of connections and of
 * published connection tables, per-tag counts, and owner-name facets with counts. Every method
 * takes the acting user and FilterParams; the two list methods also take sort clauses and paging
 * and may throw any checked Exception.
 */
package com.elverel.domain.content.publishedconnections.search;

import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

public interface IPublishedConnectionSearchService
{
    PageOfItems<IPublishedConnection> getPublishedConnections(IAuthenticatedUser actingUser, FilterParams filterParams, List<SortOrderClause> orderBy, PagingParams paging)
            throws Exception;

    PageOfItems<IPublishedConnectionTable> getPublishedConnectionTables(IAuthenticatedUser actingUser, FilterParams filterParams, List<SortOrderClause> orderBy, PagingParams paging)
            throws Exception;

    /**
     * Unlike the other methods, takes no paging or sorting and returns one count per tag key as a
     * map.
     */
    Map<String, Integer> getTagToPublishedConnectionCountMap(IAuthenticatedUser actingUser, FilterParams filterParams);

    PageOfItems<FacetResult> getPublishedConnectionOwnerNamesWithCounts(IAuthenticatedUser actingUser, FilterParams filterParams, List<SortOrderClause> sortOrders,
            PagingParams pagingParams);
}
