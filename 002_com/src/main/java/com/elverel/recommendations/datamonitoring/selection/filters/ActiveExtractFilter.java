/*
 * Keeps only candidates whose sheet has an active extract, asking the extract view filter on
 * behalf of the site service process user. Each dropped candidate is recorded as rejected under
 * this filter's id, and the survivors keep their input order.
 */
package com.elverel.recommendations.datamonitoring.selection.filters;

import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.recommendations.datamonitoring.datacatalog.ActiveExtractViewFilter;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.SelectionStatistics;

import java.util.List;
import java.util.stream.Collectors;

public class ActiveExtractFilter implements ICandidateFilter {

    /**
     * Key under which rejections are counted in the shared selection statistics.
     */
    private static final String ID = "active-extract-filter";

    private final IAuthenticatedUser m_siteServiceProcessUser;
    private final ActiveExtractViewFilter m_activeExtractViewFilter;
    private final SelectionStatistics m_statistics;

    public ActiveExtractFilter(
            final SelectionStatistics statistics,
            final ActiveExtractViewFilter activeExtractViewFilter,
            final IAuthenticatedUser siteServiceProcessUser) {

        m_statistics = statistics;
        m_activeExtractViewFilter = activeExtractViewFilter;
        m_siteServiceProcessUser = siteServiceProcessUser;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public List<Candidate> filter(final List<Candidate> candidates) {
        // Runs one extract lookup per candidate. The rejection is recorded inside the predicate,
        // so statistics update while the stream is collected.
        return candidates.stream()
                .filter(c -> {
                    // Filter out anything that doesn't have an extract
                    if ( m_activeExtractViewFilter.hasActiveExtract( m_siteServiceProcessUser, c.getSheetIdentifier() ) ){
                        return true;
                    } else {
                        m_statistics.addRejected(ID, c);
                        return false;
                    }
                })
                .collect(Collectors.toList());
    }
}
