/*
 * Drops candidates whose sheet appears in the site's excluded views, which are grouped by
 * exclusion reason. The exclusion sets are fetched once when the filter is built and reused on
 * every call to filter, so this instance does not see later changes to the exclusions. A rejected
 * candidate gets a reason attribute naming its exclusion reason and is counted as rejected in the
 * shared statistics.
 */
package com.elverel.recommendations.datamonitoring.selection.filters;

import com.vallalor.datamonitoring.monitor.service.BadViewExclusionReason;
import com.vallalor.datamonitoring.monitor.service.BadViewExclusionService;
import com.elverel.domain.site.ISite;
import com.elverel.recommendations.datamonitoring.SheetIdentifier;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.Logging;
import com.elverel.recommendations.datamonitoring.selection.SelectionStatistics;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class BadViewFilter implements ICandidateFilter {

    private static final String ID = "bad-view-filter";

    /**
     * Maps each exclusion reason to its set of excluded sheets, already converted to the local
     * SheetIdentifier type so candidate lookups compare like types.
     */
    private final Map<BadViewExclusionReason, Set<SheetIdentifier>> m_badViews;
    private final SelectionStatistics m_statistics;

    public BadViewFilter(final SelectionStatistics statistics,
                         final ISite site, final BadViewExclusionService badViewExclusionService) {
        m_statistics = statistics;
        // A database failure is rethrown unchecked, so construction fails rather than producing a
        // filter with no exclusion map.
        try {
            m_badViews = badViewExclusionService
                    .fetchExcludedWorkbooks(site.getId())
                    .entrySet()
                    .stream()
                    .collect(Collectors.toMap(Map.Entry::getKey,
                            entry -> convertSheetIdentifiers(entry.getValue())));
        } catch (final SQLException e) {
            throw new RuntimeException("Error fetching bad views for site: " + Logging.formatSite(site), e);
        }
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<Candidate> filter(final List<Candidate> candidates) {
        return candidates.stream()
                         .filter(c -> !isBadView(c))
                         .collect(Collectors.toList());
    }

    private boolean isBadView(final Candidate candidate) {
        // anyMatch stops at the first reason whose set holds the sheet. A sheet excluded for
        // several reasons is therefore tagged and counted once, with whichever reason the map
        // yields first.
        return m_badViews.entrySet()
                         .stream()
                         .anyMatch(entry -> {
                             if (entry.getValue().contains(candidate.getSheetIdentifier())) {
                                 candidate.setAttribute(ID, "reason", entry.getKey().toString());
                                 m_statistics.addRejected(ID, candidate);
                                 return true;
                             }
                             return false;
                         });
    }

    private Set<SheetIdentifier> convertSheetIdentifiers(
            Set<com.vallalor.datamonitoring.SheetIdentifier> sheetIds) {
        // Copies the four id fields across one to one. Because the result is a set, entries that
        // compare equal collapse into one.
        return sheetIds.stream()
                       .map(s -> new SheetIdentifier(
                               s.getServerViewLuid(),
                               s.getServerViewId(),
                               s.getSiteLuid(),
                               s.getSiteId()))
                       .collect(Collectors.toSet());
    }
}
