/*
 * Routes every data-role search call to one of two backends chosen by two feature flags: the
 * content-exploration DataRoleSearchService when both flags are active, otherwise the general
 * ISearchService. The flags are read on each call through getDataRoleSearchService rather than
 * once at construction, so the choice follows the current flag state. Both backends receive the
 * caller's arguments unchanged, except the owner-facet entity type.
 */
package com.elverel.domain.content.dataroles.search;

import com.elverel.core.spring.UseDelayedInstantiationProxy;
import com.elverel.domain.FacetResult;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISearchService;
import com.elverel.domain.search.SearchIndexEntityType;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * This is a facade to handle checking if the DeployCRASS and AskDataContentTypesWithCrass feature flags are enabled or not and calling the right implementation
 */
@Component("DataRoleSearchServiceFacade")
@UseDelayedInstantiationProxy(justification = "DocumentCreator -> DataRoleService -> DataRoleSearchService -> SearchService -> IndexBuilder ->")
public class DataRoleSearchServiceFacade implements IDataRoleSearchService {

    /**
     * These flag names are looked up through IFeatureActivationService; changing either string
     * changes which flag gates the content-exploration path.
     */
    public static final String CRASS_ENABLED_FEATURE_FLAG = "DeployCRASS";

    public static final String SEARCH_DATAROLE_WITH_CRASS_FEATURE_FLAG = "AskDataContentTypesWithCrass";

    private final ISearchService m_searchService;
    private final IFeatureActivationService m_featureActivationService;
    /**
     * This field is held by its concrete type because DataRoleSearchService is the
     * content-exploration implementation, while ISearchService is the fallback.
     */
    private final DataRoleSearchService m_dataRoleSearchService;

    public DataRoleSearchServiceFacade(final IFeatureActivationService featureActivationService,
                                       final ISearchService searchService,
                                       final DataRoleSearchService dataRoleSearchService) {
        m_searchService = searchService;
        m_featureActivationService = featureActivationService;
        m_dataRoleSearchService = dataRoleSearchService;
    }

    @Override
    public PageOfItems<IDataRole> getDataRoles(final IAuthenticatedUser user, final FilterParams filterParams, final List<SortOrderClause> sortOrderClauses, final PagingParams pagingParams) {
        return getDataRoleSearchService().getDataRoles(user, filterParams, sortOrderClauses, pagingParams);
    }

    @Override
    public PageOfItems<FacetResult> getOwnerNamesWithCounts(final IAuthenticatedUser user,
                                                            final SearchIndexEntityType type,
                                                            final FilterParams filterParams,
                                                            final List<SortOrderClause> sortOrderClauses,
                                                            final PagingParams pagingParams) {
        // The caller's type argument is replaced by DATA_ROLE, so whichever backend is chosen is
        // asked only for data-role owners.
        return getDataRoleSearchService().getOwnerNamesWithCounts(user,
                SearchIndexEntityType.DATA_ROLE,
                filterParams,
                sortOrderClauses,
                pagingParams);
    }

    private IDataRoleSearchService getDataRoleSearchService() {
        // both flags must be active to search data roles through CRASS
        if (m_featureActivationService.isFeatureActive(CRASS_ENABLED_FEATURE_FLAG) &&
                m_featureActivationService.isFeatureActive(SEARCH_DATAROLE_WITH_CRASS_FEATURE_FLAG)) {
            return m_dataRoleSearchService;
        } else {
            // If either flag is off, the general search service is used; for example, DeployCRASS
            // on with AskDataContentTypesWithCrass off still falls back here. When the first flag
            // is off, the second is not queried at all.
            return m_searchService;
        }
    }

}
