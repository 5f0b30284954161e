package com.elverel.recommendations.datamonitoring.selection;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Responsible for fetching views on one site and selecting which of them should be monitored.
 * A few factors affect the final selection size. These are:
 * <ul>
 *     <li>{@link SelectionQuota}
 *     - method for calculating the number of views to be monitored</li>
 *     <li>{@link CandidateProviderFactory}
 *     - creates the provider of candidate views for the site</li>
 * </ul>
 */
@Component
public class SheetSelector {

    private final IAuthorizationService m_authorizationService;
    private final CandidateProviderFactory m_candidateProviderFactory;
    private final IWorkbookService m_workbookService;
    private final SheetSelectionSettings m_settings;
    private final SelectionStatisticsWriter m_statisticsWriter;
    private final SheetSelectionWriter m_selectionWriter;

    @Autowired
    public SheetSelector(@Nonnull IAuthorizationService authorizationService,
            @Nonnull CandidateProviderFactory candidateProviderFactory, @Nonnull IWorkbookService workbookService,
            @Nonnull SheetSelectionSettings settings, @Nonnull SelectionStatisticsWriter statisticsWriter,
            @Nonnull SheetSelectionWriter selectionWriter) {

        m_authorizationService = authorizationService;
        m_candidateProviderFactory = candidateProviderFactory;
        m_workbookService = workbookService;
        m_settings = settings;
        m_statisticsWriter = statisticsWriter;
        m_selectionWriter = selectionWriter;
    }

    /**
     * Fetches views on one site and selects which of them should be monitored.
     */
    @Nonnull
    public SelectionStatistics updateSelectedSheets(@Nonnull ISite site) {
        // Taken before any work, so the recorded processing time covers quota, candidate fetching
        // and the selection write, but not the statistics write.
        Instant startTime = Instant.now();

        SelectionStatistics statistics = new SelectionStatistics();

        // the cross-site user is used for reading settings and counting views on the site,
        // the site user for fetching candidates from the site
        IAuthenticatedUser xSiteServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
        IAuthenticatedUser siteServiceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                site.getId(), site.getLuid(), site.getName(), site.getUrlNamespace());

        SelectionQuota selectionQuota = createSelectionQuota(xSiteServiceProcessUser, site);
        statistics.setSelectionQuota(selectionQuota);
        int quota = selectionQuota.getQuota();

        ICandidateProvider candidateProvider = m_candidateProviderFactory.create(site, siteServiceProcessUser, statistics);
        // An empty provider aborts the site before anything is written. The stored selection and
        // the statistics are then left as they were.
        if (!candidateProvider.hasNext()) {
            throw new RuntimeException("Candidate provider has no candidates");
        }

        // The provider may return more candidates than the quota, so the surplus is cut off
        List<Candidate> candidates = candidateProvider.getNext(quota);
        if (candidates.size() > quota) {
            statistics.addOverQuota(candidates.subList(quota, candidates.size()));
            candidates = candidates.subList(0, quota);
        }
        // The same statistics object is passed to the writer, which adds the previous, removed and
        // added counts. It is persisted only after that.
        statistics.addSelected(candidates);
        m_selectionWriter.write(site, candidates, statistics);

        statistics.setSiteProcessingTime(Duration.between(startTime, Instant.now()));
        m_statisticsWriter.write(statistics);
        return statistics;
    }

    /**
     * Settings and the view count are both read as the cross-site user, never as the site user.
     */
    private SelectionQuota createSelectionQuota(
            @Nonnull IAuthenticatedUser xSiteServiceProcessUser,
            @Nonnull ISite site) {
        String userLuid = xSiteServiceProcessUser.getUser().getLuid();
        String siteLuid = site.getLuid();
        int minimumMonitoredPerSite = m_settings.getMinimumMonitoredPerSite(userLuid, siteLuid);
        float siteMonitoringRatio = m_settings.getSiteMonitoringRatio(userLuid, siteLuid);

        int viewsInSite = m_workbookService.getViewsOnSiteCount(xSiteServiceProcessUser, site.getId());
        return new SelectionQuota(viewsInSite, minimumMonitoredPerSite, siteMonitoringRatio);
    }
}
