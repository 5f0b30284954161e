/*
 * Trains and stores the viz recommendation model for one site at a time. It reads an optional age
 * cutoff from configuration and fetches the site's user-view data newer than that cutoff. It then
 * trains a model from that data, persists it through the repository, and records the run's outcome
 * with the Viz trainer monitor. The thread's interrupt flag is checked before each of the three
 * stages, and an interrupt is raised as a RuntimeException rather than reported as an ordinary
 * failure. Other failures are logged and recorded, and the method returns false.
 */
package com.elverel.recommendations.scheduling;

import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.domain.content.jpa.VizRecommendationsModelRepository;
import com.elverel.instrumentation.Instrumented;
import com.elverel.recommendations.VizRecTrainerInputReader;
import com.elverel.recommendations.ml.data.UserViewDatum;
import com.elverel.recommendations.ml.representation.VizRecommendations;
import com.elverel.recommendations.monitoring.ITrainerMonitorService;
import com.elverel.recommendations.monitoring.TrainerMonitorFactory;
import com.elverel.recommendations.remote.interfaces.site.IRemoteSite;
import com.elverel.recommendations.service.IVizRecommendationsParameters;
import com.elverel.recommendations.service.VizRecommendationsTrainer;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * A Spring bean built by constructor injection; the scheduling strategy and single-site query
 * handler are handed to the base class, which drives calls to trainSite.
 */
@Component
public class VizRecommendationsSiteTrainer extends RecommendationsSiteTrainerBase {

    private static final Logger LOGGER = LoggerFactory.getLogger(VizRecommendationsSiteTrainer.class);

    /**
     * Read on every trainSite call, so a change to the cutoff property applies from the next site
     * trained.
     */
    private final Environment m_env;
    private final VizRecTrainerInputReader m_inputReader;
    private final IVizRecommendationsParameters m_hyperParams;
    private final VizRecommendationsModelRepository m_modelRepository;
    private final ITrainerMonitorService m_monitorService;

    @Autowired
    VizRecommendationsSiteTrainer(
            Environment env,
            VizRecTrainerInputReader inputReader,
            IVizRecommendationsParameters hyperParams,
            VizRecommendationsModelRepository modelRepository,
            VizRecommendationsSiteSchedulingStrategy siteScheduler,
            TrainerMonitorFactory trainerMonitorFactory,
            ISingleSiteQueryHandler singleSiteQueryHandler
    ) {
        super(siteScheduler, singleSiteQueryHandler);
        m_env = env;
        m_inputReader = inputReader;
        m_hyperParams = hyperParams;
        m_modelRepository = modelRepository;
        // Fetched once for the Viz trainer type; every site run records its success or failure
        // here with its start time.
        m_monitorService = trainerMonitorFactory.getTrainerMonitorService(TrainerType.Viz);
    }

    /**
     * Returns true once the model is persisted, returns false for an ordinary failure, and throws
     * a RuntimeException when the thread was interrupted.
     */
    @Override
    @Instrumented("service.recommendations.vizRecTrainSite")
    public boolean trainSite(IRemoteSite site) {
        // Taken before any work, so the recorded run time includes fetching, training and saving.
        Instant monitorStartTime = Instant.now();
        int siteId = site.getId();
        String siteLuid = site.getLuid();
        // Holds the exception built for an interrupt, so the catch block can tell it apart from
        // other failures by identity rather than by type.
        RuntimeException cancellation = null;

        try {
            // Thread.interrupted() clears the flag. An interrupt seen here or at a later check is
            // already consumed when the catch block tests again, so its exception is recorded and
            // rethrown from the catch block as it is.
            if (Thread.interrupted()) {
                throw cancellation = new RuntimeException(String.format(
                        "Viz recommendations trainer was interrupted when fetching training data for site [id:%d, luid:%s]",
                        siteId,
                        siteLuid));
            }

            // Example: with the property set to 30, since becomes the current UTC time minus 30
            // days; a null result means no cutoff is applied.
            Integer sinceDays = getSinceDays();
            ZonedDateTime since = (sinceDays == null) ? null : ZonedDateTime.now(ZoneId.of("UTC")).minusDays(sinceDays);

            if (since == null) {
                LOGGER.info(
                        "Fetching viz recommendations trainer input data from site: [id:{}, luid:{}]. Fetching data for all dates.",
                        siteId,
                        siteLuid);
            } else {
                LOGGER.info(
                        "Fetching viz recommendations trainer input data from site: [id:{}, luid:{}]. Fetching data newer than {} ({} days ago).",
                        siteId, siteLuid,
                        since.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                        sinceDays);
            }

            // A null since is passed on as is and stands for data of all dates.
            List<UserViewDatum> trainerInput = m_inputReader.fetchTrainerInputForSite(siteId, siteLuid, since);

            // Note: Thread.interrupted() clears the interrupt status.
            if (Thread.interrupted()) {
                throw cancellation = new RuntimeException(String.format(
                        "Viz recommendations trainer was interrupted when training site [id:%d, luid:%s].",
                        siteId,
                        siteLuid));
            }

            LOGGER.info("Training viz recommendations model for site: [id:{}, luid:{}].", siteId, siteLuid);
            VizRecommendations vizRecommendations = VizRecommendationsTrainer.train(site, m_hyperParams, trainerInput);

            // Last check before the write, so a run interrupted during training leaves the stored
            // model untouched.
            if (Thread.interrupted()) {
                throw cancellation = new RuntimeException(String.format(
                        "Viz recommendations trainer was interrupted when saving the model for site [id:%d, luid:%s].",
                        siteId,
                        siteLuid));
            }
            LOGGER.info("Persisting viz recommendations model for site: [id:{}, luid:{}]", siteId, siteLuid);
            m_modelRepository.persist(vizRecommendations);
            LOGGER.info("Viz recommendation model successfully trained and saved for site: [id:{}, luid:{}]", siteId, siteLuid);

            // Recorded only after persist returns, so a failed save is counted as a failure
            // instead.
            m_monitorService.recordSiteRunOnSuccess(monitorStartTime, site);

            return true;
        } catch (Exception e) {
            // Example: an interrupt caught at the second check builds cancellation, which matches
            // here, is recorded once and is rethrown unchanged.
            if (e == cancellation) {
                m_monitorService.recordSiteRunOnFailure(monitorStartTime, site, cancellation);
                throw cancellation;
            }
            LOGGER.warn("Failed to train viz recommendations model for site [id:{}, luid:{}]. Because: {}", siteId, siteLuid, e);
            // Catches an interrupt that arrived inside fetch, train or persist and surfaced as
            // some other exception; reading the flag clears it, and the run is reported as
            // interrupted instead of returning false.
            if (Thread.interrupted()) {
                RuntimeException runtimeException = new RuntimeException(String.format(
                        "Viz recommendations trainer was interrupted when training site [id:%d, luid:%s].",
                        siteId, siteLuid));
                m_monitorService.recordSiteRunOnFailure(monitorStartTime, site, runtimeException);
                throw runtimeException;
            } else {
                // Any other failure is recorded with its own exception, and control falls through
                // to return false.
                m_monitorService.recordSiteRunOnFailure(monitorStartTime, site, e);
            }
        }
        return false;
    }

    /**
     * Value is a whole number of days; a missing, empty or non-integer value means no age limit.
     */
    private static final String VIEW_STATS_OLDEST_CUTOFF_CONFIG_KEY = "recommendations.vizrecs.views_stats_oldest_cutoff_days";

    /**
     * Returns null in three cases: the property is absent, it is empty, or it does not parse as an
     * int (for example " 14" with a leading space). Otherwise it returns the parsed number.
     */
    private Integer getSinceDays() {
        // Placeholder only; every path that reaches the return has either returned null or
        // overwritten it.
        int sinceDays = 0;
        String sinceDaysString = m_env.getProperty(VIEW_STATS_OLDEST_CUTOFF_CONFIG_KEY);
        if (sinceDaysString == null) {
            LOGGER.info(
                    "{} is not specified, so we will not impose a time limit on viz recommendations trainer input data.",
                    VIEW_STATS_OLDEST_CUTOFF_CONFIG_KEY);
            return null;
        }
        if (sinceDaysString.isEmpty()) {
            LOGGER.info(
                    "{} is empty, so we will not impose a time limit on viz recommendations trainer input data.",
                    VIEW_STATS_OLDEST_CUTOFF_CONFIG_KEY);
            return null;
        }

        try {
            sinceDays = Integer.parseInt(sinceDaysString);
        } catch (NumberFormatException numberEx) {
            LOGGER.error(
                    "{} has an invalid value: '{}'. It must be an integer.",
                    VIEW_STATS_OLDEST_CUTOFF_CONFIG_KEY,
                    sinceDaysString);
            return null;
        }

        return sinceDays;
    }

}
