/*
 * Picks one explanation per recommended viz by combining three explainers: popularity, similar
 * users (built from the views stats, the ALS model and the seen cap) and data-monitoring
 * candidates (built from each user's recent set). The constructor builds all three, and fit
 * prepares the popularity and similar-users explainers over a map of per-user viz scores.
 * getExplanation then queries them in a fixed order. Static helpers give mean, sample standard
 * deviation and z-scores over score arrays.
 */
package com.elverel.recommendations.service;

import com.elverel.recommendations.ml.data.UserViewDatum;
import com.elverel.recommendations.ml.matrix.ImplicitALSModel;
import com.elverel.recommendations.ml.popularity.UserPopularity;
import com.elverel.recommendations.ml.representation.VizRecDataMonitoringCandidateExplanation;
import com.elverel.recommendations.ml.representation.VizRecExplanationBase;
import com.elverel.recommendations.ml.representation.VizRecPopularityExplanation;
import com.elverel.recommendations.ml.representation.VizRecSimilarUsersExplanation;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.stat.StatUtils;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VizRecommendationsExplainer {
    /**
     * Also handed to the similar-users explainer; zero or below makes getExplanation skip that
     * explainer entirely.
     */
    private final int m_maxSimilarSeen;
    private final VizRecPopularityExplainer m_popularityExplainer;
    private final VizRecSimilarUsersExplainer m_similarUsersExplainer;
    private final VizRecDataMonitoringCandidateExplainer m_dataMonitoringCandidateExplainer;
    private static final Logger LOGGER = LoggerFactory.getLogger(VizRecommendationsExplainer.class);

    public VizRecommendationsExplainer(List<UserViewDatum> viewsStats, Map<Integer, Set<Integer>> allUserRecents, UserPopularity popularityModel,
            ImplicitALSModel alsModel, int maxSimilarSeen) {
        m_maxSimilarSeen = maxSimilarSeen;
        m_popularityExplainer = new VizRecPopularityExplainer(popularityModel);
        m_similarUsersExplainer = new VizRecSimilarUsersExplainer(viewsStats, alsModel, maxSimilarSeen);
        m_dataMonitoringCandidateExplainer = new VizRecDataMonitoringCandidateExplainer(allUserRecents);
    }

    /**
     * Popularity is fitted before similar users; the data-monitoring explainer gets no fit call
     * and uses only the recents passed to the constructor.
     */
    public void fit(IntObjectHashMap<List<VizScore>> userRecsMap) {
        LOGGER.debug("VizRecommendationsExplainer: computing popularity explanations for " + userRecsMap.size() + " recommendations started");
        m_popularityExplainer.fit(userRecsMap);
        LOGGER.debug("VizRecommendationsExplainer: computing popularity explanations completed");


        LOGGER.debug("VizRecommendationsExplainer: computing user similarity explanations for " + userRecsMap.size() + " recommendations started");
        m_similarUsersExplainer.fit(userRecsMap);
        LOGGER.debug("VizRecommendationsExplainer: computing user similarity explanations completed");
    }

    static double computeMean(double[] values) {
        return StatUtils.mean(values);
    }

    static double computeStd(double[] values) {
        // StatUtils.variance uses an unbiased estimate of variance with N-1 denominator, as in R
        return Math.sqrt(StatUtils.variance(values));
    }

    /**
     * Any value below 1e-323, so zero or negative, gives negative infinity before std is checked,
     * and a near-zero std gives 0 instead of dividing. Example: value 5, mean 3, std 2 gives 1.0,
     * while value 0 gives negative infinity whatever the mean.
     */
    static double computeZScore(double value, double mean, double std) {
        double zScore = 0.0;
        if(value < 1e-323)
            zScore = Double.NEGATIVE_INFINITY;
        else if(std < 1e-323)
            zScore = 0.0;
        else
            zScore = (value - mean) / std;

        return zScore;
    }

    /**
     * User -1 gets the popularity explanation. Otherwise a data-monitoring explanation with a
     * positive score wins, then popularity if the seen cap is zero or below. Failing both, the
     * higher of the popularity and similar-users scores wins; because the comparison is strict,
     * ties go to similar users.
     */
    public VizRecExplanationBase getExplanation(int userId, int vizId) {
        VizRecPopularityExplanation popularityExpl = m_popularityExplainer.getExplanation(userId, vizId);
        // Popularity explanations are handled differently since they don't require fit
        // Thus if we return early here, before fit was called, we should be OK
        if(userId == -1) {
            return popularityExpl;
        }
        else {
            VizRecDataMonitoringCandidateExplanation dmcExpl = m_dataMonitoringCandidateExplainer.getExplanation(userId, vizId);
            // If this item is explainable as a Data Monitoring Candidate (DMC), return this explanation.
            if (dmcExpl.getScore() > 0.0) {
                return dmcExpl;
            }
            // If we don't allow users to have seen items, we don't need to compute the expensive similarUsers explanations
            if(m_maxSimilarSeen<=0) {
                return popularityExpl;
            }
            VizRecSimilarUsersExplanation userSimilarityExpl = m_similarUsersExplainer.getExplanation(userId, vizId);
            return (popularityExpl.getScore() > userSimilarityExpl.getScore())?popularityExpl:userSimilarityExpl;
        }
    }
}
