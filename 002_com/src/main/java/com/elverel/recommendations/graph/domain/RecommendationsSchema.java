package com.elverel.recommendations.graph.domain;

/**
 * Holds constants only, and the private constructor prevents instantiation.
 */
public final class RecommendationsSchema {
    // Database schema holding all recommendations graph tables and sequences.
    public static final String NAME = "recommendations";

    private RecommendationsSchema() {
    }
}
