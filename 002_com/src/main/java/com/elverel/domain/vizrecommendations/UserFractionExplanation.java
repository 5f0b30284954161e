/*
 * Holds three values fixed at construction: a seen percentage, an average view count among similar
 * users and a latest-view string. Nothing checks their range, so percentSeen is not bounded to
 * 0..100 here.
 */
package com.elverel.domain.vizrecommendations;

public class UserFractionExplanation
{
    private int m_percentSeen;
    private int m_avgSimilarUserViews;
    private String m_latestView;

    @SuppressWarnings("unused")
    private UserFractionExplanation() {};

    public UserFractionExplanation(int percentSeen, int avgSimilarUserViews, String latestView)
    {
        m_percentSeen = percentSeen;
        m_avgSimilarUserViews = avgSimilarUserViews;
        m_latestView = latestView;
    }

    public int getPercentSeen() { return m_percentSeen;}
    public int getAvgSimilarUserViews() { return m_avgSimilarUserViews;}
    public String getLatestView() { return m_latestView;}
}
