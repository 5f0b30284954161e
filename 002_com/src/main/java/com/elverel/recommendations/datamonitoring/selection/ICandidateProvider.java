package com.elverel.recommendations.datamonitoring.selection;

import java.util.List;

/**
 * Callers should check hasNext before getNext. A result may hold fewer than maxCandidates entries.
 */
public interface ICandidateProvider {

    /** true if method getNext can return a non-empty list. */
    boolean hasNext();

    /**
     * return a list of candidates or empty if hasNext is false.
     * @param maxCandidates the maximum number of candidates to return
     */
    List<Candidate> getNext(int maxCandidates);
}
