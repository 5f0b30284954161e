/*
 * Routes each flow search call to one of two implementations chosen by feature flags:
 * FlowSearchService, which queries content exploration, or the general ISearchService. The choice
 * is made afresh on every call through getFlowSearchService, so flipping the flags changes routing
 * for later calls without replacing this bean. Every public method forwards its arguments
 * unchanged, except getOwnerNamesWithCounts, which fixes the entity type.
 */
package com.elverel.domain.content.flows.search;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * The explicit bean name lets callers select this facade, since FlowSearchService is also a
 * component implementing IFlowSearchService. The proxy annotation's justification records the
 * dependency chain through which this bean is reached.
 */
@Component("FlowSearchServiceFacade")
@UseDelayedInstantiationProxy(
    justification = "DocumentCreator -> FlowService ->FlowSearchService -> SearchService -> IndexBuilder ->"
)
public class FlowSearchServiceFacade implements IFlowSearchService {
    /**
     * Feature flag names checked in getFlowSearchService; both must be active to route calls to
     * FlowSearchService.
     */
    public static final String SEARCH_FLOWS_WITH_CRASS_FEATURE_FLAG = "SearchFlowsWithCrass";
    public static final String CRASS_ENABLED_FEATURE_FLAG = "DeployCRASS";

    private final ISearchService m_searchService;
    private final IFeatureActivationService m_featureActivationService;
    private final FlowSearchService m_flowSearchService;

    public FlowSearchServiceFacade(IFeatureActivationService featureActivationService,
                                   ISearchService searchService, FlowSearchService flowSearchService) {

        m_searchService = searchService;
        m_featureActivationService = featureActivationService;
        m_flowSearchService = flowSearchService;
    }

    /**
     * Both flags are read on each call. If the master flag is off, && short-circuits, the per-flow
     * flag is never consulted, and ISearchService handles the call.
     */
    private IFlowSearchService getFlowSearchService() {
        // CRASS should only be enabled if both its master and per-flow features are enabled
        return m_featureActivationService.isFeatureActive(CRASS_ENABLED_FEATURE_FLAG) &&
                m_featureActivationService.isFeatureActive(SEARCH_FLOWS_WITH_CRASS_FEATURE_FLAG) ?
                m_flowSearchService : m_searchService;
    }

    @Override
    public Map<String, Long> getMaxStatsMap(final IAuthenticatedUser user, final FilterParams filterParams,
                                            final ContentType contentType, final Collection<String> statParams)
    {
        // contentType and statParams are forwarded as given; only the target implementation
        // changes with the flags.
        return getFlowSearchService().getMaxStatsMap(user, filterParams, contentType, statParams);
    }

    @Override
    public Map<String, Integer> getTagToFlowCountMap(final IAuthenticatedUser user,
                                                     final FilterParams filterParams) {
        return getFlowSearchService().getTagToFlowCountMap(user, filterParams);
    }

    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(final IAuthenticatedUser user,
                                                            final SearchIndexEntityType entityType,
                                                            final FilterParams filterParams,
                                                            final List<SortOrderClause> sortOrderClauses,
                                                            final PagingParams pagingParams)
    {
        // The entity type sent on is always FLOW, whatever the caller passes.
        return getFlowSearchService().getOwnerNamesWithCounts(user, SearchIndexEntityType.FLOW, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public PageOfItems<IFlow> getFlows(final IAuthenticatedUser user, final FilterParams filterParams,
                                         final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams)
    {
        // Paging, sorting and filters go through untouched; any sanitizing or truncation happens
        // in the chosen implementation.
        return getFlowSearchService().getFlows(user, filterParams, sortOrderClauses, pagingParams);
    }
}
