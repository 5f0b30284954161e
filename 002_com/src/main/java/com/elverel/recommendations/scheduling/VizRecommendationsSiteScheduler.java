/*
 * Spring service that assembles the viz site scheduler by passing the viz strategy, trainer and
 * recorder to the base class. The base's train method then runs the two-pass load-and-train over
 * the eligible sites.
 */
package com.elverel.recommendations.scheduling;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VizRecommendationsSiteScheduler extends
        RecommendationsSiteSchedulerBase {

    @Autowired
    public VizRecommendationsSiteScheduler(
            VizRecommendationsSiteSchedulingStrategy siteScheduler,
            VizRecommendationsSiteTrainer siteTrainer,
            VizRecommendationsLastTrainedRecorder lastTrainedRecorder,
            ISingleSiteQueryHandler singleSiteQueryHandler) {
        super(siteScheduler, siteTrainer, lastTrainedRecorder, singleSiteQueryHandler);
    }
}
