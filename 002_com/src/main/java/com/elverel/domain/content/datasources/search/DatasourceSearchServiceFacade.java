/*
 * Picks, on every call, which datasource search implementation handles a request, and forwards the
 * call with its arguments unchanged. DatasourceSearchService answers only when both feature flags
 * are active; otherwise the general search service does. No state is kept between calls, so the
 * choice follows the flags as they stand at each call.
 */
package com.elverel.domain.content.datasources.search;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component("DatasourceSearchServiceFacade")
@UseDelayedInstantiationProxy(justification = "DocumentCreator -> DatasourceService -> DatasourceSearchService -> SearchService -> IndexBuilder ->")
public class DatasourceSearchServiceFacade implements IDatasourceSearchService {

    /**
     * Both flags must be active for the DatasourceSearchService route; turning off either one
     * sends requests back to ISearchService.
     */
    public static final String SEARCH_DATASOURCES_WITH_CRASS_FEATURE_FLAG = "SearchDatasourcesWithCrass";
    public static final String CRASS_ENABLED_FEATURE_FLAG = "DeployCRASS";

    private final ISearchService m_searchService;
    private final IFeatureActivationService m_featureActivationService;
    /**
     * Injected as the concrete class rather than the interface, so it cannot resolve to this
     * facade, which implements the same interface.
     */
    private final DatasourceSearchService m_datasourceSearchService;

    public DatasourceSearchServiceFacade(IFeatureActivationService featureActivationService,
                                         ISearchService searchService,
                                         DatasourceSearchService datasourceSearchService) {
        m_searchService = searchService;
        m_featureActivationService = featureActivationService;
        m_datasourceSearchService = datasourceSearchService;
    }

    /**
     * The deploy flag is checked first; if it is off, the second flag is never queried because &&
     * short-circuits.
     */
    private IDatasourceSearchService getDatasourceSearchService() {

        if (m_featureActivationService.isFeatureActive(CRASS_ENABLED_FEATURE_FLAG) &&
                m_featureActivationService.isFeatureActive(SEARCH_DATASOURCES_WITH_CRASS_FEATURE_FLAG)) {
            return m_datasourceSearchService;
        }

        return m_searchService;
    }

    @Override
    public PageOfItems<IDatasource> getDatasources(IAuthenticatedUser user, FilterParams filterParams, List<SortOrderClause> sortOrderClauses, PagingParams pagingParams) {
        // Each forwarding method re-evaluates the flags, so two calls in one request may reach
        // different services if a flag changes between them.
        return getDatasourceSearchService().getDatasources(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public Map<String, Long> getMaxStatsMap(IAuthenticatedUser user, FilterParams filterParams, ContentType contentType, Collection<String> statParams) {
        return getDatasourceSearchService().getMaxStatsMap(user, filterParams, contentType, statParams);
    }

    @Override
    public Map<String, Integer> getTagToDatasourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return getDatasourceSearchService().getTagToDatasourceCountMap(user, filterParams);
    }

    @Override
    public Map<String, Integer> getConnectionTypeToDataSourceCountMap(IAuthenticatedUser user, FilterParams filterParams) {
        return getDatasourceSearchService().getConnectionTypeToDataSourceCountMap(user, filterParams);
    }
}
