/*
 * Builds per-user viz recommendation lists for one site by blending an implicit ALS model with a
 * popularity model, then attaching an explanation to each recommendation. train sizes the ALS
 * factor count from the data, fits both models, and collects each user's recent views.
 * generateRecommendations then scores every ALS item for every modelled user, plus one placeholder
 * entry for unseen users. The explainer is fitted on those scored lists, and
 * transformForPersistence reads an explanation for each (user, viz) pair. That order matters: the
 * explainer needs the finished lists, and the persistence step needs the fitted explainer.
 */
package com.elverel.recommendations.service;

import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.ml.data.UserViewDatum;
import com.elverel.recommendations.ml.matrix.ImplicitALSModel;
import com.elverel.recommendations.ml.matrix.ImplicitALSParameters;
import com.elverel.recommendations.ml.matrix.UserItemDataset;
import com.elverel.recommendations.ml.matrix.UserItemDatum;
import com.elverel.recommendations.ml.popularity.UserPopularity;
import com.elverel.recommendations.ml.representation.UserVizRecommendations;
import com.elverel.recommendations.ml.representation.VizRecExplanationBase;
import com.elverel.recommendations.ml.representation.VizRecommendation;
import com.elverel.recommendations.ml.representation.VizRecommendations;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.collections.api.block.procedure.primitive.IntProcedure;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VizRecommendationsTrainer {
    /**
     * Key of the extra entry that holds recommendations for users the ALS model has not seen; only
     * the popularity model contributes to its scores.
     */
    static final int UNSEEN_USER_ID = -1;

    /**
     * Constants of the factor heuristic in computeTrainFactors; the result is always clamped into
     * the range from MIN_TRAIN_FACTORS to MAX_TRAIN_FACTORS.
     */
    private static final double TRAIN_FACTORS_COEFFICIENT = 0.38;
    private static final double TRAIN_FACTORS_EXPONENT = 0.64;
    private static final int MIN_TRAIN_FACTORS = 2;
    private static final int MAX_TRAIN_FACTORS = 100;

    private static final Logger LOGGER =
            LoggerFactory.getLogger(VizRecommendationsTrainer.class);
    /**
     * One shared helper instance; getRecentViewsForUsers keeps no fields, so sharing it across
     * calls to train carries no state between them.
     */
    private static final VizRecommendationsTrainerHelper TRAINER_HELPER;
    static {
        TRAINER_HELPER = new VizRecommendationsTrainerHelper();
    }

    /**
     * Limit the maximum number of data monitoring candidates per user.
     */
    private static final class DMCLimitingFilter implements Predicate<VizScore> {
        /**
         * Cap on kept candidates; with 0, every flagged entry is removed.
         */
        private final int m_maxAcceptedElements;
        /**
         * Running count, so each instance serves exactly one list; reusing it would carry one
         * user's count into the next user's list.
         */
        private int m_numAcceptedElements = 0;

        public DMCLimitingFilter(final int maxAcceptedElements) {
            m_maxAcceptedElements = maxAcceptedElements;
        }

        /**
         * Returns true (remove) only for a flagged entry found after the cap is reached, and never
         * removes unflagged entries. On a list sorted by descending score with a cap of 2 and
         * flagged entries at positions 0, 3 and 5, positions 0 and 3 are kept and 5 is removed.
         */
        @Override
        public boolean test(VizScore score) {
            if (score.getIsDataMonitoringCandidate()) {
                if (m_numAcceptedElements >= m_maxAcceptedElements) {
                    return true;
                }
                m_numAcceptedElements += 1;
            }
            return false;
        }
    }

    /**
     * Compute the optimal number of ALS training factors using the heuristic
     * factors = ceil(c * (min(nUsers, nViews) ** exp))
     * @param viewsStats views stats data set, from which number of users
     *                   and number of views are taken into account
     * @return the optimal number of ALS training latent factors
     */
    static int computeTrainFactors(List<UserViewDatum> viewsStats) {
        // Users and views are counted as distinct ids across the whole list, so repeated rows for
        // one pair do not inflate either count.
        long nUsers = viewsStats.stream().map(v -> v.getUserId()).distinct().count();
        long nViews = viewsStats.stream().map(v -> v.getViewId()).distinct().count();
        // With 100 distinct users and 500 views, min is 100 and 100^0.64 ≈ 19.05. That times 0.38
        // ≈ 7.24, which ceils to 8.
        int optimalFactors = (int) Math.ceil(
                TRAIN_FACTORS_COEFFICIENT * Math.pow(Math.min(nUsers, nViews), TRAIN_FACTORS_EXPONENT));
        // Clamp: a single user or view gives ceil(0.38) = 1, raised to 2; above roughly 5,950 on
        // the smaller side the value exceeds 100 and is capped.
        return Math.min(Math.max(MIN_TRAIN_FACTORS, optimalFactors), MAX_TRAIN_FACTORS);
    }

    /**
     * Calculate a set of recommended vizzes to present to each user,
     * using a combination of two models - a Hybrid/CBF based approach
     * using ALS, and a popularity based approach. The amount of weight
     * to give to each result set is determined by hybridAlpha, a hyperparameter
     * of VizRecommendationsParameters
     *
     * We also generate explanations for each recommended viz/score pair,
     * to enable tracing back from some result -> similar/related data
     * sources to which lead us there
     *
     * @param site site for which model is being built
     * @param params hyperparameters to use for the underlying CBF-based model
     * @param viewsStats view stats data set to train model on
     * @return a VizRecommendations object representing the model built for the
     * given training data set
     */
    @Instrumented("service.recommendations.vizRecommendationsTrainer.train")
    public static VizRecommendations train(IRemoteSite site,
                                           IVizRecommendationsParameters params,
                                           List<UserViewDatum> viewsStats) {
        String modelId = TrainerUtils.generateModelId();
        String modelCreationTimestamp = TrainerUtils.generateModelCreationTimestamp();
        String siteLogString = LogStringGenerator.generateSiteLogString(site);

        // The empty case returns before factor computation, logging and validation, yielding a
        // model with no user entries at all, not even the unseen-user entry.
        if (viewsStats.size() == 0) {
            LOGGER.info("Empty training data set " +
                    "passed in for site {}, returning" +
                    " empty model.",
                    siteLogString);
            return new VizRecommendations(site.getId(),
                    new HashMap<>());
        }
        // The factor count is derived before validation so it can appear in the hyperparameter log
        // line.
        int trainFactors = computeTrainFactors(viewsStats);
        logHyperParameters(site, params, trainFactors);
        VizRecommendationsDataValidator.validateViewsStats(site, viewsStats);

        LOGGER.info("Training for site {} with " +
                        "{} views stats data. Model id = {}. " +
                        "Starting to create model at {}.",
                siteLogString,
                viewsStats.size(),
                modelId,
                modelCreationTimestamp);

        // create a popularity-based model
        UserPopularity popularityModel =
                new UserPopularity(params.getPopularityUsersDays());
        // The popularity model is fitted on the raw view rows, while ALS below gets a converted
        // copy.
        popularityModel.fit(viewsStats);
        LOGGER.info("User Popularity: initialization/fitting completed for site {}", siteLogString);

        // BM25 weighting of the interaction counts is switched on, so the Bm25B and Bm25K1
        // parameters take effect.
        ImplicitALSParameters alsParams =
                new ImplicitALSParameters.Builder().
                        withBM25B(params.getBm25B()).
                        withBM25K1(params.getBm25K1()).
                        withIterations(params.getIterations()).
                        withRegularizer(params.getRegularizer()).
                        withTrainingFactorsN(trainFactors).
                        withSkipBM25Weighting(false).
                        build();

        // Each row becomes (user id, view id as decimal string, view count);
        // generateRecommendations parses the string ids back with Integer.parseInt.
        UserItemDataset alsData =
                new UserItemDataset(
                        viewsStats.stream().map(  // need to stringly named ids for the Implict API
                                uv -> new UserItemDatum(uv.getUserId(), Integer.toString(uv.getViewId()), uv.getViewCount())
                        ).collect(Collectors.toList())
                );
        VizRecommendationsDataValidator.validateUserItemDataset(site, alsData);
        ImplicitALSModel personalizationModel = new ImplicitALSModel(alsParams);
        personalizationModel.fit(alsData);
        // let GC on huge session dataset clean up
        alsData = null;

        LOGGER.info("ImplicitALS: initialization/fitting completed for site {}", siteLogString);

        // Recent views within RecentFilterDays feed both the per-score candidate flag and the
        // explainer.
        Map<Integer, Set<Integer>> allUserRecents =
                TRAINER_HELPER.getRecentViewsForUsers(viewsStats, params.getRecentFilterDays());

        IntObjectHashMap<List<VizScore>> userRecsMap = generateRecommendations(params, popularityModel, personalizationModel, allUserRecents);

        VizRecommendationsExplainer vizExplainer =
                new VizRecommendationsExplainer(
                        viewsStats,
                        allUserRecents,
                        popularityModel,
                        personalizationModel,
                        params.getMaxSimilarSeen()
                );
        // The explainer is fitted on the final, filtered and truncated lists, so it only prepares
        // explanations for recommendations that are kept.
        vizExplainer.fit(userRecsMap);
        LOGGER.info("VizRecommendationsExplainer: initialization/fitting completed for site {}", siteLogString);

        Map<Integer, UserVizRecommendations> siteRecs = transformForPersistence(modelId, modelCreationTimestamp, userRecsMap, vizExplainer);
        LOGGER.info("VizRecommendationsTrainer: transforming recommendations/explanations completed for site {}", siteLogString);

        // Numeric validation runs on the assembled map just before it is wrapped and returned.
        VizRecommendationsDataValidator.validateModelNumericValues(site, siteRecs);
        return new VizRecommendations(site.getId(), siteRecs);
    }

    /**
     * Scores every ALS item for each ALS user and the unseen placeholder, sorts by descending
     * total score, limits data monitoring candidates, then truncates to MaxRecommendationsPerUser.
     */
    private static IntObjectHashMap<List<VizScore>> generateRecommendations(IVizRecommendationsParameters params, UserPopularity popularityModel, ImplicitALSModel personalizationModel,
                Map<Integer, Set<Integer>> allUserRecents) {
        IntObjectHashMap<List<VizScore>> userRecsMap = new IntObjectHashMap<>();
        final double hybridAlpha = params.getHybridAlpha();

        // The user ids are copied into a new ArrayList so the placeholder can be appended.
        List<Integer> modelledUserIds = new ArrayList<>(personalizationModel.getUserIds());
        // add a placeholder ID for unseen users
        modelledUserIds.add(UNSEEN_USER_ID);

        for (Integer integer : modelledUserIds) {
            final int userId = integer; // lambdas only accept final vars

            List<VizScore> vizScores =
                    // we use user item IDs here to pass in to the model, so we know the internal type is string
                    personalizationModel.getItemIds().stream().
                            map(itemId -> {
                                final int vizId = Integer.parseInt(itemId);
                                double alsScore;
                                double popularityScore;
                                double score;

                                // With alpha 0.7, ALS 0.5 and popularity 0.2, a known user gets
                                // 0.35 + 0.06 = 0.41. The unseen entry gets only 0.06, so alpha
                                // still scales it down.
                                if (userId == UNSEEN_USER_ID) {
                                    // for unseen/UNK users, we just use the popularity model
                                    alsScore = 0.0;
                                    popularityScore = (1.0 - hybridAlpha) * popularityModel.predict(userId, vizId);
                                    score = popularityScore;
                                } else {
                                    alsScore = hybridAlpha * personalizationModel.predict(userId, itemId);
                                    popularityScore = (1.0 - hybridAlpha) * popularityModel.predict(userId, vizId);
                                    score = alsScore + popularityScore;
                                }
                                // The last argument flags the viz as a data monitoring candidate
                                // exactly when the user viewed it recently; users absent from the
                                // recents map get no flags.
                                return new VizScore(
                                            vizId,
                                            score,
                                            alsScore,
                                            popularityScore,
                                            allUserRecents.getOrDefault(userId, Collections.emptySet()).contains(vizId));
                            }
                            ).sorted().collect(Collectors.toCollection(ArrayList::new));

            // Filtering runs after sorting and removeIf tests elements in list order, so the
            // highest-scoring candidates are the ones kept.
            vizScores.removeIf(new DMCLimitingFilter(params.getMaxDataMonitoringCandidates()));
            if (vizScores.size() > params.getMaxRecommendationsPerUser()) {
                // The sublist is copied so the stored list does not stay backed by the longer
                // list.
                vizScores = new ArrayList<>(vizScores.subList(0, params.getMaxRecommendationsPerUser()));
            }

            userRecsMap.put(userId, vizScores);
        }
        return userRecsMap;
    }

    /**
     * Converts each user's scored list into persisted recommendation objects, keeping the
     * descending order.
     */
    private static Map<Integer, UserVizRecommendations> transformForPersistence(
            final String modelId,
            final String modelCreationTimestamp,
            final IntObjectHashMap<List<VizScore>> userRecsMap,
            final VizRecommendationsExplainer vizExplainer) {
        final Map<Integer, UserVizRecommendations> siteRecs = new HashMap<>();

        // The intersection cast makes the lambda serializable as well as an IntProcedure.
        userRecsMap.forEachKey((IntProcedure & Serializable) userId -> {
            List<VizRecommendation> userRecs = new ArrayList<>();
            for (VizScore vizScore : userRecsMap.get(userId)) {
                // Explanations are looked up per (user, viz) pair, so this map must be the one the
                // explainer was fitted on.
                VizRecExplanationBase vizExplanation = vizExplainer
                        .getExplanation(userId, vizScore.getVizId());
                VizRecommendation rec = new VizRecommendation(
                        vizScore.getVizId(), vizScore.getScore(),
                        vizScore.getAlsScore(), vizScore.getPopularityScore(),
                        vizExplanation);
                userRecs.add(rec);
            }
            // Every user's entry is stamped with the same model id and creation timestamp.
            siteRecs.put(
                    userId, new UserVizRecommendations(
                            modelId, modelCreationTimestamp, userRecs
                    )
            );
        });
        return siteRecs;
    }

    /**
     * Emits all hyperparameters, including the derived factor count, as one info line; %f renders
     * doubles with six decimals, e.g. HybridAlpha=0.700000.
     */
    private static void logHyperParameters(IRemoteSite site,
                                           IVizRecommendationsParameters params,
                                           int trainFactors) {
        List<String> hyperVals = new ArrayList<>();
        hyperVals.add(String.format("RecentFilterDays=%d", params.getRecentFilterDays()));
        hyperVals.add(String.format("MaxRecommendationsPerUser=%d", params.getMaxRecommendationsPerUser()));
        hyperVals.add(String.format("MaxSimilarSeen=%d", params.getMaxSimilarSeen()));
        hyperVals.add(String.format("Factors=%d", trainFactors));
        hyperVals.add(String.format("Regularizer=%f", params.getRegularizer()));
        hyperVals.add(String.format("Iterations=%d", params.getIterations()));
        hyperVals.add(String.format("Bm25B=%f", params.getBm25B()));
        hyperVals.add(String.format("Bm25K1=%f", params.getBm25K1()));
        hyperVals.add(String.format("PopularityUsersDays=%d", params.getPopularityUsersDays()));
        hyperVals.add(String.format("HybridAlpha=%f", params.getHybridAlpha()));
        LOGGER.info(
                String.format(
                        "Hyperparameters for site %s: ",
                        LogStringGenerator.generateSiteLogString(site)) + String.format(" { %s }", StringUtils.join(hyperVals, ", ")
                )
        );
    }
}
