package com.elverel.recommendations.service;

import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.ml.data.UserViewDatum;
import com.elverel.recommendations.ml.popularity.UserPopularity;
import com.elverel.recommendations.ml.representation.UserVizRecommendations;
import com.elverel.recommendations.ml.representation.VizRecPopularityExplanation;
import com.elverel.recommendations.ml.representation.VizRecSimilarUsersExplanation;
import com.elverel.recommendations.ml.representation.VizRecommendation;
import com.elverel.recommendations.ml.representation.VizRecommendations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trainer producing fixed placeholder recommendations, see
 * {@link VizRecommendationsDummyTrainer#train(int, IVizRecommendationsParameters, List)}.
 */
public final class VizRecommendationsDummyTrainer {

    /**
     * The VizRecommendations trainer.
     * @param siteId site ID
     * @param params Parameters object for model
     * @param viewsStats collection of views statistics instances
     * @return A VizRecommendations instance containing the recommendations
     */
    @Instrumented("service.recommendations.vizRecommendationsDummyTrainer.train")
    public static VizRecommendations train(final int siteId, final IVizRecommendationsParameters params, final List<UserViewDatum> viewsStats) {
        // One model ID and creation timestamp are generated per call and shared by every
        // recommendation this call returns.
        final String modelId = TrainerUtils.generateModelId();
        final String modelCreationTimestamp = TrainerUtils.generateModelCreationTimestamp();

        // The items popularity vector as determined based on age/recent n days
        int days = params.getPopularityUsersDays();
        // Fit the popularity model
        UserPopularity popularity = new UserPopularity(days);
        // The popularity model is fitted on the real views stats, but the output below is built
        // only from the fixed values.
        popularity.fit(viewsStats);
        // Recommendations per user for the site
        Map<Integer, UserVizRecommendations> siteRecommendations = new HashMap<>();
        // Create a fake recommendation for site / user
        List<VizRecommendation> userRecs = new ArrayList<>();
        // Fixed values; the second argument is the sum of the third and fourth, 4.0 + 0.5643 =
        // 4.5643.
        userRecs.add(new VizRecommendation(143911, 4.5643, 4.0, 0.5643, new VizRecPopularityExplanation(2.2273)));

        int[] similarUsers = {39838,39793,41460};
        // Same pattern as above: 0.9 + 0.0655955 = 0.9655955.
        userRecs.add(new VizRecommendation(158076, 0.9655955, 0.9, 0.0655955, new VizRecSimilarUsersExplanation(1.843009254, similarUsers)));

        // Only user 37383 receives recommendations; the returned map holds no entry for any other
        // user.
        siteRecommendations.put(37383, new UserVizRecommendations(modelId, modelCreationTimestamp, userRecs));

        // Now, build the output model
        VizRecommendations modelOutput = new VizRecommendations(siteId, siteRecommendations);
        return modelOutput;
    }

}
