/*
 * Holds one viz's blended score, its ALS and popularity parts, and the data monitoring candidate
 * flag. Its natural ordering is descending by total score, so a plain sort puts the best
 * recommendation first.
 */
package com.elverel.recommendations.service;

/**
 * Internally used for sorting, by desired descending score
 */
final class VizScore implements Comparable<VizScore> {
    private final int m_vizId;
    private final double m_score;
    private final double m_alsScore;
    private final double m_popularityScore;
    private final boolean m_isDataMonitoringCandidate;

    /**
     * Short form with both score parts zero and the candidate flag false.
     */
    VizScore(int v, double s) {
        m_vizId = v;
        m_score = s;
        m_alsScore = 0.0;
        m_popularityScore = 0.0;
        m_isDataMonitoringCandidate = false;
    }

    VizScore(int v, double s, double alsScore, double popularityScore,
             boolean isDataMonitoringCandidate) {
        m_vizId = v;
        m_score = s;
        m_alsScore = alsScore;
        m_popularityScore = popularityScore;
        m_isDataMonitoringCandidate = isDataMonitoringCandidate;
    }

    int getVizId() {
        return m_vizId;
    }

    double getScore() {
        return m_score;
    }

    double getAlsScore() {
        return m_alsScore;
    }

    double getPopularityScore() {
        return m_popularityScore;
    }

    boolean getIsDataMonitoringCandidate() {
        return m_isDataMonitoringCandidate;
    }

    /**
     * The arguments are swapped so higher scores sort first; Double.compare ranks NaN above every
     * number, so a NaN score would sort to the front.
     */
    @Override
    public int compareTo(VizScore o) {
        // descending order
        return Double.compare(o.m_score, m_score);
    }
}
