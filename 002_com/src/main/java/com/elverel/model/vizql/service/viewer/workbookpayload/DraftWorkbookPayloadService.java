/*
 * Decides whether a viewer session should load an auto-saved draft workbook or the published one
 * and, when drafts are enabled, builds a WorkbookDraft message for the session. fetchPayload
 * checks a per-request override or the site and user feature flags. When enabled, it calls
 * setupDraftPayload, which calls findDraft for metadata and then retrieveDraft to download the
 * content into a local temp file. Remote gRPC statuses become either a local file path or an error
 * code inside the draft. The draft and retrieve mode are written into a fresh FetchViewResponse,
 * and the elapsed time is logged.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.google.common.base.Stopwatch;
import com.vallalor.featureflag.IFeatureFlagService;
import com.vallalor.vizqlworkerservice.proto.v1.Common.UriOrData;
import com.vallalor.vizqlworkerservice.proto.v1.Session.DraftMetadata;
import com.vallalor.vizqlworkerservice.proto.v1.Session.WorkbookDraft;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerExceptions.ErrorInfo;
import com.vallalor.workbookpersistence.v4.FindResponse;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.grpclients.workbookpersistence.RemoteMethodResult;
import com.elverel.model.vizql.grpclients.workbookpersistence.WorkbookPersistenceClient;
import com.elverel.model.vizql.session.VizqlRetrieveMode;
import com.elverel.model.vizql.util.LogInfoBuilder;

import io.grpc.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * DraftWorkbookPayloadService provides the functionality needed to fetch draft workbooks
 * for vizql session.
 */
@Service
public class DraftWorkbookPayloadService implements IWorkbookPayloadService<DraftFetchPayloadParams> {
  /**
   * Prefix and suffix given to File.createTempFile, so a downloaded copy is named like
   * draft-checkpoint-<random>.tmp in the system temp directory.
   */
  private static final String DRAFT_FILE_PREFIX = "draft-checkpoint-";
  private static final String TEMPORARY_EXTENSION = ".tmp";

  /**
   * Uses the runtime class, so a subclass logs under its own name.
   */
  protected Logger m_logger = LoggerFactory.getLogger(this.getClass());
  private final WorkbookPersistenceClient m_workbookPersistenceClient;
  private final IFeatureFlagService m_featureFlagService;


  @Autowired
  public DraftWorkbookPayloadService(IFeatureFlagService ffs,
                                     WorkbookPersistenceClient wpc) {
    m_featureFlagService = ffs;
    m_workbookPersistenceClient = wpc;
  }

  /**
   * The mode is AUTO_SAVE whenever the draft experience is enabled, even if no draft turns up and
   * draftWorkbook stays empty; it is PUBLISHED only when the experience is off.
   */
  @Override
  public FetchViewResponse fetchPayload(IAuthenticatedUser authUser, DraftFetchPayloadParams params) {
    Stopwatch timer = Stopwatch.createStarted();
    FetchViewResponse payloadResponse = new FetchViewResponse();

    if (isDraftExperienceEnabled(authUser, params)) {
      payloadResponse.draftWorkbook = setupDraftPayload(authUser, params);
      payloadResponse.vizqlRetrieveMode = VizqlRetrieveMode.AUTO_SAVE;
    } else {
      payloadResponse.draftWorkbook = Optional.empty();
      payloadResponse.vizqlRetrieveMode = VizqlRetrieveMode.PUBLISHED;
    }
    // The timing covers the flag check plus any find and retrieve remote calls.
    timer.stop();
    m_logger.info(LogInfoBuilder
        .newBuilder("fetchPayload")
          .add("draft-exists", payloadResponse.draftWorkbook.isPresent())
          .add("retrieve-mode", payloadResponse.vizqlRetrieveMode.toString())
          .add("elapsed-ms", timer.elapsed(TimeUnit.MILLISECONDS))
        .build());

    return payloadResponse;
  }

  /**
   * An empty result means there is no draft to report. A present draft with draftExists false
   * carries findError or retrieveError, so the session can tell a failure from absence. Metadata
   * is looked up before any download, so a failed find never creates a temp file.
   */
  private Optional<WorkbookDraft> setupDraftPayload(IAuthenticatedUser authUser,
                                                    DraftFetchPayloadParams params) {
    RemoteMethodResult<DraftMetadata> find = findDraft(authUser, params);
    // NOT_FOUND is the ordinary case of a workbook without a draft and is not treated as an error.
    if (find.status == Status.NOT_FOUND) {
      return Optional.empty();
    } else if (!find.status.isOk()) {
      ErrorInfo findError = createErrorInfo(find);
      WorkbookDraft.Builder draft = WorkbookDraft.newBuilder()
          .setDraftExists(false)
          .setFindError(findError);
      return Optional.of(draft.build());
    } else if (!find.result.isPresent()) {
      m_logger.error("Got OK find response from WPS with no data");
      return Optional.empty();
    }

    WorkbookDraft.Builder draft = WorkbookDraft.newBuilder()
        .setMetadata(find.result.get());

    // Metadata is already on the builder, so a failed download still reports what draft exists,
    // with draftExists false.
    RemoteMethodResult<File> retrieve = retrieveDraft(authUser, params);
    if (retrieve.status.isOk()) {
      // An OK status from retrieveDraft always comes with the temp file set, so get() has a value
      // here.
      String absolutePath = retrieve.result.get().getAbsolutePath();
      draft.setDraftExists(true)
          .setDraftWorkbookToLoad(UriOrData.newBuilder().setUriPath(absolutePath));
    } else {
      ErrorInfo retrieveError = createErrorInfo(retrieve);
      draft.setDraftExists(false)
          .setRetrieveError(retrieveError);
    }
    return Optional.of(draft.build());
  }

  /**
   * Only the numeric gRPC code is carried over. For example, UNAVAILABLE (value 14) becomes the
   * StatusCode whose number is 14.
   */
  private <T> ErrorInfo createErrorInfo(RemoteMethodResult<T> result) {
    return ErrorInfo.newBuilder()
        .setStatusCode(ErrorInfo.StatusCode.forNumber(result.status.getCode().value()))
        // TODO: Provide an error message.
        .build();
  }

  /**
   * Streams the draft into a new temp file and returns its status with that file. If the remote
   * status is not OK, the partial file is deleted; setupDraftPayload then only reads the status
   * and never uses the path. On IOException the error is logged, any created file is removed, and
   * nothing is set on the builder.
   */
  private RemoteMethodResult<File> retrieveDraft(IAuthenticatedUser authUser,
                                                 DraftFetchPayloadParams params) {
    RemoteMethodResult.Builder<File> result = RemoteMethodResult.Builder.newBuilder();

    File tempFile = null;
    try {
      // On success the temp file is not deleted here; its path is handed on as the draft workbook to load.
      tempFile = File.createTempFile(DRAFT_FILE_PREFIX, TEMPORARY_EXTENSION);
      Status status;
      // Try-with-resources closes the stream before the status check, so the file is complete when
      // its path is handed on and no longer open when it is deleted.
      try (FileOutputStream localWorkbookCopy = new FileOutputStream(tempFile)) {

        status = m_workbookPersistenceClient.retrieveDraftWorkbook(
            authUser, params.parentWorkbookLuid,
            localWorkbookCopy);

        result
            .setStatus(status)
            .setResult(tempFile);
      }
      if (!status.isOk()) {
        tempFile.delete();
      }
    } catch (IOException io) {
      m_logger.error("Failed to create temp file in which to write draft during retrieve", io);
      if (tempFile != null) {
        tempFile.delete();
      }
    }

    return result.build();
  }

  /**
   * A null or guest user gets OK with no data and no remote call, which setupDraftPayload treats
   * as having no draft. A remote answer without a body passes its status through unchanged, for
   * example NOT_FOUND. Otherwise the FindResponse fields are copied one by one into DraftMetadata.
   */
  private RemoteMethodResult<DraftMetadata> findDraft(IAuthenticatedUser authUser,
                                                      DraftFetchPayloadParams params) {
    if (authUser == null) {
      return new RemoteMethodResult<>(Status.OK, Optional.empty());
    }

    if (authUser.isGuest()) {
      return new RemoteMethodResult<>(Status.OK, Optional.empty());
    }


    RemoteMethodResult<FindResponse> findResponse =
        m_workbookPersistenceClient.findDraft(authUser, params.parentWorkbookLuid);
    if (!findResponse.result.isPresent()) {
      return new RemoteMethodResult<>(findResponse.status, Optional.empty());
    }
    FindResponse response = findResponse.result.get();


    Integer draftRevision = response.getParentContentRevision();

    DraftMetadata.Builder metadata = DraftMetadata.newBuilder()
        .setWorkbookPersistenceLuid(response.getWorkbookPersistenceLuid())
        .setRevision(response.getRevision())
        .setParentContentLuid(response.getParentContentLuid())
        .setParentContentRevision(draftRevision)
        .setCheckpointProducedAtTime(response.getCheckpointProducedAtTime())
        .setCheckpointProducerId(response.getCheckpointProducerId())
        .setCheckpointMetadata(response.getCheckpointMetadata())
    ;

    return new RemoteMethodResult<>(findResponse.status, Optional.of(metadata.build()));
  }

  /**
   * A per-request override wins over the feature flags. Otherwise the experience is on if the flag
   * is enabled for the site or for the user, so site off and user on gives true.
   */
  private boolean isDraftExperienceEnabled(IAuthenticatedUser requestingUser, DraftFetchPayloadParams params) {
    if (params.workbookAuthoringAutoSaveFeatureFlagOverride().isPresent()) {
      Boolean enabled = params.workbookAuthoringAutoSaveFeatureFlagOverride().get();
      m_logger.debug("overriding feature-flag={} enabled={}", "WebAuthoringAutoSaveEnabled", enabled ? "on" : "off");
      return enabled;
    }
    String userLuid = requestingUser.getUser().getLuid();
    String siteLuid = requestingUser.getSiteLuid();
    boolean isAutoSaveEnabled = m_featureFlagService.isEnabledForSite("WebAuthoringAutoSaveEnabled", siteLuid)
            || m_featureFlagService.isEnabledForUser("WebAuthoringAutoSaveEnabled", userLuid);
    return isAutoSaveEnabled;
  }
}
