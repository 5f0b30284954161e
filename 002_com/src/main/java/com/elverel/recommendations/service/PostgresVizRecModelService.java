/*
 * Builds a user's viz recommendations from a model stored per site and user. The bytes are loaded
 * through MLDBService, decoded as UTF-8 and deserialized, and each stored recommendation becomes a
 * Viz with a converted explanation. If the user has no stored model, the model saved under a
 * fallback user id is tried; if that is missing too, an empty result is returned. Models older
 * than a configurable number of hours are logged as errors but still returned.
 */
package com.elverel.recommendations.service;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.vizrecommendations.DataMonitoringExplanation;
import com.elverel.domain.vizrecommendations.ExplanationBase;
import com.elverel.domain.vizrecommendations.PopularExplanation;
import com.elverel.domain.vizrecommendations.SimilarUsersExplanation;
import com.elverel.domain.vizrecommendations.UserVizRecommendations;
import com.elverel.domain.vizrecommendations.Viz;
import com.elverel.recommendations.ml.MLDBService;
import com.elverel.recommendations.ml.domain.VizRecommendationsModelEntity;
import com.elverel.recommendations.ml.representation.VizRecDataMonitoringExplanation;
import com.elverel.recommendations.ml.representation.VizRecExplanationBase;
import com.elverel.recommendations.ml.representation.VizRecPopularityExplanation;
import com.elverel.recommendations.ml.representation.VizRecSimilarUsersExplanation;
import com.elverel.recommendations.ml.representation.VizRecommendation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class PostgresVizRecModelService {
  // Logger
  private static final Logger LOGGER = LoggerFactory.getLogger(PostgresVizRecModelService.class);

  /**
   * User id tried when no model is stored for the requested user.
   */
  private static final int FALLBACK_USER_ID = -1;
  /**
   * Number of hours after model creation beyond which a model counts as stale. It is used when the
   * config key below is unset.
   */
  private static final int STALE_MODEL_HOUR_THRESHOLD_DEFAULT = 48;
  // Config key to configure number of hours.
  private static final String STALE_MODEL_HOUR_THRESHOLD =
      "recommendations.service.stale_model_hour_threshold";

  //Common prefix to help splunk query logs.
  private static final String SPLUNK_ALERT_PREFIX =
      "Error in PostgresVizRecModelService";

  //
  // Properties
  //

  private final MLDBService m_mlDBService;
  private final Environment m_environment;

  //
  // Constructor
  //

  @Inject
  public PostgresVizRecModelService(final MLDBService mlDBService,
                                    final Environment environment) {
    m_mlDBService = mlDBService;
    m_environment = environment;
  }

  //
  // Public methods
  //

  /**
   * Returns viz recommendations for a user on a site.
   * The vizRecs are empty if no model is found for the user or for the fallback user.
   *
   * @param siteId site id
   * @param userId user id
   * @return Viz recommendations for a user for a site.
   * @throws IOException if the model cannot be parsed
   */
  public UserVizRecommendations getVizRecs(final int siteId, final int userId) throws IOException {


    // Null means no model is stored. A stored model that fails to parse throws IOException here
    // instead, so the fallback is not tried in that case.
    UserVizRecommendations vizrecs = getVizRecsInternal(siteId, userId);
    if (vizrecs == null) {
      LOGGER.info("Could not load viz recommendations model for user {}, retrying with fallback user id ({})",
          userId,
          FALLBACK_USER_ID);
      vizrecs = getVizRecsInternal(siteId, FALLBACK_USER_ID);
    }

    if (vizrecs == null) {
      LOGGER.warn("Returning empty viz recommendations for site {}", siteId);
      return UserVizRecommendations.empty();
    } else {
      return vizrecs;
    }
  }

  //
  // Helper functions
  //

  private UserVizRecommendations getVizRecsInternal(final int siteId, final int userId)
      throws IOException {

    // Returns null when no model is stored for this site and user, which the caller takes as the
    // cue to try the fallback user.
    VizRecommendationsModelEntity modelEntity = m_mlDBService.loadVizRecommendationsModel(siteId, userId);
    if (modelEntity == null) {
      LOGGER.info("No viz recommendations model found for user {}", userId);
      return null;
    }

    try {
      // The stored contents are UTF-8 bytes of a serialized model. They are turned into the ml
      // representation type, which is a different class from the domain type this method returns.
      com.elverel.recommendations.ml.representation.UserVizRecommendations userVizRecs =
           com.elverel.recommendations.ml.representation.UserVizRecommendations.deserialize(new String(
            modelEntity.getContents(),
            StandardCharsets.UTF_8));
      String modelCreationTimestamp = userVizRecs.getModelCreationTimestamp();
      boolean isModelCreationTimestampStale = false;
      // A model without a creation timestamp is never treated as stale.
      if (modelCreationTimestamp != null) {
        isModelCreationTimestampStale = isModelStale(modelCreationTimestamp);
      }
      // Staleness is only logged; the model is still converted and returned.
      if (isModelCreationTimestampStale) {
        LOGGER.error("{}: View recommendations model is stale, model id {}, user {}, " +
                "site {}, last trained at {}",
            SPLUNK_ALERT_PREFIX,
            userVizRecs.getModelId(),
            userId,
            siteId,
            modelCreationTimestamp);
      }
      List<Viz> vizRecs = userVizRecs.getVizRecs().stream()
          .map(this::vizRecommendation2VizRec)
          .collect(Collectors.toList());

      return new UserVizRecommendations(userVizRecs.getModelId(), vizRecs);
    }
    catch (IOException e) {
      LOGGER.error("{}: Could not parse viz recommendations model for user {} and site {}",
          SPLUNK_ALERT_PREFIX,
          userId, siteId
          );
      // Rethrown after logging, so getVizRecs passes the parse failure on to its caller.
      throw e;
    }
  }

  private Viz vizRecommendation2VizRec(final VizRecommendation vizRecommendation) {
    // Copies the view id, the score cast to float and the converted explanation into a domain Viz.
    return new Viz(
        vizRecommendation.getViewId(),
        (float) vizRecommendation.getScore(),
        convertPersistedExplanation(vizRecommendation.getExplanation()));
  }

  /**
   * Maps each of the three known persisted explanation types to its domain counterpart. The
   * similar-users type carries its user list across; the other two carry no data.
   */
  private ExplanationBase convertPersistedExplanation(final VizRecExplanationBase persistedExplanation) {
    if (persistedExplanation instanceof VizRecPopularityExplanation) {
      return new PopularExplanation();
    } else if (persistedExplanation instanceof VizRecSimilarUsersExplanation) {
      VizRecSimilarUsersExplanation expl = (VizRecSimilarUsersExplanation) persistedExplanation;
      return new SimilarUsersExplanation(expl.getSimilarUsers());
    } else if (persistedExplanation instanceof VizRecDataMonitoringExplanation) {
      return new DataMonitoringExplanation();
    } else {
      LOGGER.info("Unknown explanation: ");
      // Any other type, including a null explanation, leaves the Viz with a null explanation.
      return null;
    }
  }

  /**
   * Compares the parsed creation time with the current UTC time minus the threshold hours. For
   * example, with the default of 48, a model created 50 hours ago is stale, while one created 30
   * hours ago or exactly 48 hours ago is not, because isBefore is strict. A timestamp without an
   * ISO offset, or a non-integer threshold property, is logged and treated as not stale.
   */
  @VisibleForTesting
  Boolean isModelStale(final String modelCreationTimestamp) {
    try {
      final DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
      final ZonedDateTime modelCreationTime = ZonedDateTime.parse(modelCreationTimestamp, formatter);
      Integer staleModelHourThreshold =
          Integer.valueOf(m_environment.getProperty(STALE_MODEL_HOUR_THRESHOLD,
              String.valueOf(STALE_MODEL_HOUR_THRESHOLD_DEFAULT)));
      final ZonedDateTime modelCreationTimeThreshold = ZonedDateTime.now(ZoneOffset.UTC)
          .minusHours(staleModelHourThreshold);
      return modelCreationTime.isBefore(modelCreationTimeThreshold);
    } catch (DateTimeParseException e) {
      LOGGER.error("{}: could not parse view recommendations model timestamp {}.",
          SPLUNK_ALERT_PREFIX,
          modelCreationTimestamp);
    } catch (Exception e) {
      LOGGER.error("{}: unexpected exception from isModelStale.", SPLUNK_ALERT_PREFIX, e);
    }
    return false;
  }
}
