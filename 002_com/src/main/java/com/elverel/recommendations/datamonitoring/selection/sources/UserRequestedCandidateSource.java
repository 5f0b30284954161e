/*
 * Supplies selection candidates for the views that users have requested for one site. On each
 * call, get looks up the requested view ids for the site and has the factory turn them into
 * candidates tagged with this source's id. It then sorts them by server view id. A SQL failure is
 * rethrown as an unchecked exception that names the site.
 */
package com.elverel.recommendations.datamonitoring.selection.sources;

import com.google.common.collect.Lists;
import com.vallalor.datamonitoring.monitor.service.UserMonitoredViewsService;
import com.elverel.domain.site.ISite;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.CandidateFactory;
import com.elverel.recommendations.datamonitoring.selection.Logging;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

public class UserRequestedCandidateSource implements ICandidateSource {

    /**
     * Serves both as the value of getId and as the tag passed to the factory, so every candidate
     * built here carries this source's id.
     */
    private static final String ID = "user-requested";

    private final ISite m_site;
    private final CandidateFactory m_candidateFactory;
    private final UserMonitoredViewsService m_userMonitoredViewsService;

    public UserRequestedCandidateSource(final ISite site, final CandidateFactory candidateFactory,
                                        final UserMonitoredViewsService userMonitoredViewsService) {
        m_site = site;
        m_candidateFactory = candidateFactory;
        m_userMonitoredViewsService = userMonitoredViewsService;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<Candidate> get() {
        try {
            // A Set gives no order guarantee in general, which is why the factory's output is
            // sorted below.
            Set<UUID> requestedViews = m_userMonitoredViewsService.listRequestedViewsForSite(m_site.getId());
            // Sorting ascending by server view id makes calls on the same set of views return the
            // same order: ids 9, 3, 5 come back as 3, 5, 9. Ties keep the factory's order, since
            // sorting an ordered stream is stable.
            return m_candidateFactory.fromSheetLuids(Lists.newArrayList(requestedViews), ID)
                    .stream()
                    // Make sure the output is somewhat stable
                    .sorted(Comparator.comparingInt(candidate -> candidate.getSheetIdentifier().getServerViewId()))
                    .collect(Collectors.toList());
        } catch (final SQLException e) {
            // get declares no checked exception, so the SQLException is wrapped with the cause
            // kept and the site formatted into the message.
            throw new RuntimeException("Error listing requested views for site: " + Logging.formatSite(m_site), e);
        }
    }

}
