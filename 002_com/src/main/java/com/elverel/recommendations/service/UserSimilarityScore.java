/*
 * A user id paired with a similarity score, never reassigned after construction, used as a heap
 * entry when picking the most similar viewers.
 */
package com.elverel.recommendations.service;

final class UserSimilarityScore {
    private int m_userId;
    private double m_score;

    UserSimilarityScore(int userId, double score) {
        this.m_userId = userId;
        this.m_score = score;
    }

    int getUserId() {
        return m_userId;
    }

    double getScore() {
        return m_score;
    }
}
