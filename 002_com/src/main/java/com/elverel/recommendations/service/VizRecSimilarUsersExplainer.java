/*
 * For each user's recommended vizzes, finds up to m_maxSimilarSeen users who viewed the viz and
 * appear in the ALS similarity scores for that user, and stores them most similar first. The
 * explanation score is the top similarity divided by the squared Frobenius norm of the user
 * factors. fit builds a viz-to-viewers index, fills the explanations map, then replaces every
 * score with its z-score across all stored pairs. getExplanation returns null for unstored pairs,
 * including those of user -1 and every pair when m_maxSimilarSeen is zero or negative.
 */
package com.elverel.recommendations.service;

import com.elverel.recommendations.ml.data.UserViewDatum;
import com.elverel.recommendations.ml.matrix.ImplicitALSModel;
import com.elverel.recommendations.ml.representation.VizRecSimilarUsersExplanation;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.eclipse.collections.api.block.procedure.primitive.IntObjectProcedure;
import org.eclipse.collections.api.block.procedure.primitive.IntProcedure;
import org.eclipse.collections.api.tuple.primitive.IntIntPair;
import org.eclipse.collections.impl.list.mutable.primitive.IntArrayList;
import org.eclipse.collections.impl.map.mutable.primitive.IntDoubleHashMap;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;
import org.eclipse.collections.impl.tuple.primitive.PrimitiveTuples;

public class VizRecSimilarUsersExplainer {

    private final List<UserViewDatum> m_viewsStats;
    private final ImplicitALSModel m_alsModel;
    private final int m_maxSimilarSeen;
    private final double m_squaredFrobeniusNorm;
    private Map<IntIntPair, VizRecSimilarUsersExplanation> m_similarUsersExplanationsMap;

    public VizRecSimilarUsersExplainer(List<UserViewDatum> viewsStats, ImplicitALSModel alsModel, int maxSimilarSeen) {
        m_viewsStats = viewsStats;
        m_alsModel = alsModel;
        m_maxSimilarSeen = maxSimilarSeen;
        // Clamping the norm to at least 1e-6 before squaring keeps the divisor positive. A norm of
        // 0 gives 1e-12, and a norm of 2 gives 4.
        m_squaredFrobeniusNorm = Math.pow(Math.max(alsModel.getUserFactorsFrobeniusNorm(), 1e-6), 2.0);
        m_similarUsersExplanationsMap = new HashMap<>();
    }

    // generate viz -> users map for fast access
    private IntObjectHashMap<IntArrayList> generateVizToUsersMap() {
        // A user with several positive rows for the same viz is added once per row, so that user
        // can appear more than once in the viz's list.
        IntObjectHashMap<IntArrayList> viewToUsersMap = new IntObjectHashMap<>();
        m_viewsStats.forEach(ele -> {
            int userId = ele.getUserId();
            int vizId = ele.getViewId();
            // Only view feedbacks with positive counts are considered
            if (ele.getViewCount() > 0) {
                IntArrayList val = viewToUsersMap.getIfAbsentPut(vizId, new IntArrayList());
                val.add(userId);
            }
        });
        return viewToUsersMap;
    }

    // Get a reverse array of top m_maxSimilarSeen similar users who have seen the viz
    private int[] getSimilarUsersSeenViz(IntArrayList usersSeenViz, IntDoubleHashMap similarUsersWithScores) {
        // The min-heap is ordered by score, so the least similar kept user sits at the head and is
        // the one evicted.
        PriorityQueue<UserSimilarityScore> minHeap = new PriorityQueue<>(
            Comparator.comparing(UserSimilarityScore::getScore)
        );
        usersSeenViz.forEach((IntProcedure & Serializable) u -> {
            // Viewers with no similarity score for this user are ignored entirely.
            if (!similarUsersWithScores.containsKey(u)) {
                return;
            }
            if (minHeap.size() < m_maxSimilarSeen) {
                minHeap.add(
                        new UserSimilarityScore(
                                u,
                                similarUsersWithScores.get(u)
                        )
                );
            } else {
                // Once the heap is full, a viewer replaces the head only when strictly more
                // similar, so ties keep the earlier user. With a cap of 2 and kept scores 0.3 and
                // 0.5, a viewer at 0.4 evicts 0.3, but one at 0.3 does not.
                if (similarUsersWithScores.get(minHeap.peek().getUserId())
                        < similarUsersWithScores.get(u)) {
                    minHeap.remove();
                    minHeap.add(
                            new UserSimilarityScore(
                                    u,
                                    similarUsersWithScores.get(u)
                            )
                    );
                }
            }
        });
        IntArrayList pickedSimilarUsers = new IntArrayList();
        // Polling yields ascending scores, so the reversal below puts the most similar user at
        // index 0.
        while (!minHeap.isEmpty()) {
            pickedSimilarUsers.add(minHeap.poll().getUserId());
        }
        return pickedSimilarUsers.toReversed().toArray();
    }

    /**
     * Similarity scores are fetched once per user and reused for all of that user's
     * recommendations. Entries from earlier calls stay in the map and are re-standardized with the
     * new ones.
     */
    public void fit(IntObjectHashMap<List<VizScore>> userRecsMap) {
        // generate auxiliary data structures for fast access
        // generate viz -> users map
        IntObjectHashMap<IntArrayList> viewToUsersMap = generateVizToUsersMap();

        // fill in the map with explanations
        userRecsMap.forEachKeyValue((IntObjectProcedure<List<VizScore>> & Serializable) (userId, vizRecs) -> {
            // invalid user id
            if (userId == -1) { return; }

            // user id -> similarity scores
            IntDoubleHashMap similarUsersWithScores = m_alsModel.getUserSimilarityScores(userId);

            // generate explanations for every viz recommendation for the user
            for (VizScore rec : vizRecs) {
                IntIntPair userVizPair = PrimitiveTuples.pair(userId, rec.getVizId());
                // when m_maxSimilarSeen <= 0, turn off similar users explanation
                if (m_maxSimilarSeen <= 0) { continue; }
                // most similar users who have seen the viz
                int[] pickedSimilarUsers = getSimilarUsersSeenViz(
                        viewToUsersMap.getIfAbsent(rec.getVizId(), IntArrayList::new),
                        similarUsersWithScores
                );
                // Compute max similarity score among similar users who have seen the viz
                double maxSimilarityScore = 0.;
                // A viz with no scored viewers keeps score 0 and an empty array. This includes a
                // viz absent from the index, for which getIfAbsent supplies an empty list without
                // storing it.
                if (pickedSimilarUsers.length != 0) {
                    // Index 0 holds the highest similarity because the array is descending. For
                    // example, 0.8 with a squared norm of 4 gives 0.2.
                    double maxScoreFromPicked = similarUsersWithScores.get(pickedSimilarUsers[0]);
                    maxSimilarityScore = maxScoreFromPicked / m_squaredFrobeniusNorm;
                }
                // Generate the explanation for the recommendation
                m_similarUsersExplanationsMap.put(userVizPair,
                        new VizRecSimilarUsersExplanation(
                                maxSimilarityScore,
                                pickedSimilarUsers)
                );
            }
        });
        //Compute mean and standard deviations of the scores
        double[] scores = m_similarUsersExplanationsMap.values().stream().map(
                m -> m.getScore()).mapToDouble(Double::doubleValue).toArray();
        // The statistics include the zero scores of pairs without similar viewers, which pull the
        // mean toward zero.
        double mean = VizRecommendationsExplainer.computeMean(scores);
        double std = VizRecommendationsExplainer.computeStd(scores);
        //Standardize score
        for (Map.Entry<IntIntPair, VizRecSimilarUsersExplanation> entry :
                m_similarUsersExplanationsMap.entrySet()) {
            double zScore = VizRecommendationsExplainer.computeZScore(
                    entry.getValue().getScore(), mean, std);
            // The explanation is rebuilt with the z-score and the same user array, so the
            // similarity order of users survives standardization.
            entry.setValue(new VizRecSimilarUsersExplanation(
                    zScore, entry.getValue().getSimilarUsers()));
        }
    }

    /**
     * Returns null for any pair fit did not store.
     */
    public VizRecSimilarUsersExplanation getExplanation(int userId, int vizId) {
        return m_similarUsersExplanationsMap.get(PrimitiveTuples.pair(userId, vizId));
    }
}
