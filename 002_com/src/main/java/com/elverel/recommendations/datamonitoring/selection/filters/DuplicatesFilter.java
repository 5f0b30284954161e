/*
 * Drops any candidate whose sheet was already passed, either by an earlier call or earlier in the
 * same list. Each drop is recorded as a duplicate in the shared statistics.
 */
package com.elverel.recommendations.datamonitoring.selection.filters;

import com.elverel.recommendations.datamonitoring.SheetIdentifier;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.SelectionStatistics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class DuplicatesFilter implements ICandidateFilter {

    private static final String ID = "duplicates-filter";

    /**
     * Grows across calls and is never cleared, so one instance deduplicates a whole run. For
     * example, batches [A, B] then [B, C] return [A, B] and then [C].
     */
    private final Set<SheetIdentifier> m_seen = new HashSet<>();
    private final SelectionStatistics m_statistics;

    public DuplicatesFilter(final SelectionStatistics statistics) {
        m_statistics = statistics;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<Candidate> filter(final List<Candidate> candidates) {
        return candidates.stream()
                .filter(c -> {
                    final SheetIdentifier sheetId = c.getSheetIdentifier();
                    // The first occurrence wins, so the copy that comes first in input order is
                    // the one kept.
                    if (m_seen.contains(sheetId)) {
                        // Already seen this sheet, drop the duplicate
                        m_statistics.addDuplicate(c);
                        return false;
                    } else {
                        // Stash the sheetIds, we'll need to know what is
                        // duplicated
                        m_seen.add(sheetId);
                        return true;
                    }
                })
                .collect(Collectors.toList());
    }
}
