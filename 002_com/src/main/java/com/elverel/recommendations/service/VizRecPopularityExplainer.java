/*
 * Builds popularity explanations for user-viz pairs in two passes. First, fit scores each
 * recommended pair with the popularity model. Then it turns every stored score into a z-score,
 * using the mean and standard deviation over all stored pairs. getExplanation reads the result and
 * returns null for pairs fit never stored. The map is never cleared, so a later fit also
 * re-standardizes entries that are already standardized.
 */
package com.elverel.recommendations.service;

import com.elverel.recommendations.ml.popularity.UserPopularity;
import com.elverel.recommendations.ml.representation.VizRecPopularityExplanation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.collections.api.block.procedure.primitive.IntObjectProcedure;
import org.eclipse.collections.api.tuple.primitive.IntIntPair;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;
import org.eclipse.collections.impl.tuple.primitive.PrimitiveTuples;

public class VizRecPopularityExplainer {

    private final UserPopularity m_popularityModel;
    private Map<IntIntPair, VizRecPopularityExplanation> m_popularityExplanationsMap;

    public VizRecPopularityExplainer(UserPopularity popularityModel) {
        m_popularityModel = popularityModel;
        m_popularityExplanationsMap = new HashMap<>();
    }

    public void fit(IntObjectHashMap<List<VizScore>> userRecsMap) {
        // Pairs are keyed by user and viz, so a repeated recommendation for the same pair
        // overwrites the earlier entry and counts once in the statistics.
        userRecsMap.forEachKeyValue((IntObjectProcedure<List<VizScore>> & Serializable) (key, vizRecs) -> {
            for (VizScore rec : vizRecs) {
                IntIntPair userVizPair = PrimitiveTuples.pair(key, rec.getVizId());
                m_popularityExplanationsMap.put(userVizPair, new VizRecPopularityExplanation(
                        m_popularityModel.predict(key, rec.getVizId())
                ));
            }
        });
        //Compute mean and standard deviations of the scores
        double[] scores = m_popularityExplanationsMap.values().stream().map(
                m -> m.getScore()).mapToDouble(Double::doubleValue).toArray();
        // Mean and standard deviation come from the shared helpers in VizRecommendationsExplainer.
        // For example, raw scores 1, 2 and 3 give a mean of 2.
        double mean = VizRecommendationsExplainer.computeMean(scores);
        double std = VizRecommendationsExplainer.computeStd(scores);
        //Standardize scores
        for (Map.Entry<IntIntPair, VizRecPopularityExplanation> entry :
                m_popularityExplanationsMap.entrySet()) {
            double zScore = VizRecommendationsExplainer.computeZScore(
                    entry.getValue().getScore(), mean, std);
            // setValue replaces values during iteration without adding or removing keys, so the
            // entry-set loop stays valid.
            entry.setValue(new VizRecPopularityExplanation(zScore));
        }
    }

    public VizRecPopularityExplanation getExplanation(int userId, int vizId) {
        return m_popularityExplanationsMap.get(PrimitiveTuples.pair(userId, vizId));
    }
}
