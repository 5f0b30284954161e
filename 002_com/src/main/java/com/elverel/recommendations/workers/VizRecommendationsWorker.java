/*
 * Worker bean for the viz recommendation trainer. It passes the viz scheduler and site trainer,
 * together with the Viz monitor service, to the shared worker base, and it supplies the property
 * key for the run's time limit.
 */
package com.elverel.recommendations.workers;

import com.elverel.recommendations.monitoring.TrainerMonitorFactory;
import com.elverel.recommendations.scheduling.TrainerType;
import com.elverel.recommendations.scheduling.VizRecommendationsSiteScheduler;
import com.elverel.recommendations.scheduling.VizRecommendationsSiteTrainer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class VizRecommendationsWorker extends RecommendationsWorkerBase {
    /**
     * Same key string as the datasource worker's, so both workers read one shared timeout setting
     * in seconds.
     */
    private static final String VIZ_TRAINER_TIMEOUT_SEC_KEY = "recommendations.trainer.background_timeout_sec";

    @Autowired
    public VizRecommendationsWorker(Environment env,
                                           VizRecommendationsSiteScheduler recommendationsSiteScheduler,
                                           VizRecommendationsSiteTrainer siteLoaderTrainer,
                                           TrainerMonitorFactory trainerMonitorFactory) {
        super(env, recommendationsSiteScheduler, siteLoaderTrainer,
              trainerMonitorFactory.getTrainerMonitorService(TrainerType.Viz));
    }

    @Override
    protected String getTimeoutKeyName() {
        return VIZ_TRAINER_TIMEOUT_SEC_KEY;
    }
}
