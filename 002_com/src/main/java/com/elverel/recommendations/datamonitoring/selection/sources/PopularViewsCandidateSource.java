/*
 * Ranks the site's views by usage over a configured window of days and yields them as candidates,
 * most viewed first. The raw usage stats can hold several rows per view, so they are grouped by
 * view id and reduced to a total view count and a distinct user count. These totals decide the
 * order and are also attached to each candidate as attributes. The day window is read from
 * selection settings, keyed by the site service process user and its site.
 */
package com.elverel.recommendations.datamonitoring.selection.sources;

import com.elverel.domain.content.views.usage.IViewUsageStatRecorder;
import com.elverel.domain.content.views.usage.IViewsStat;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.CandidateFactory;
import com.elverel.recommendations.datamonitoring.selection.Logging;
import com.elverel.recommendations.datamonitoring.selection.SheetSelectionSettings;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Yields popular views from the site over the configured number of days in order of most popular.
 */
public class PopularViewsCandidateSource implements ICandidateSource {

    private static final Logger LOGGER = LoggerFactory.getLogger(PopularViewsCandidateSource.class);

    private static final String ID = "popular";
    private static final String TOTAL_USERS = "total-users";
    private static final String TOTAL_VIEWS = "total-views";

    private final IAuthenticatedUser m_siteServiceProcessUser;
    private final CandidateFactory m_candidateFactory;
    private final SheetSelectionSettings m_sheetSelectionSettings;
    private final IViewUsageStatRecorder m_viewUsageStatRecorder;

    /**
     * Per-view aggregate built from all stat rows for one view. It only carries the two totals
     * from the grouping step to the tagging step.
     */
    private static class TotalViews {
        final long m_totalViews;
        final long m_totalUsers;

        TotalViews(final long totalViews, final long totalUsers) {
            m_totalViews = totalViews;
            m_totalUsers = totalUsers;
        }
    }

    public PopularViewsCandidateSource(
            final IAuthenticatedUser siteServiceProcessUser,
            final CandidateFactory candidateFactory,
            final SheetSelectionSettings sheetSelectionSettings,
            final IViewUsageStatRecorder viewUsageStatRecorder) {
        m_siteServiceProcessUser = siteServiceProcessUser;
        m_candidateFactory = candidateFactory;
        m_sheetSelectionSettings = sheetSelectionSettings;
        m_viewUsageStatRecorder = viewUsageStatRecorder;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<Candidate> get() {
        // The window is read once and used for both the query and the log line, so both report the
        // same value.
        final int maxDays = getMaxDays();
        final List<IViewsStat> viewStats = getViewStats(maxDays);
        final Map<Integer, TotalViews> totalViewsByViewId = getTotalViewsByViewId(viewStats);
        final List<Integer> sortedViewIds = getSortedViewIds(totalViewsByViewId);
        LOGGER.info(Logging.format("Found {} view stats for the last {} days with {} unique views",
                viewStats.size(), maxDays, sortedViewIds.size()));
        final List<Candidate> candidates = m_candidateFactory.fromSheetIds(sortedViewIds, ID);
        candidates.forEach(candidate -> {
            // Looks up the aggregate by server view id, the same key the grouping used.
            final TotalViews totalViews = totalViewsByViewId.get(candidate.getSheetIdentifier().getServerViewId());
            candidate.setAttribute(ID, TOTAL_USERS, totalViews.m_totalUsers);
            candidate.setAttribute(ID, TOTAL_VIEWS, totalViews.m_totalViews);
        });
        return candidates;
    }

    private List<IViewsStat> getViewStats(final int maxDays) {
        // Asks the recorder for up to Integer.MAX_VALUE stats, scoped to this single site, over
        // the last maxDays days.
        return m_viewUsageStatRecorder.getMostPopularViews(m_siteServiceProcessUser, Integer.MAX_VALUE,
                Collections.singleton(m_siteServiceProcessUser.getSiteId()), maxDays);
    }

    private int getMaxDays() {
        return m_sheetSelectionSettings.getMaxDaysForViewsStats(m_siteServiceProcessUser.getUser().getLuid(),
                m_siteServiceProcessUser.getSiteLuid());
    }

    private Map<Integer, TotalViews> getTotalViewsByViewId(final List<IViewsStat> viewStats) {
        // Works in two passes. First, groupingBy collects every stat row under its view id. Then
        // each group is collapsed into one TotalViews.
        return viewStats.stream()
                .collect(Collectors.groupingBy(IViewsStat::getViewId))
                .entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> createTotalViews(entry.getValue())));
    }

    private TotalViews createTotalViews(final List<IViewsStat> viewStats) {
        // View counts are summed across rows, while each user is counted once. For example, rows
        // (user 1, 3 views), (user 2, 5 views) and (user 1, 2 views) give 10 total views and 2
        // users.
        final long totalViews = viewStats.stream().mapToInt(IViewsStat::getNViews).sum();
        final long totalUsers = viewStats.stream().map(IViewsStat::getUserId).distinct().count();
        return new TotalViews(totalViews, totalUsers);
    }

    private List<Integer> getSortedViewIds(final Map<Integer, TotalViews> totalViewsByViewId) {
        return totalViewsByViewId
                .entrySet()
                .stream()
                .sorted(Comparator.comparingLong((Map.Entry<Integer, TotalViews> entry) -> entry.getValue().m_totalViews)
                .reversed())
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }
}
