/*
 * Returns one page of names for the sites a user can reach, sorted by name, and wraps each result
 * in a view model. A feature flag picks the source. When LicenseUponLogin is active, the user
 * service is queried directly. Otherwise the site service is queried after a clause is appended
 * that drops sites where the user's role is unlicensed. ObjectMapper converts the paging, filter
 * and sort parameters before either call.
 */
package com.elverel.api.webclient.impl;

import com.google.common.collect.Lists;
import com.elverel.api.webclient.FilterClause;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.ISiteNameSearchService;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.SortOrderClause;
import com.elverel.api.webclient.viewmodels.SiteNameListViewModel;
import com.elverel.api.webclient.viewmodels.SiteNameViewModel;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SiteRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultSiteNameSearchService implements ISiteNameSearchService {
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IFeatureActivationService m_featureActivationService;

    @Autowired
    public DefaultSiteNameSearchService(ISiteService siteService,
                                        IUserService userService,
                                        IFeatureActivationService featureActivationService) {
        m_siteService = siteService;
        m_userService = userService;
        m_featureActivationService = featureActivationService;
    }

    @Override
    public SiteNameListViewModel getSiteNamesAcrossAllPods(IAuthenticatedUser user,
                                                           PagingParams pagingParams,
                                                           FilterParams filterParams) {
        // The sort is fixed to the name field here, so callers cannot change the ordering through
        // this method.
        List<SortOrderClause> sortOrderClauses = Lists.newArrayList(new SortOrderClause("name", true));
        PageOfItems<ISiteSearchResult> sitesPage;

        // With the flag on, no unlicensed-role clause is added and the caller's filterParams
        // passes through unchanged.
        if (m_featureActivationService.isFeatureActive("LicenseUponLogin")) {
            sitesPage = m_userService.getAccessibleSiteNames(user,
                    ObjectMapper.mapPagingParams(pagingParams),
                    ObjectMapper.mapFilterParams(filterParams),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses));
        } else {
            // Filter out any sites where the user is unlicensed.
            filterParams = addUnlicensedSiteRoleFilter(filterParams);
            // The site service takes filter, sort and then paging, which is a different order from
            // the user service call above, so keep each argument order when editing.
            sitesPage = m_siteService.getSiteNamesForUser(user,
                    ObjectMapper.mapFilterParams(filterParams),
                    ObjectMapper.mapSortOrderClauses(sortOrderClauses),
                    ObjectMapper.mapPagingParams(pagingParams));
        }

        // Only the items in the current page are converted; totalCount and moreItems are copied
        // from the service's page unchanged.
        List<SiteNameViewModel> siteNameViewModels = new ArrayList<>();
        for(ISiteSearchResult site : sitesPage.itemsInPage) {
            siteNameViewModels.add(new SiteNameViewModel(site));
        }
        return new SiteNameListViewModel(
                sitesPage.totalCount,
                sitesPage.moreItems,
                siteNameViewModels
        );
    }

    /**
     * Appends a clause of the form siteRole notIn [unlicensed identifier]. A null filterParams
     * becomes a new "and" filter that holds only this clause. Otherwise the caller's own clause
     * list is changed in place and the same object is returned, so the caller's FilterParams also
     * gains the clause.
     */
    private FilterParams addUnlicensedSiteRoleFilter(FilterParams filterParams) {
        if(filterParams == null) {
            filterParams = new FilterParams("and", new ArrayList<FilterClause>());
        }
        filterParams.clauses.add(
                new FilterClause("siteRole",
                        "notIn",
                        Collections.singletonList(SiteRole.UNLICENSED.getStrIdentifier())));
        return filterParams;
    }

}
