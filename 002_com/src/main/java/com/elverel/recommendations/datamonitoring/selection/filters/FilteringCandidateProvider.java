/*
 * Wraps a candidate provider and applies one filter, pulling more input until the requested quota
 * of accepted candidates is met or the input runs dry. Input arrives in whatever chunk sizes the
 * inner provider returns, so surplus candidates are held in a queue and handed out in order on
 * later calls. Because the class is itself a provider, instances can be chained to stack several
 * filters.
 */
package com.elverel.recommendations.datamonitoring.selection.filters;

import com.google.common.collect.ImmutableList;
import com.elverel.recommendations.datamonitoring.selection.Candidate;
import com.elverel.recommendations.datamonitoring.selection.ICandidateProvider;
import com.elverel.recommendations.datamonitoring.selection.Logging;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilteringCandidateProvider implements ICandidateProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilteringCandidateProvider.class);

    // The source of data
    private final ICandidateProvider m_inputProvider;

    // The filter itself
    private final ICandidateFilter m_filter;

    // Stashes unconsumed elements from the underlying provider
    private final Queue<Candidate> m_buffer = new ArrayDeque<>();

    public FilteringCandidateProvider(final ICandidateProvider inputProvider, final ICandidateFilter filter) {
        m_inputProvider = inputProvider;
        m_filter = filter;
    }

    @Override
    public boolean hasNext() {
        // Buffered leftovers count as remaining input even after the inner provider is exhausted.
        return !m_buffer.isEmpty() || m_inputProvider.hasNext();
    }

    @Override
    public List<Candidate> getNext(final int quota) {
        if (quota <= 0) {
            return Collections.<Candidate>emptyList();
        }

        final List<Candidate> accepted = new ArrayList<Candidate>();

        // Want to fill the quota here, so keep getting batches until either we
        // hit the quota, or run out of input candidates
        while (accepted.size() < quota && hasNext()) {
            // Asks only for the shortfall: with quota 10 and 7 accepted so far, the next batch
            // holds at most 3 candidates.
            final List<Candidate> batch = getNextBatch(quota - accepted.size());
            final List<Candidate> filterResults = m_filter.filter(batch);
            accepted.addAll(filterResults);
        }
        LOGGER.info(Logging.format("getNext for filter {} and quota {} returned {} candidates. Buffer size is {}",
                m_filter.getId(), quota, accepted.size(), m_buffer.size()));
        return accepted;
    }

    /**
     * Returns an immutable snapshot of candidates that were fetched but not yet passed to the
     * filter.
     */
    public List<Candidate> getBuffer() {
        return ImmutableList.copyOf(m_buffer);
    }

    private List<Candidate> getNextBatch(final int size) {
        final List<Candidate> batch = new ArrayList<>();
        while (batch.size() < size && hasNext()) {
            // The inner provider may return more than size, and the extra stays buffered. For
            // example, size 10 with 25 returned leaves 15 queued for the next batch.
            if (m_buffer.isEmpty() && m_inputProvider.hasNext()) {
                // Refill the buffer from the input provider once it has
                // been drained
                m_buffer.addAll(m_inputProvider.getNext(size));
            }
            while (batch.size() < size && !m_buffer.isEmpty()) {
                batch.add(m_buffer.remove());
            }
        }
        return batch;
    }
}
