/*
 * Result of a value match: the average match weight, the individual matches and the response set
 * name.
 */
package com.elverel.domain.content.dataroles.model;

import java.util.List;

public class MatchValuesResponse {
    private final Double m_averageMatchWeight;
    private final List<ValueMatch> m_matches;
    private final String m_valueMatchResponseSet;

    /**
     * The weight arrives as a primitive double and is boxed, so getAverageMatchWeight never
     * returns null, while the list and response set may be null.
     */
    public MatchValuesResponse(double averageMatchWeight, List<ValueMatch> matches, String matchResponseSet) {
        m_averageMatchWeight = averageMatchWeight;
        m_matches = matches;
        m_valueMatchResponseSet = matchResponseSet;
    }

    public Double getAverageMatchWeight() { return m_averageMatchWeight; }

    public List<ValueMatch> getMatches() { return m_matches; }

    public String getMatchResponseSet() { return m_valueMatchResponseSet; }
}
