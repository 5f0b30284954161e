/*
 * Wires the datasource scheduling strategy, site trainer and last-trained recorder into
 * RecommendationsSiteSchedulerBase. This subclass declares no methods, so its behaviour comes
 * entirely from the base class.
 */
package com.elverel.recommendations.scheduling;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Extension of the {@link RecommendationsSiteSchedulerBase} for Datasources.
 */
@Service
public class DatasourceRecommendationsSiteScheduler extends RecommendationsSiteSchedulerBase {

    @Autowired
    public DatasourceRecommendationsSiteScheduler(
        DatasourceRecommendationsSiteSchedulingStrategy siteScheduler,
        DatasourceRecommendationsSiteTrainer siteTrainer,
        DatasourceRecommendationsLastTrainedRecorder lastTrainedRecorder,
        ISingleSiteQueryHandler singleSiteQueryHandler) {
        // Arguments are passed in the base constructor's order: strategy, trainer, recorder, then
        // the site query handler.
        super(siteScheduler, siteTrainer, lastTrainedRecorder, singleSiteQueryHandler);
    }
}
