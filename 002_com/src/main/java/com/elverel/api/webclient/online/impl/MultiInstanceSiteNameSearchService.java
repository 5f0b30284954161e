package com.elverel.api.webclient.online.impl;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.ISiteNameSearchService;
import com.elverel.api.webclient.PagingParams;
import com.elverel.api.webclient.impl.ObjectMapper;
import com.elverel.api.webclient.viewmodels.SiteNameListViewModel;
import com.elverel.api.webclient.viewmodels.SiteNameViewModel;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.search.ISiteSearchResult;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.multiinstance.data.client.IMultiInstanceDataClient;
import com.elverel.multiinstance.data.client.ISite;
import com.elverel.multiinstance.data.client.IUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

/**
 * Implementation of ISiteNameSearchService that searches across pods when the
 * configuration key wgserver.sitelookup is set to external.
 */
@Service
@Primary
@ConditionalOnAppConfiguration(key = "wgserver.sitelookup", value = "external")
public class MultiInstanceSiteNameSearchService implements ISiteNameSearchService
{
    private final IAppConfig m_app;
    private final IMultiInstanceDataClient m_midsClient;
    private final ISiteService m_siteService;
    // The max number of sites fetched from the site service for a system admin; read from the
    // page size setting for names-only queries.
    private final int m_maxNamesOnlyPageSize;

    @Autowired
    public MultiInstanceSiteNameSearchService(IAppConfig app, IMultiInstanceDataClient midsClient, ISiteService siteService)
    {
        m_app = app;
        m_midsClient = midsClient;
        m_siteService = siteService;
        // Read once here, so a later config change is not seen by this instance.
        m_maxNamesOnlyPageSize = m_app.getInt("vizportal.max_names_only_page_size");
    }

    /**
     * Paging is done in memory: the sites are collected, filtered, sorted by name, and then
     * paged according to the pagingParams.
     *
     * The implementation follows this order of operations:
     * 1. Filter the MI-DS results in memory
     * 2. Page those results in-memory, as well
     * 3. Place the results in a SiteNameListViewModel.
     */
    @Override
    public SiteNameListViewModel getSiteNamesAcrossAllPods(IAuthenticatedUser user, PagingParams pagingParams, FilterParams filterParams)
    {
        // When case-insensitive, the filter values are mapped to upper case, so site names are
        // upper-cased too before matching.
        boolean caseSensitive = m_app.getBool("saas.multiinstance.case_sensitive_site_names");
        com.elverel.domain.FilterParams newFilterParams = caseSensitive ? ObjectMapper.mapFilterParams(filterParams) : ObjectMapper.mapFilterParamsConvertingToUpper(filterParams);

        // Get sites from MI-DS
        Collection<ISite> miSites = new HashSet<>();
        // With this flag, sites of every MI-DS user sharing the caller's name are merged;
        // otherwise only the user with the caller's auth user id counts, and a missing user adds
        // no sites.
        if (m_app.getBool("vizportal.features.SwitchUnrelatedSites"))
        {
            for (IUser midsUser : m_midsClient.getUsersByUsername(user.getName()))
            {
                miSites.addAll(midsUser.getSites());
            }
        }
        else
        {
            String authUserId = user.getUser().getSystemUser().getAuthUserId();
            IUser miUser = m_midsClient.getUser(authUserId);
            if (miUser != null)
            {
                miSites.addAll(miUser.getSites());
            }
        }

        // Use a map keyed on site uri to ensure uniqueness
        HashMap<String, SiteNameViewModel> uniqueViewModels = new HashMap<>();

        for (ISite site : miSites)
        {
            final String nameToMatch = caseSensitive ? site.getName() : site.getName().toUpperCase();
            if (!FilterHelper.matches(newFilterParams, null, nameToMatch))
            {
                continue;
            }

            // Map to SiteNameViewModel
            final String uri = site.getUri();
            // Keyed by uri, and a later put wins, so site service entries added below replace
            // MI-DS entries with the same uri.
            uniqueViewModels.put(uri, new SiteNameViewModel(site.getName(), uri));
        }

        // If the user is a system admin, also include the sites from the site service
        if (user.isSystemAdmin())
        {
            // Get sites from the site service
            PageOfItems<ISiteSearchResult> sites;
            // Only the first page of at most m_maxNamesOnlyPageSize sites is fetched; any sites
            // beyond it are left out.
            sites = m_siteService.getSiteNamesForUser(user, newFilterParams, null, new com.elverel.domain.PagingParams(0, m_maxNamesOnlyPageSize));
            for (ISiteSearchResult result : sites.itemsInPage)
            {
                String name = result.getName();
                String uri = result.getUrlNamespace();
                uniqueViewModels.put(uri, new SiteNameViewModel(name, uri));
            }
        }

        // Sort all the view models by name
        List<SiteNameViewModel> viewModels = new ArrayList<>(uniqueViewModels.size());
        // Sorting uses the original names with case-sensitive compareTo, not the upper-cased match
        // values.
        viewModels.addAll(uniqueViewModels.values());
        viewModels.sort((o1, o2) -> o1.getName().compareTo(o2.getName()));

        // Do paging locally
        List<SiteNameViewModel> siteNameViewModels = new ArrayList<>(viewModels.size());
        siteNameViewModels.addAll(viewModels);

        // totalCount is the count after filtering and de-duplication, before paging.
        PageOfItems<SiteNameViewModel> models = createPageOfItems(siteNameViewModels, pagingParams);
        return new SiteNameListViewModel(models.totalCount, models.moreItems, models.itemsInPage);
    }

    /**
     * A startIndex past items.size() gives an empty page. Example: 25 items,
     * startIndex 20, maxItems 10 gives items 20 to 24 and moreItems false; startIndex 0 gives
     * items 0 to 9 and moreItems true.
     */
    public <T> PageOfItems<T> createPageOfItems(List<T> items, PagingParams pagingParams)
    {
        if (items == null)
        {
            // A null list yields null, not an empty page.
            return null;
        }

        // The page is a subList view backed by items, not a copy.
        List<T> page = items.subList(Math.min(pagingParams.startIndex, items.size()), Math.min(pagingParams.startIndex + pagingParams.maxItems, items.size()));
        boolean moreItems = pagingParams.startIndex + page.size() < items.size();
        return new PageOfItems<>(page, items.size(), moreItems);
    }
}
