package com.elverel.recommendations.datamonitoring.selection.filters;

import com.elverel.recommendations.datamonitoring.selection.Candidate;

import java.util.List;

/**
 * One stage of selection. FilteringCandidateProvider calls filter once per batch, so a filter may
 * keep state across calls, as DuplicatesFilter does.
 */
public interface ICandidateFilter {
    String getId();

    /**
     * This method is given a list of candidates and may choose to remove, filter, sort or
     * augment those candidates. This method may not change the order of the list that is passed in,
     * but it may return a new list if candidates need to be reordered.
     *
     * @param candidates a list of candidates
     * @return a list of candidates, may be the same as the list that was passed in
     */
    List<Candidate> filter(List<Candidate> candidates);
}
