/*
 * Loads and then trains recommendation data for one site, then publishes a TrainSiteCompletedEvent
 * and records a success with the datasource trainer monitor. The thread's interrupt flag is
 * checked before loading, after loading and after any failure. A set flag records a failure and
 * throws a RuntimeException to the caller. Other runtime failures are logged, recorded and
 * returned as false.
 */
package com.elverel.recommendations.scheduling;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.content.recommendations.IRecommendationsLoaderService;
import com.elverel.domain.content.recommendations.IRecommendationsTrainerService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.monitoring.ITrainerMonitorService;
import com.elverel.recommendations.monitoring.TrainerMonitorFactory;
import com.elverel.recommendations.remote.interfaces.event.TrainSiteCompletedEvent;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;

import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/**
 * Scheduling and loading class for recommendations training.
 */
@Service
public class DatasourceRecommendationsSiteTrainer extends RecommendationsSiteTrainerBase {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceRecommendationsSiteTrainer.class);

    private final IRecommendationsTrainerService m_trainerService;
    private final IRecommendationsLoaderService m_loaderService;
    private final ApplicationEventPublisher m_eventPublisher;
    /**
     * Resolved once in the constructor for the Datasource trainer type; trainSite reports each
     * run's outcome to it.
     */
    private final ITrainerMonitorService m_monitorService;


    /**
     * Loader service constructor.
     */
    @Autowired
    public DatasourceRecommendationsSiteTrainer(
            DatasourceRecommendationsSiteSchedulingStrategy siteScheduler,
            IRecommendationsTrainerService trainerService,
            IRecommendationsLoaderService recommendationsLoaderService,
            ApplicationEventPublisher eventPublisher,
            TrainerMonitorFactory trainerMonitorFactory,
            ISingleSiteQueryHandler singleSiteQueryHandler) {

        super(siteScheduler, singleSiteQueryHandler);
        m_trainerService = trainerService;
        m_loaderService = recommendationsLoaderService;
        m_eventPublisher = eventPublisher;
        m_monitorService = trainerMonitorFactory.getTrainerMonitorService(TrainerType.Datasource);
    }

    /**
     * Trains a site with recommendation models.
     *
     * @param site The site to train
     * @return true for successfully trained otherwise false
     */
    @Override
    @Instrumented("service.recommendationsLoader.loadAndTrainSite")
    public boolean trainSite(IRemoteSite site) {
        // Taken before any work, so the monitored duration covers the interrupt checks, loading
        // and training.
        Instant monitorStartTime = Instant.now();
        boolean success;
        // Holds the exception created at a cancellation point, so the catch block can rethrow it
        // without recording the failure a second time.
        RuntimeException cancellation = null;

        try {
            // Thread.interrupted() clears the flag as it reads it, so the thrown exception is the
            // only cancellation signal left for the caller.
            if (Thread.interrupted()) {
                RuntimeException e = cancellation = new RuntimeException("Recommendations loader service was cancelled before loading site");
                m_monitorService.recordSiteRunOnFailure(monitorStartTime, site, e);
                throw e;
            }

            LOGGER.info("Load and train started for site [id:{}, luid:{}].", site.getId(), site.getLuid());
            m_loaderService.loadSite(site);

            LOGGER.info("Training started for site [id:{}, luid:{}].", site.getId(), site.getLuid());

            // Checked again between the two steps, so an interrupt that arrives during loading
            // stops the run before training starts.
            if (Thread.interrupted()) {
                RuntimeException interruptionException = cancellation = new RuntimeException("Recommendations loader service was cancelled after loading site");
                m_monitorService.recordSiteRunOnFailure(monitorStartTime, site, interruptionException);
                throw interruptionException;
            }

            m_trainerService.trainSite(site);

            LOGGER.info("Training completed for site [id:{}, luid:{}].", site.getId(), site.getLuid());
            LOGGER.debug("Fire an event for complete training site [id:{}, luid:{}].", site.getId(), site.getLuid());
            // Runs only after training returns. If publishing or the success record throws,
            // control goes to the catch block and the run is reported as failed.
            m_eventPublisher.publishEvent(new TrainSiteCompletedEvent(site.getId()));
            LOGGER.debug("Finished firing event for complete training site [id:{}, luid:{}].", site.getId(), site.getLuid());
            m_monitorService.recordSiteRunOnSuccess(monitorStartTime, site);
            success = true;
        } catch (RuntimeException e){
            // Identity check: only the exceptions created at the two cancellation points pass
            // through unchanged.
            if (e == cancellation) {
                throw e;
            }
            LOGGER.error("Training failed for site [id:{}, luid:{}].", site.getId(), site.getLuid(), e);
            // An interrupt during loading or training is reported and rethrown as a cancellation
            // instead of returning false; the original exception is only logged.
            if (Thread.interrupted()) {
                RuntimeException interruptionException = new RuntimeException("Recommendations loader service was cancelled during training");
                m_monitorService.recordSiteRunOnFailure(monitorStartTime, site, interruptionException);
                throw interruptionException;
            }
            m_monitorService.recordSiteRunOnFailure(monitorStartTime, site, e);
            success = false;
        }
        // Reached only on success or an ordinary failure, because cancellations have already
        // thrown.
        LOGGER.info("Load and train completed for site [id:{}, luid:{}].", site.getId(), site.getLuid());
        return success;
    }
}
