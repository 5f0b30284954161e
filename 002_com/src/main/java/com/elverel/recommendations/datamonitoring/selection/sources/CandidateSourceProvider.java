package com.elverel.recommendations.datamonitoring.selection.sources;

import com.google.common.collect.Lists;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.ICandidateProvider;
import com.elverel.recommendations.datamonitoring.selection.Logging;
import com.elverel.recommendations.datamonitoring.selection.SelectionStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This provider aggregates candidates from multiple finite sources. Each source is consumed
 * once, in order. This acts as a join-like operation, taking multiple sources and jointly
 * yielding from all sources.
 *
 */
public class CandidateSourceProvider implements ICandidateProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger(CandidateSourceProvider.class);

    // The source of candidates, in priority order
    private final List<ICandidateSource> m_candidateSources;
    private final SelectionStatistics m_selectionStatistics;

    public CandidateSourceProvider(final List<ICandidateSource> candidateSources,
                                   final SelectionStatistics selectionStatistics) {
        // The list is copied because sources are removed as they are consumed. The caller's list
        // is left intact.
        m_candidateSources = Lists.newArrayList(candidateSources);
        m_selectionStatistics = selectionStatistics;
    }

    @Override
    public boolean hasNext() {
        // If there are any sources remaining, there is definitely the potential
        // for more data to fetch.
        return !m_candidateSources.isEmpty();
    }

    @Override
    public List<Candidate> getNext(final int quota) {
        if (quota <= 0 || !hasNext()) {
            return Collections.emptyList();
        }

        final List<Candidate> allCandidates = new ArrayList<>();
        // Keep looping until either we fill the quota or there is no more data
        // remaining.
        while (allCandidates.size() < quota && hasNext()) {
            // Each source is taken whole and dropped from the list, so no source is read twice.
            // One call can return more than quota: quota 5 with a first source of 20 returns all
            // 20.
            final ICandidateSource source = m_candidateSources.remove(0);
            final List<Candidate> candidates = source.get();
            LOGGER.info(Logging.format("Got {} candidates from source {}", candidates.size(), source.getId()));
            // Counts are recorded per source as proposed, before any filter runs.
            m_selectionStatistics.addProposedByCount(source.getId(), candidates.size());
            allCandidates.addAll(candidates);
        }
        LOGGER.info(
                Logging.format("getNext for quota {} returned {} candidates.  {} sources remaining.", quota, allCandidates.size(),
                        m_candidateSources.size()));
        return allCandidates;
    }
}
