/*
 * Worker bean for the datasource recommendation trainer. It passes the datasource scheduler and
 * site trainer, together with the Datasource monitor service, to the shared worker base, and it
 * supplies the property key that sets the run's time limit.
 */
package com.elverel.recommendations.workers;

import com.elverel.recommendations.monitoring.TrainerMonitorFactory;
import com.elverel.recommendations.scheduling.DatasourceRecommendationsSiteScheduler;
import com.elverel.recommendations.scheduling.DatasourceRecommendationsSiteTrainer;
import com.elverel.recommendations.scheduling.TrainerType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class DatasourceRecommendationsWorker extends RecommendationsWorkerBase {
    /**
     * The base class parses this property as whole seconds with Long.valueOf, so it must be set to
     * a number for execute to start.
     */
    private static final String DATASOURCE_TRAINER_TIMEOUT_SEC_KEY = "recommendations.trainer.background_timeout_sec";

    @Autowired
    public DatasourceRecommendationsWorker(Environment env,
                                           DatasourceRecommendationsSiteScheduler recommendationsSiteScheduler,
                                           DatasourceRecommendationsSiteTrainer siteLoaderTrainer,
                                           TrainerMonitorFactory trainerMonitorFactory) {
        super(env, recommendationsSiteScheduler, siteLoaderTrainer,
              trainerMonitorFactory.getTrainerMonitorService(TrainerType.Datasource));
    }

    @Override
    protected String getTimeoutKeyName() {
        return DATASOURCE_TRAINER_TIMEOUT_SEC_KEY;
    }
}
