/*
 * Read-only accessors for viz recommendation tuning values: day windows, per-user caps, ALS
 * training settings, BM25 constants, a hybrid weight and a candidate cap.
 */
package com.elverel.recommendations.service;

public interface IVizRecommendationsParameters {
    public int getRecentFilterDays();
    public int getMaxRecommendationsPerUser();
    public int getMaxSimilarSeen();
    @Deprecated public int getNumSimilarUsers();
    public int getTrainFactors();
    public double getRegularizer();
    public int getIterations();
    public double getBm25B();
    public double getBm25K1();
    public int getPopularityUsersDays();
    public double getHybridAlpha();
    public int getMaxDataMonitoringCandidates();
}
