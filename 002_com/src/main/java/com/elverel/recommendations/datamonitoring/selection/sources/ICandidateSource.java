package com.elverel.recommendations.datamonitoring.selection.sources;

import com.elverel.recommendations.datamonitoring.selection.Candidate;

import java.util.List;

/**
 * CandidateSourceProvider reads each source once and takes its whole list.
 */
public interface ICandidateSource {

    String getId();

    /**
     * Returns a fixed set of candidates in priority order from this source.
     *
     * @return a finite list of candidates
     */
    List<Candidate> get();
}
