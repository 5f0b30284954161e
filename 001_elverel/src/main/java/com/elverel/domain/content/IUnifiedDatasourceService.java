package com.elverel.domain.content;

import com.google.common.collect.BiMap;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Unified datasource ids cover both published datasources and embedded connections. Search is
 * indexed by data connection, so most methods here translate ids between the unified, published
 * and connection forms. Several of the translation methods take no acting user.
 * getDataConnectionIdFromUnifiedDatasourceId returns a primitive int, so unlike the
 * Integer-returning lookups it cannot return null for an unknown id. The Guava BiMap returned by
 * getUnifiedDatasourceIdToPublishedDatasourceIdMap rejects duplicate values, so every unified id
 * in it maps to a different published id.
 */
public interface IUnifiedDatasourceService {

    /**
     * Get unified datasource details for the requested unified datasource.
     * @param user The acting authenticated user.
     * @param unifiedDatasourceId The ID of the unified datasource.
     * @return null if not found
     */
    IUnifiedDatasource getPublishedDatasourceFromUnifiedDatasourceId(IAuthenticatedUser user, Integer unifiedDatasourceId);

    /**
     * Use to grab a sorted and paged list of UnifiedDatasources. Page fetching does not support column resorting. Use for page 1 or loading more data if "load more" type UI.
     * @param user The acting authenticated user.
     * @param filterParams A FilterParams of required filters.
     * @param sorts A List of SortOrderClause by which to sort.
     * @param pagingParams The PagingParams used for paging.
     * @return A PageOfItems containing page of UnifiedDatasources that meet the filter criteria.
     */
    PageOfItems<IUnifiedDatasource> getUnifiedDatasources(IAuthenticatedUser user, FilterParams filterParams,
                                                          List<SortOrderClause> sorts, PagingParams pagingParams);

    /**
     * Get the correct data connections corresponding to the unified datasources requested. This is necessary because
     * search is always indexed against connections, yet the requesting client has requested unified datasources,
     * and may well ask for a unified datasource that is an embedded connection. So after we perform the search,
     * we have a set of connections, which we use this query to retrieve the corresponding connections to the unified
     * datasources requested.
     * @param unifiedDatasourceIds The list of unified datasource identifiers.
     * @return The corresponding data connections.
     */
    List<Integer> getDataConnectionIdsFromUnifiedDatasourceIds(List<Integer> unifiedDatasourceIds);


    /**
     * Collection overload of the List method above. Java picks the overload at compile time: an
     * argument whose static type is List calls the List version, and one typed only as Collection
     * calls this one.
     */
    Collection<Integer> getDataConnectionIdsFromUnifiedDatasourceIds(Collection<Integer> unifiedDatasourceIds);

    /**
     * Get the correct data connection corresponding to the unified datasource requested. This is necessary because
     * search is always indexed against connections, yet the requesting client has requested unified datasources,
     * and may well ask for a unified datasource that is an embedded connection. So after we perform the search,
     * we have a set of connections, which we use this query to retrieve the corresponding connections to the unified
     * datasources requested.
     * @param unifiedDatasourceId The unified datasource identifier.
     * @return The corresponding data connection ID.
     */
    int getDataConnectionIdFromUnifiedDatasourceId(int unifiedDatasourceId);

    /**
     * Get the unified datasource IDs for the input published datasource IDs.
     * @param user The acting authenticated user.
     * @param publishedDatasourceIds The IDs of the datasources.
     * @return The IDs of the unified datasources.
     */
    Collection<Integer> getUnifiedDatasourceIdsFromPublishedDatasourceIds(final IAuthenticatedUser user, final Collection<Integer> publishedDatasourceIds);

    /**
     * Get the unified datasource IDs for the input data connection IDs. Used when joining
     * DataConnection to UnifiedDatasource.
     * @param dataConnectionIds
     * @return The correct related UnifiedDatasource IDs of the input data connections.
     */
    Collection<Integer> getUnifiedDatasourceIdsFromDataConnectionIds(final Collection<Integer> dataConnectionIds);

    /**
     * Get the Published Datasource ID corresponding to the given Unified Datasource ID. This is useful for when
     * the caller requests Unified Datasources, but wants to do something with a specific Published Datasource ID.
     * @param unifiedDatasourceId
     * @return The corresponding Published Datasource ID (null if unifiedDatasourceId is invalid).
     */
    Integer getPublishedDatasourceIdFromUnifiedDatasourceId(final Integer unifiedDatasourceId);

    /**
     * Get the Unified Datasource ID corresponding to the given Published Datasource ID. This is useful for when
     * the caller requests a specific Published Datasource (sans its connections), but wants to do something with a
     * Unified Datasource ID.
     * @param user
     * @param publishedDatasourceId
     * @return The corresponding Unified Datasource ID (null if publishedDatasourceId is invalid).
     */
    Integer getUnifiedDatasourceIdFromPublishedDatasourceId(final IAuthenticatedUser user, final Integer publishedDatasourceId);

    /**
     * Get a bidirectional map of unified datasource ID to published datasource ID.
     * @param unifiedDatasourceIds
     * @return
     */
    BiMap<Integer, Integer> getUnifiedDatasourceIdToPublishedDatasourceIdMap(final Collection<Integer> unifiedDatasourceIds);

    /**
     * Get datasources belonging to each project
     * @param user The acting user
     * @param filterParams
     * @return Never null. A map with projectId as key and datasource count for value
     */
    Map<Integer, Integer> getProjectIdToUnifiedDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams);

    /**
     * Get datasources owned by each user
     * @param user The acting user
     * @param filterParams
     * @return Never null. A map with owner userid as key and datasource count for value
     */
    Map<Integer, Integer> getOwnerIdToUnifiedDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams);

    /**
     * Get datasource count for each tag name
     * @param user The acting user
     * @param filterParams
     * @return Never null. A map with tag name as key and datasource count for value
     */
    Map<String, Integer> getTagToUnifiedDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams);

    /**
     * Get datasource count for each connection type
     * @param user The acting user
     * @param filterParams
     * @return Never null. A map with connection type as key and datasource count for value
     */
    Map<String, Integer> getConnectionTypeToUnifiedDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams);

    /**
     * Bulk form of getPublishedDatasourceFromUnifiedDatasourceId, taking a collection of unified
     * ids checked as the acting user.
     */
    Collection<IUnifiedDatasource> getUnifiedDatasourcesByIds(IAuthenticatedUser user, Collection<Integer> unifiedDatasourceIds);

    /**
     * Same shape as IProjectService.getActionPermissions: each ContentAction maps to whether the
     * acting user may perform it on this unified datasource.
     */
    Map<ContentAction, Boolean> getUnifiedDatasourceActions(IAuthenticatedUser user, int unifiedDatasourceId);
}
