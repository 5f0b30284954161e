/*
 * Assembles a fresh candidate pipeline for each site. Four candidate sources feed a
 * CandidateSourceProvider, and four filters then wrap it one inside the next. The injected
 * services are shared by every pipeline created. Each create call builds its own CandidateFactory
 * bound to the given process user, and passes the caller's statistics object to the source
 * provider and to every filter.
 */
package com.elverel.recommendations.datamonitoring.selection;

import com.vallalor.config.IConfigSource;
import com.vallalor.datamonitoring.monitor.service.BadViewExclusionService;
import com.vallalor.datamonitoring.monitor.service.UserMonitoredViewsService;
import com.elverel.domain.content.views.usage.IViewUsageStatRecorder;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.subscription.ISubscriptionService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IFavoritesService;
import com.elverel.recommendations.datamonitoring.datacatalog.ActiveExtractViewFilter;
import com.elverel.recommendations.datamonitoring.selection.filters.ActiveExtractFilter;
import com.elverel.recommendations.datamonitoring.selection.filters.BadViewFilter;
import com.elverel.recommendations.datamonitoring.selection.filters.DuplicatesFilter;
import com.elverel.recommendations.datamonitoring.selection.filters.FilteringCandidateProvider;
import com.elverel.recommendations.datamonitoring.selection.filters.ICandidateFilter;
import com.elverel.recommendations.datamonitoring.selection.filters.LaunchDarklyFilter;
import com.elverel.recommendations.datamonitoring.selection.sources.CandidateSourceProvider;
import com.elverel.recommendations.datamonitoring.selection.sources.FavoritesCandidateSource;
import com.elverel.recommendations.datamonitoring.selection.sources.ICandidateSource;
import com.elverel.recommendations.datamonitoring.selection.sources.PopularViewsCandidateSource;
import com.elverel.recommendations.datamonitoring.selection.sources.SubscribedViewsCandidateSource;
import com.elverel.recommendations.datamonitoring.selection.sources.UserRequestedCandidateSource;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class CandidateProviderFactory {

    private final IWorkbookService m_workbookService;
    /**
     * Used only by UserRequestedCandidateSource.
     */
    private final UserMonitoredViewsService m_userMonitoredViewsService;
    /**
     * Used only by BadViewFilter.
     */
    private final BadViewExclusionService m_badViewExclusionService;
    /**
     * Used only by ActiveExtractFilter.
     */
    private final ActiveExtractViewFilter m_activeExtractViewFilter;
    private final IFavoritesService m_favoritesService;
    private final ISubscriptionService m_subscriptionService;
    private final IViewUsageStatRecorder m_viewUsageStatRecorder;
    /**
     * Used only by PopularViewsCandidateSource.
     */
    private final SheetSelectionSettings m_sheetSelectionSettings;
    /**
     * m_env and m_configSource are used only by LaunchDarklyFilter.
     */
    private final Environment m_env;
    private final IConfigSource m_configSource;

    @Autowired
    public CandidateProviderFactory(IWorkbookService workbookService, UserMonitoredViewsService userMonitoredViewsService,
            BadViewExclusionService badViewExclusionService, ActiveExtractViewFilter activeExtractViewFilter,
            IFavoritesService favoritesService, ISubscriptionService subscriptionService,
            IViewUsageStatRecorder viewUsageStatRecorder, SheetSelectionSettings sheetSelectionSettings, Environment env,
            IConfigSource configSource) {
        m_workbookService = workbookService;
        m_userMonitoredViewsService = userMonitoredViewsService;
        m_badViewExclusionService = badViewExclusionService;
        m_activeExtractViewFilter = activeExtractViewFilter;
        m_favoritesService = favoritesService;
        m_subscriptionService = subscriptionService;
        m_viewUsageStatRecorder = viewUsageStatRecorder;
        m_sheetSelectionSettings = sheetSelectionSettings;
        m_env = env;
        m_configSource = configSource;
    }

    public ICandidateProvider create(ISite site, IAuthenticatedUser siteServiceProcessUser, SelectionStatistics statistics) {

        // One factory is shared by all four sources, so every candidate carries the process user's
        // site id and luid.
        CandidateFactory candidateFactory = new CandidateFactory(m_workbookService, siteServiceProcessUser);

        // The sources are handed to CandidateSourceProvider in this order, and that class
        // determines how the order is used.
        List<ICandidateSource> sources = Arrays.asList(
                new UserRequestedCandidateSource(site, candidateFactory, m_userMonitoredViewsService),
                new FavoritesCandidateSource(siteServiceProcessUser, m_favoritesService, candidateFactory),
                new SubscribedViewsCandidateSource(siteServiceProcessUser, m_subscriptionService, m_workbookService, candidateFactory),
                new PopularViewsCandidateSource(siteServiceProcessUser, candidateFactory, m_sheetSelectionSettings, m_viewUsageStatRecorder));
        ICandidateProvider sourceProvider = new CandidateSourceProvider(sources, statistics);

        // Because each filter wraps the previous provider, DuplicatesFilter sits directly on the
        // source provider and ActiveExtractFilter is outermost. Reordering this list changes the
        // nesting.
        List<ICandidateFilter> filters = Arrays.asList(
                new DuplicatesFilter(statistics),
                new LaunchDarklyFilter(m_env, m_configSource, statistics),
                new BadViewFilter(statistics, site, m_badViewExclusionService),
                new ActiveExtractFilter(statistics, m_activeExtractViewFilter, siteServiceProcessUser)
        );

        // chain the filters, each wrapping the previous provider
        ICandidateProvider previousProvider = sourceProvider;
        // After four passes the result is F(F(F(F(source, Duplicates), LaunchDarkly), BadView),
        // ActiveExtract), where F is FilteringCandidateProvider.
        for (ICandidateFilter filter : filters) {
            previousProvider = new FilteringCandidateProvider(previousProvider, filter);
        }
        // Callers receive only the outermost provider; with an empty filter list this would be the
        // source provider itself.
        return previousProvider;
    }
}
