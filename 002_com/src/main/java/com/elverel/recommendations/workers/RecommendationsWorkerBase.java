/*
 * Runs one recommendation training pass with a wall-clock time limit. The call's arguments pick
 * either specific site ids for the trainer or a full run through the scheduler. The work runs on a
 * single-thread executor while the calling thread waits up to the deadline, then records success
 * or failure with the monitor service. On a timeout, or on an external stop through
 * sendNotificationOnFailure, the shared future is cancelled with interruption, which the site
 * trainer's interrupt checks turn into a cancellation. The executor is always shut down, and an
 * optional exit wait follows.
 */
package com.elverel.recommendations.workers;

import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.monitoring.ITrainerMonitorService;
import com.elverel.recommendations.scheduling.RecommendationsSiteSchedulerBase;
import com.elverel.recommendations.scheduling.RecommendationsSiteTrainerBase;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.core.env.Environment;

public abstract class RecommendationsWorkerBase {

    protected final Environment m_env;
    protected final RecommendationsSiteSchedulerBase m_recommendationsSiteScheduler;
    protected final RecommendationsSiteTrainerBase m_siteLoaderTrainer;
    protected final ITrainerMonitorService m_monitorService;

    private final Logger m_logger = LoggerFactory.getLogger(RecommendationsWorkerBase.class);

    /**
     * Future of the current run; set by execute and cleared by cancelTrainerFuture, so an external
     * stop request can reach it.
     */
    private Future<Void> m_trainerFuture;

    static final String BACKGROUNDER_NEWRELIC_ENABLED_KEY = "backgrounder.newrelic_enabled";
    static final String BACKGROUNDER_NEWRELIC_ENABLED_DEFAULT = "false";
    static final String REC_TRAINER_EXIT_WAIT_SEC_KEY = "recommendations.trainer.exit_wait_sec";
    static final String REC_TRAINER_EXIT_WAIT_SEC_DEFAULT = "7";

    public RecommendationsWorkerBase(Environment env,
                                     RecommendationsSiteSchedulerBase recommendationsSiteScheduler,
                                     RecommendationsSiteTrainerBase siteLoaderTrainer,
                                     ITrainerMonitorService monitorService) {
        m_env = env;
        m_recommendationsSiteScheduler = recommendationsSiteScheduler;
        m_siteLoaderTrainer = siteLoaderTrainer;
        m_monitorService = monitorService;
    }

    /**
     * Each subclass names the property holding its time limit in seconds.
     */
    protected abstract String getTimeoutKeyName();

    @Instrumented("worker.recommendationsTrainer.execute")
    public void execute(Object... args) throws Exception {
        final List<Integer> siteIds = getSiteIdsFromArgs(args);

        // Parsed before the executor exists, so a missing or non-numeric value throws
        // NumberFormatException without starting any work.
        final long timeAllotted = Long.valueOf(m_env.getProperty(getTimeoutKeyName()));
        final Optional<Long> exitWaitSec = getExitWaitSec();
        m_logger.info("Starting recommendations train and load." + " Timeout: " + timeAllotted +
                              " seconds," + " Exit Wait: " + exitWaitSec.orElse(0L) + " seconds. ");
        final Instant monitorStartTime = Instant.now();
        // Example: a limit of 3600 sets the deadline one hour after now; the wait below uses
        // whatever remains of it.
        final Instant timeout = Instant.now().plusSeconds(timeAllotted);

        // Executor service is used for timeout
        final ExecutorService executorService = Executors.newSingleThreadExecutor();

        // MDC is per thread, so the caller's context is copied here and installed inside the task.
        final Map<String, String> parentMDC = MDC.getCopyOfContextMap();
        m_trainerFuture = executorService.submit(() -> {
            // Carry the caller's logging context over to the worker thread.
            MDC.setContextMap(parentMDC);
            if (siteIds.size() > 0) {
                m_siteLoaderTrainer.trainBySites(siteIds);
            } else {
                m_recommendationsSiteScheduler.train();
            }
            return null;
        });
        try {
            // Waits for the remaining time, measured in milliseconds.
            m_trainerFuture.get(Duration.between(Instant.now(), timeout).toMillis(), TimeUnit.MILLISECONDS);
            m_monitorService.recordTrainerRunOnSuccess(monitorStartTime);
            m_logger.info("Succeeded recommendations train and load");
        } catch (TimeoutException e) {
            // cancel(true) interrupts the trainer thread; the site trainer's interrupt checks then
            // stop it between stages.
            cancelTrainerFuture();
            m_logger.info("Recommendations loader hit time limit.  Stopping.");
            m_monitorService.recordTrainerRunOnFailure(monitorStartTime, e);
            m_logger.info("Failed recommendations train and load");
            throw e;
        } catch (Exception e) {
            m_monitorService.recordTrainerRunOnFailure(monitorStartTime, e);
            m_logger.info("Failed recommendations train and load");
            throw e;
        } finally {
            // Runs on every path and interrupts a task that is still running, so no training
            // continues after execute returns.
            executorService.shutdownNow();
            // When New Relic is enabled, wait the configured time before finishing.
            if (exitWaitSec.isPresent() && exitWaitSec.get() > 0) {
                m_logger.info("Sleeping for " + exitWaitSec.get() + " seconds.");
                Thread.sleep(exitWaitSec.get() * 1000);
            }
            m_logger.info("Finished recommendations train and load");
        }
    }

    /**
     * Returns empty unless the enabled flag property parses as true; Boolean.valueOf accepts only
     * "true", ignoring case. Otherwise it returns the configured seconds, 7 by default.
     */
    private Optional<Long> getExitWaitSec() {
        boolean newrelicEnabled = Boolean.valueOf(
            m_env.getProperty(BACKGROUNDER_NEWRELIC_ENABLED_KEY, BACKGROUNDER_NEWRELIC_ENABLED_DEFAULT));

        if (!newrelicEnabled) {
            return Optional.empty();
        }

        final Long exitWaitSec =
            Long.valueOf(
                m_env.getProperty(REC_TRAINER_EXIT_WAIT_SEC_KEY, REC_TRAINER_EXIT_WAIT_SEC_DEFAULT));

        return Optional.of(exitWaitSec);
    }

    /**
     * Example: (12, 40) yields [12, 40], while ("12") raises the wrapped error. The casts run
     * inside collect, so a ClassCastException is caught here.
     */
    private List<Integer> getSiteIdsFromArgs(Object... args) {
        try {
            final List<Integer> siteIds =
                Arrays.asList(args).stream().map(object -> (Integer) object).collect(Collectors.toList());
            return siteIds;
        } catch (ClassCastException e) {
            throw new RuntimeException("Error converting arguments. Expecting an array of integers",
                                       e);
        }
    }

    /**
     * Synchronized because execute and sendNotificationOnFailure may both cancel; clearing the
     * field makes the second call do nothing.
     */
    private synchronized void cancelTrainerFuture() {
        if (m_trainerFuture != null) {
            m_trainerFuture.cancel(true);
            m_trainerFuture = null;
        }
    }


    /**
     * The arguments are ignored; cancelling makes a waiting execute fail with a
     * CancellationException, which is recorded as a failed run.
     */
    public void sendNotificationOnFailure(Object... args) {
        m_logger.info("Recommendations loader worker interrupted.  Stopping.");
        cancelTrainerFuture();
    }
}
