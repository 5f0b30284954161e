/*
 * Forwards every data connection search call to one of two implementations, picked again on each
 * call rather than once at construction. The dedicated DataConnectionSearchService is used only
 * when two separate feature flags are both active; otherwise the general ISearchService, which
 * must implement IDataConnectionSearchService to be returned here, handles the call. Arguments
 * pass through unchanged except in getOwnerNamesWithCounts, which always asks for the data
 * connection entity type.
 */
package com.elverel.domain.content.dataconnections.search;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.datasources.IUnifiedDataConnection;
import com.elverel.domain.content.datasources.search.IDataConnectionSearchService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * This class is used to choose the actual data connection search service implementation based on the
 * feature activation service.
 */
@Component("DataConnectionSearchServiceFacade")
@UseDelayedInstantiationProxy(justification = "DocumentCreator -> " +
                                              "UnifiedDatasourceService -> " +
                                              "DataConnectionSearchService -> " +
                                              "SearchService -> " +
                                              "IndexBuilder -> ")
public class DataConnectionSearchServiceFacade implements IDataConnectionSearchService
{
    /**
     * Second flag; it takes effect only together with CRASS_ENABLED_FEATURE_FLAG, as both must be
     * active.
     */
    public static final String SEARCH_DATA_CONNECTIONS_WITH_CRASS = "SearchDataConnectionsWithCrass";

    public static final String CRASS_ENABLED_FEATURE_FLAG = "DeployCRASS";
    private final IFeatureActivationService m_featureActivationService;
    private final ISearchService m_searchService;
    /**
     * Injected as the concrete class, so the facade depends on that bean directly rather than on
     * any IDataConnectionSearchService.
     */
    private final DataConnectionSearchService m_dataConnectionSearchService;

    public DataConnectionSearchServiceFacade(IFeatureActivationService featureActivationService,
                                             ISearchService searchService,
                                             DataConnectionSearchService dataConnectionSearchService)
    {
        m_featureActivationService = featureActivationService;
        m_searchService = searchService;
        m_dataConnectionSearchService = dataConnectionSearchService;
    }

    @Override
    public PageOfItems<IUnifiedDataConnection> getDatasourcesAsUnifiedDataConnections(
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        return getDataConnectionSearchService().getDatasourcesAsUnifiedDataConnections(
            user, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public PageOfItems<IUnifiedDataConnection> getDataConnections(
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauses,
        PagingParams pagingParams)
    {
        return getDataConnectionSearchService().getDataConnections(
            user, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public Map<String, Integer> getTagToDataConnectionCountMap(
        IAuthenticatedUser user, FilterParams filterParams)
    {
        return getDataConnectionSearchService().getTagToDataConnectionCountMap(
            user, filterParams);
    }

    @Override
    public Map<String, Integer> getConnectionTypeToDataConnectionCountMap(
        IAuthenticatedUser user, FilterParams filterParams)
    {
        return getDataConnectionSearchService().getConnectionTypeToDataConnectionCountMap(
            user, filterParams);
    }

    @Override
    public PageOfItems<String> getDataConnectionTypes(
        IAuthenticatedUser user,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClause,
        PagingParams pagingParams)
    {
        return getDataConnectionSearchService().getDataConnectionTypes(
            user, filterParams, sortOrderClause, pagingParams);
    }

    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(
        IAuthenticatedUser user,
        SearchIndexEntityType entityType,
        FilterParams filterParams,
        List<SortOrderClause> sortOrderClauseList,
        PagingParams pagingParams)
    {
        // The caller's entity type is replaced, so this facade only ever returns owner counts for
        // data connections.
        return getDataConnectionSearchService().getOwnerNamesWithCounts(
            user, SearchIndexEntityType.DATA_CONNECTION,
            filterParams, sortOrderClauseList, pagingParams);
    }

    /**
     * Checked on every call, so a flag change applies to the next call; two calls in one request
     * may reach different services if a flag changes between them. The second flag is not
     * consulted when the first is inactive.
     */
    private IDataConnectionSearchService getDataConnectionSearchService()
    {
        if (m_featureActivationService.isFeatureActive(CRASS_ENABLED_FEATURE_FLAG) &&
            m_featureActivationService.isFeatureActive(SEARCH_DATA_CONNECTIONS_WITH_CRASS))
        {
            return m_dataConnectionSearchService;
        }
        else
        {
            return m_searchService;
        }
    }

}
