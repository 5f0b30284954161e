/*
 * Reports the autosave state of a user's draft workbook by comparing checkpoints sent by the
 * client with the draft that the workbook persistence client returns. getDraftStatus validates the
 * request, parses the JSON checkpoint array, fetches the draft and a per-user persistence delay,
 * and then hands them to getAutoSaveResult. That method runs ordered checks: error statuses from
 * the service, an exact match with the persisted checkpoint, a newer checkpoint that has outlived
 * the delay, and a checkpoint that is not newer than the persisted one; if none applies, the
 * result is ALL_PENDING. The result is written as JSON; bad input gives 400 and a serialization
 * failure gives 500.
 */
package com.elverel.controller.vizql;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.workbookpersistence.v4.FindResponse;
import com.elverel.controller.vizql.util.CheckpointMetadata;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.grpclients.workbookpersistence.RemoteMethodResult;
import com.elverel.model.vizql.grpclients.workbookpersistence.WorkbookPersistenceClient;
import com.elverel.model.vizql.util.MessageHelper;

import io.grpc.Status;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoSaveController extends VizqlController {
  private final WorkbookPersistenceClient m_workbookPersistenceClient;
  private final IOnlineFeatureService m_featureService;
  /**
   * This key is used both as the feature-service treatment name and as the app-config fallback,
   * and its value is in seconds.
   */
  public static final String CHECKPOINT_PERSISTENCE_DELAY_KEY = "vizqlserver.checkpoint.persistence.delay_s";

  @Autowired
  public AutoSaveController(IAppConfig app, MessageHelper messageHelper, ViewerLocalizationHelper viewerLocalizationHelper,
          WorkbookPersistenceClient wpc, IOnlineFeatureService featureService) {
      super(app, messageHelper, viewerLocalizationHelper);
      m_workbookPersistenceClient = wpc;
      m_featureService = featureService;
  }

  /**
   * Jackson writes these names as the status field of the JSON response.
   */
  public enum AutoSaveStatus {
    OK,
    FAILED_WPS_NOT_RESPONDING,
    FAILED_WORKBOOK_TOO_LARGE,
    FAILED_UNKNOWN_REASON,
    NEWER_SAME_PRODUCER,
    NEWER_DIFFERENT_PRODUCER,
    ALL_PENDING,
    DRAFT_NOT_FOUND,
    USER_UNAUTHORIZED,
  }

  /**
   * The public fields are serialized as "status" and "checkpointMetadata". checkpointMetadata
   * holds a checkpoint guid, and stays null for error results and for ALL_PENDING.
   */
  static class AutoSaveResult {
    public AutoSaveStatus status;
    public String checkpointMetadata;
  }

  /**
   * Returns true for anything UUID.fromString parses; a null input throws NullPointerException,
   * which is mapped to false.
   */
  private static boolean verifyValidLUID(String strToVerify) {
    try {
      UUID.fromString(strToVerify);
    } catch (NullPointerException | IllegalArgumentException e) {
      return false;
    }
    return true;
  }

  public void getDraftStatus(String workbookLuid, String sessionId, String jsonCheckpoints, IAuthenticatedUser authUser,
      HttpServletResponse response) {

    // On failure the validation has already set the response status, except when the response
    // itself is null, so returning here is enough.
    if (!validateArgumentsAndSetResponseStatus(workbookLuid, sessionId, jsonCheckpoints, authUser, response)) return;

    // null here means malformed JSON or a checkpoint that lacks a guid or timestamp; an empty
    // array such as "[]" is also rejected with 400.
    CheckpointMetadata[] checkpointsMetadata = generateCheckpointsMetadata(jsonCheckpoints);

    if (checkpointsMetadata == null || checkpointsMetadata.length == 0) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
      return;
    }

    RemoteMethodResult<FindResponse> findResult = m_workbookPersistenceClient.findDraft(authUser, workbookLuid);
    // The feature-service treatment overrides the app-config default; for example, a value of 30
    // becomes 30000 ms.
    long checkpointPersistenceDelayTime = TimeUnit.SECONDS.toMillis(
            m_featureService.getTreatmentIntWithDefault(CHECKPOINT_PERSISTENCE_DELAY_KEY,
            authUser.getUser().getLuid(), authUser.getSiteLuid(),
            m_app.getInt(CHECKPOINT_PERSISTENCE_DELAY_KEY))
    );

    AutoSaveResult result = null;
    // IllegalArgumentException means either the found draft had no payload, or a client checkpoint
    // matched the persisted guid but disagreed on timestamp or producer; both cases give 400.
    try {
      result = getAutoSaveResult(sessionId, checkpointsMetadata, findResult, checkpointPersistenceDelayTime);
    } catch (IllegalArgumentException ex) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
      return;
    }

    try {
      writeJsonToResponse(new ObjectMapper().writeValueAsString(result), response);
    } catch (IOException ex) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  /**
   * The checks run in order, so the status reflects the first failure: a missing user gives 403, a
   * guest gives 401, and blank ids, a non-UUID workbook luid or blank checkpoint JSON give 400.
   */
  private static boolean validateArgumentsAndSetResponseStatus(
          String workbookLuid, String sessionId, String jsonCheckpoints,
          IAuthenticatedUser authUser, HttpServletResponse response
  ) {
    if (response == null) {
      return false;
    }
    if (authUser == null) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_FORBIDDEN);
      return false;
    }
    if (authUser.isGuest()) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_UNAUTHORIZED);
      return false;
    }
    if (workbookLuid == null || workbookLuid.isBlank() || sessionId == null || sessionId.isBlank()) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
      return false;
    }
    if (!verifyValidLUID(workbookLuid)) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
      return false;
    }
    if (jsonCheckpoints == null || jsonCheckpoints.isBlank()) {
      response.setStatus(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST);
      return false;
    }
    return true;
  }

  /**
   * The order matters. Each try-method reads findResult.result.get(), which is only checked after
   * checkErrorConditions. The exact-match check has to come first because a matching checkpoint
   * has a timestamp equal to the persisted one; tryFindLatestOverwrittenCheckpoint would otherwise
   * report it as NEWER_*.
   */
  private static AutoSaveResult getAutoSaveResult(
          String sessionId, CheckpointMetadata[] checkpointsMetadata,
          RemoteMethodResult<FindResponse> findResult, long checkpointPersistenceDelayTime
  ) {
    AutoSaveResult result = checkErrorConditions(findResult);
    if (result != null) {
      return result;
    }

    result = tryFindQueriedCheckpoint(sessionId, checkpointsMetadata, findResult);
    if (result != null) {
      return result;
    }

    // Failed checkpoints are checked before overwritten ones, so a newer checkpoint past the delay
    // wins even when older checkpoints were superseded.
    result = tryFindLatestFailedCheckpoint(checkpointsMetadata, findResult, checkpointPersistenceDelayTime);
    if (result != null) {
      return result;
    }

    result = tryFindLatestOverwrittenCheckpoint(checkpointsMetadata, findResult, sessionId);
    if (result != null) {
      return result;
    }

    // No checkpoint matched, failed or was overwritten: all are still pending
    result = new AutoSaveResult();
    result.status = AutoSaveStatus.ALL_PENDING;
    return result;
  }

  /**
   * Returns null when the call produced a draft, so the caller goes on to the comparisons.
   */
  private static AutoSaveResult checkErrorConditions(RemoteMethodResult<FindResponse> findResult) {
    AutoSaveResult result = new AutoSaveResult();

    if (findResult.status == Status.UNKNOWN) {
      result.status = AutoSaveStatus.FAILED_WPS_NOT_RESPONDING;
      return result;
    }
    if (findResult.status == Status.NOT_FOUND) {
      result.status = AutoSaveStatus.DRAFT_NOT_FOUND;
      return result;
    }
    if (findResult.status == Status.PERMISSION_DENIED) {
      result.status = AutoSaveStatus.USER_UNAUTHORIZED;
      return result;
    }
    // Any other status that arrives without a payload becomes an exception, and getDraftStatus
    // turns it into a 400 response.
    if (!findResult.result.isPresent()) {
      throw new IllegalArgumentException();
    }
    return null;
  }

  private static AutoSaveResult tryFindLatestOverwrittenCheckpoint(
          CheckpointMetadata[] checkpointsMetadata, RemoteMethodResult<FindResponse> findResult, String sessionId
  ) {
    // Only getSeconds is used, so the persisted time has whole-second precision; for example, 12 s
    // becomes 12000 ms.
    Date foundCheckpointTimestamp = new Date(TimeUnit.SECONDS.toMillis(findResult.result.get().getCheckpointProducedAtTime().getSeconds()));
    String foundCheckpointProducerId = findResult.result.get().getCheckpointProducerId();

    // Find the latest checkpoint not newer than the persisted one
    CheckpointMetadata latestOverwrittenCheckpoint = null;
    for (CheckpointMetadata checkpointMetadata : checkpointsMetadata) {
      // Keeps the latest timestamp that is at or before the persisted one. Because the comparison
      // is strict, the first of several equal timestamps wins. Example: checkpoints at 10 s, 20 s
      // and 40 s with a persisted time of 30 s pick the one at 20 s.
      if ((
              latestOverwrittenCheckpoint == null
              || latestOverwrittenCheckpoint.getTimestamp().compareTo(checkpointMetadata.getTimestamp()) < 0
      ) && checkpointMetadata.getTimestamp().compareTo(foundCheckpointTimestamp) <= 0) {
        latestOverwrittenCheckpoint = checkpointMetadata;
      }
    }

    if (latestOverwrittenCheckpoint != null) {
      AutoSaveResult result = new AutoSaveResult();
      result.checkpointMetadata = latestOverwrittenCheckpoint.getGuid();
      // The status depends only on whether the persisted checkpoint's producer id equals this
      // request's session id.
      if (foundCheckpointProducerId.equals(sessionId)) {
        result.status = AutoSaveStatus.NEWER_SAME_PRODUCER;
      } else {
        result.status = AutoSaveStatus.NEWER_DIFFERENT_PRODUCER;
      }
      return result;
    }
    return null;
  }

  /**
   * Picks the latest client checkpoint that is newer than the persisted one and older than the
   * persistence delay, and reports it as FAILED_UNKNOWN_REASON.
   */
  private static AutoSaveResult tryFindLatestFailedCheckpoint(
    CheckpointMetadata[] checkpointsMetadata,
    RemoteMethodResult<FindResponse> findResult,
    long checkpointPersistenceDelayTime
  ) {
    Date foundCheckpointTimestamp = new Date(TimeUnit.SECONDS.toMillis(findResult.result.get().getCheckpointProducedAtTime().getSeconds()));

    // Find the latest checkpoint newer than the persisted one that is past the persistence delay
    CheckpointMetadata latestFailedCheckpoint = null;
    for (CheckpointMetadata checkpointMetadata : checkpointsMetadata) {
      if ((
              latestFailedCheckpoint == null
              || latestFailedCheckpoint.getTimestamp().compareTo(checkpointMetadata.getTimestamp()) < 0
      ) && checkpointMetadata.getTimestamp().compareTo(foundCheckpointTimestamp) > 0
              // Only counts as failed once the persistence delay has elapsed
              && System.currentTimeMillis() - checkpointMetadata.getTimestamp().getTime() > checkpointPersistenceDelayTime
      ) {
        latestFailedCheckpoint = checkpointMetadata;
      }
    }

    if (latestFailedCheckpoint != null) {
      AutoSaveResult result = new AutoSaveResult();
      result.status = AutoSaveStatus.FAILED_UNKNOWN_REASON;
      result.checkpointMetadata = latestFailedCheckpoint.getGuid();
      return result;
    }
    return null;
  }

  /**
   * The first client checkpoint whose guid equals the persisted guid decides the outcome: either
   * OK or an exception.
   */
  private static AutoSaveResult tryFindQueriedCheckpoint(
          String sessionId, CheckpointMetadata[] checkpointsMetadata, RemoteMethodResult<FindResponse> findResult
  ) {
    Date foundCheckpointTimestamp = new Date(TimeUnit.SECONDS.toMillis(findResult.result.get().getCheckpointProducedAtTime().getSeconds()));
    String foundCheckpointGuid= findResult.result.get().getCheckpointMetadata();
    String foundCheckpointProducerId = findResult.result.get().getCheckpointProducerId();

    for (CheckpointMetadata checkpointMetadata : checkpointsMetadata) {
      if (checkpointMetadata.getGuid().equals(foundCheckpointGuid)) {
        // The timestamps must match to the millisecond, and the persisted time is in whole
        // seconds, so the client timestamp must also fall exactly on a second.
        if(foundCheckpointTimestamp.getTime() == checkpointMetadata.getTimestamp().getTime() && foundCheckpointProducerId.equals(sessionId)) {
          AutoSaveResult result = new AutoSaveResult();
          result.status = AutoSaveStatus.OK;
          result.checkpointMetadata = foundCheckpointGuid;
          return result;
        } else {
          // A matching guid with a different time or producer is contradictory input, and the
          // caller answers it with 400.
          throw new IllegalArgumentException();
        }
      }
    }

    return null;
  }

  /**
   * Returns null for malformed JSON or for any invalid element, so one bad entry rejects the whole
   * array.
   */
  private static CheckpointMetadata[] generateCheckpointsMetadata(String jsonCheckpoints) {
    CheckpointMetadata[] checkpointsMetadata;
    try {
      checkpointsMetadata = new ObjectMapper().readValue(jsonCheckpoints, CheckpointMetadata[].class);
    } catch (JsonProcessingException e) {
      return null;
    }

    for (CheckpointMetadata checkpointMetadata: checkpointsMetadata) {
      if (!validateCheckpointMetadata(checkpointMetadata)) {
        return null;
      }
    }
    return checkpointsMetadata;
  }

  /**
   * A guid is required for the equality checks and a timestamp for every compareTo, so both are
   * checked before any comparison runs.
   */
  private static boolean validateCheckpointMetadata(CheckpointMetadata checkpointMetadata) {
    return checkpointMetadata.getGuid() != null && !checkpointMetadata.getGuid().isBlank() && checkpointMetadata.getTimestamp() != null;
  }
}
