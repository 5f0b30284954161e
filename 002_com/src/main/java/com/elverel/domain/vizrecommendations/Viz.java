/*
 * Immutable recommendation value; convertJavaToProtoBuf builds the VizRecService message and picks
 * the explanation field by the runtime class of the explanation.
 */
package com.elverel.domain.vizrecommendations;

import com.elverel.domain.recommendations.protobuf.VizRecServiceOuterClass;

/**
 * A view recommended to a user: its id, its score and why it is recommended.
 */
public class Viz {
    private final int m_vizId;
    private final float m_score;
    private final ExplanationBase m_explanation;

    public Viz(final int vizId, final float score, final ExplanationBase explanation) {
        m_vizId = vizId;
        m_score = score;
        m_explanation = explanation;
    }

    public int getVizId() {
        return m_vizId;
    }

    public float getScore() {
        return m_score;
    }

    public ExplanationBase getExplanation() {
        return m_explanation;
    }

    /**
     * The message sent to clients; a viz without a known explanation is sent without one.
     */
    public VizRecServiceOuterClass.Viz convertJavaToProtoBuf() {
        final VizRecServiceOuterClass.Viz.Builder builder = VizRecServiceOuterClass.Viz.newBuilder()
                .setVizId(m_vizId)
                .setScore(m_score);
        // Popular and data-monitoring explanations carry no data, so their default instances are
        // set, while a similar-users explanation copies its user list. A null explanation matches
        // no instanceof and falls through like an unknown one.
        if (m_explanation instanceof PopularExplanation) {
            builder.setPopularExplanation(VizRecServiceOuterClass.PopularExplanation.getDefaultInstance());
        } else if (m_explanation instanceof SimilarUsersExplanation) {
            builder.setSimilarUsersExplanation(VizRecServiceOuterClass.SimilarUsersExplanation.newBuilder()
                    .addAllUsers(((SimilarUsersExplanation) m_explanation).getUsers()));
        } else if (m_explanation instanceof DataMonitoringExplanation) {
            builder.setDataMonitoringExplanation(VizRecServiceOuterClass.DataMonitoringExplanation.getDefaultInstance());
        }
        return builder.build();
    }
}
