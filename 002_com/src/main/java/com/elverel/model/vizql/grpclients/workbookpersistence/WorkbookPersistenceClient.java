/*
 * Calls the remote workbook persistence service over gRPC for a workbook's draft: findDraft looks
 * up draft metadata and wraps the outcome in a RemoteMethodResult, while retrieveDraftWorkbook
 * streams the draft's bytes into a caller-supplied stream through retrieveDraftWorkbookInternal.
 * Both build a ProtobufActor from the authenticated user's site LUID, user LUID and user id,
 * create a fresh IWorkbookPersistenceService proxy inside that actor's context, and turn failures
 * of the remote call into a gRPC Status instead of throwing. Each call writes a begin and an end
 * structured log entry keyed by user, site and workbook.
 */
package com.elverel.model.vizql.grpclients.workbookpersistence;

import com.vallalor.grpc.clientbuilder.ProxyClient;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.grpc.status.StatusClientFactory;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.vallalor.microservices.status.client.RemoteResourceNotFoundException;
import com.vallalor.workbookpersistence.v4.CheckpointFormat;
import com.vallalor.workbookpersistence.v4.FindResponse;
import com.vallalor.workbookpersistence.v4.RetrieveResponse;
import com.elverel.domain.content.workbookpersistence.grpcclients.IWorkbookPersistenceService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.util.LogInfoBuilder;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.zip.InflaterOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * gRPC client to communicate with WorkbookPersistenceService.
 */
@Service
public class WorkbookPersistenceClient {
  /**
   * Uses the runtime class, so a subclass logs under its own name.
   */
  protected Logger m_logger = LoggerFactory.getLogger(this.getClass());
  private final ProxyClientFactory m_proxyClientFactory;

  @Autowired
  public WorkbookPersistenceClient(ProxyClientFactory pcf) {
    m_proxyClientFactory = pcf;
  }

  /**
   * Looks up the draft for this workbook.
   */
  public RemoteMethodResult<FindResponse> findDraft(
      IAuthenticatedUser forUser,
      String workbookLuid) {
    // Both identifiers are read before the try block so the end log can report them even when the
    // remote call fails.
    String userLuid = forUser.getUser().getLuid();
    String siteLuid = forUser.getSiteLuid();

    m_logger.info(LogInfoBuilder.newBuilder("begin-getDraftExists")
        .add("user-luid", userLuid)
        .add("site-luid", siteLuid)
        .add("workbook-luid", workbookLuid)
        .build());

    RemoteMethodResult.Builder<FindResponse> builder =
        RemoteMethodResult.Builder.newBuilder();

    // Short outcome label used only in the end log; it never affects the returned status.
    String status = "UNKNOWN";
    try {
      // A failure while building the actor is caught by the same handlers as a remote failure.
      ProtobufActor actor =
          ProtobufActor.newBuilder()
          .setSiteLuid(siteLuid)
          .setUserLuid(userLuid)
          .setUserId(forUser.getUserId())
          .build();

      // Wrap findDraft in an actor context, for auditing inside the remote service.
      builder.setResult(
          ActorV1Context.with(actor).call(() -> {
            // A new proxy client is created on every call, inside the actor context rather than
            // before it.
            IWorkbookPersistenceService wpsClient =
                m_proxyClientFactory.createClient(
                    new ProxyClient.Parameters<IWorkbookPersistenceService>(
                        IWorkbookPersistenceService.class));

            // If find returned null, Optional.of in setResult would throw NullPointerException,
            // which lands in the generic handler below.
            FindResponse response = wpsClient.find(workbookLuid);
            return response;
          }
      ));

      // We finished so far so good, no exception was thrown.
      builder.setStatus(Status.OK);
      // OK is set only after setResult succeeds and no handler sets a result, so a result is
      // present exactly when the status is OK.
      status = "OK";
    } catch (RemoteResourceNotFoundException ex) {
      // No draft exists for this workbook.
      m_logger.info("No draft info present in WPS");
      builder.setStatus(Status.NOT_FOUND);
      status = "RemoteResourceNotFoundException";
    } catch (RemoteOperationPermissionDeniedException ex) {
      // The draft goes unseen by this user.
      m_logger.info("User unauthorized to access this draft in WPS");
      builder.setStatus(Status.PERMISSION_DENIED);
      status = "RemoteOperationPermissionDeniedException";
    } catch (StatusRuntimeException ex) {
      m_logger.warn("WPS reported exception", ex);

      // The client factory is used only to name the mapped exception for the log; the status
      // returned is the one carried by the original StatusRuntimeException.
      RuntimeException tableauException = new StatusClientFactory("wkbkpersistence")
          .getTableauException(ex, "find");

      status = tableauException.getClass().getSimpleName();
      builder.setStatus(ex.getStatus());
    } catch (Exception ex) {
      // Any other error.
      m_logger.error("Exception calling WPS", ex);

      status = ex.getClass().getSimpleName();

      // Non-gRPC failures are mapped to a gRPC status by the server-side factory, so callers get a
      // Status for every handled outcome.
      StatusRuntimeException grpcException = new StatusServerFactory("wkbkpersistence")
          .getProtoException("find", ex);
      builder.setStatus(grpcException.getStatus());
    }

    RemoteMethodResult<FindResponse> response = builder.build();
    // has-draft is read from the built result, so it is true only on the OK path.
    m_logger.info(LogInfoBuilder.newBuilder("end-getDraftExists")
        .add("user-luid", userLuid)
        .add("site-luid", siteLuid)
        .add("workbook-luid", workbookLuid)
        .add("has-draft", response.result.isPresent())
        .add("find-api-status", status)
        .build());

    return response;
  }

  /**
   * Mutable tally of one retrieval, filled inside the streaming lambda and read by the end log in
   * retrieveDraftWorkbook.
   */
  private class RetrievalSummary {
    public String status = "UNKNOWN";
    public Integer calls = 0;
    public CheckpointFormat payloadFormat = CheckpointFormat.UNKNOWN;
    /**
     * Counts checkpoint bytes as received, so for zlib payloads this is the compressed size rather
     * than what reaches the caller's stream.
     */
    public Integer bytes = 0;
  }

  /**
   * Throws on any failure; retrieveDraftWorkbook turns those exceptions into a Status and writes
   * the matching end log.
   */
  RetrievalSummary retrieveDraftWorkbookInternal(
      IAuthenticatedUser forUser,
      String workbookLuid,
      OutputStream localWorkbookCopy)
  throws Exception {
    String userLuid = forUser.getUser().getLuid();
    String siteLuid = forUser.getSiteLuid();

    m_logger.info(LogInfoBuilder.newBuilder("begin-retrieveDraftWorkbook")
        .add("user-luid", userLuid)
        .add("site-luid", siteLuid)
        .add("workbook-luid", workbookLuid)
        .build());

    ProtobufActor actor =
        ProtobufActor.newBuilder()
        .setSiteLuid(siteLuid)
        .setUserLuid(userLuid)
        .setUserId(forUser.getUserId())
        .build();

    // Wrap result stream in an actor context, for auditing inside the remote service.
    return ActorV1Context.with(actor).call(() -> {
      RetrievalSummary ret = new RetrievalSummary();

      IWorkbookPersistenceService wpsClient =
          m_proxyClientFactory.createClient(
              new ProxyClient.Parameters<IWorkbookPersistenceService>(
                  IWorkbookPersistenceService.class));

      Iterator<RetrieveResponse> wpsResponses = wpsClient.retrieve(workbookLuid);

      // Under the Iterator contract an empty stream throws NoSuchElementException here; the first
      // response is read only for its checkpoint format, and its checkpoint bytes are not written.
      RetrieveResponse initialResponse = wpsResponses.next();
      ret.calls++;
      ret.status = "Retrieving";
      ret.payloadFormat = initialResponse.getCheckpointFormat();
      // Zlib-compressed checkpoints are inflated on the way to the caller's stream, while any
      // other format is copied as is; closing os when this block exits closes localWorkbookCopy in
      // both cases.
      try (OutputStream os =
        (ret.payloadFormat == CheckpointFormat.COMPRESSED_CHECKPOINT_ZLIB
            ? new InflaterOutputStream(localWorkbookCopy)
            : localWorkbookCopy)) {
        // If the first update wasn't the final one, then keep fetching remaining data.
        while (wpsResponses.hasNext()) {
          RetrieveResponse chunk = wpsResponses.next();

          ret.calls++;
          // Example: two data chunks of 4096 and 1000 bytes after the first response give calls 3
          // and bytes 5096.
          ret.bytes += chunk.getCheckpoint().size();

          // Copy this chunk of our draft into the stream.
          chunk.getCheckpoint().writeTo(os);
          // Flushing after each chunk pushes output to the caller's stream as it arrives rather
          // than only at close.
          os.flush();
        }

        // Status becomes OK only after every chunk was written; the stream is then closed as the
        // return leaves the try block.
        ret.status = "OK";
        // We finished so far so good, no exception was thrown.
        return ret;
      }
    });
  }

  public Status retrieveDraftWorkbook(
      IAuthenticatedUser forUser,
      String workbookLuid,
      OutputStream localWorkbookCopy) {

    String userLuid = forUser.getUser().getLuid();
    String siteLuid = forUser.getSiteLuid();

    // The default summary is replaced only when the internal call returns, so after a failure the
    // end log shows format UNKNOWN, zero calls and zero bytes, with the exception's class name as
    // status.
    RetrievalSummary monitor = new RetrievalSummary();

    try {
      // OK is returned only if every chunk was written and the stream closed without an exception.
      monitor = retrieveDraftWorkbookInternal(forUser, workbookLuid, localWorkbookCopy);
      return Status.OK;
    } catch (RemoteResourceNotFoundException ex) {
      m_logger.info("No draft info present in WPS");
      monitor.status = ex.getClass().getSimpleName();
      return Status.NOT_FOUND;
    } catch (StatusRuntimeException ex) {
      m_logger.warn("WPS reported exception", ex);

      RuntimeException tableauException = new StatusClientFactory("wkbkpersistence")
          .getTableauException(ex, "retrieve");

      // As in findDraft, the mapped exception names the log status while the original gRPC status
      // is returned.
      monitor.status = tableauException.getClass().getSimpleName();
      return ex.getStatus();
    } catch (Exception ex) {
      m_logger.error("Exception calling WPS", ex);

      monitor.status = ex.getClass().getSimpleName();

      StatusRuntimeException grpcException = new StatusServerFactory("wkbkpersistence")
          .getProtoException("retrieve", ex);
      return grpcException.getStatus();
    } finally {
      // Runs after every return path, including each handler, so each call writes one end log
      // entry.
      m_logger.info(LogInfoBuilder.newBuilder("end-retrieveDraftWorkbook")
          .add("user-luid", userLuid)
          .add("site-luid", siteLuid)
          .add("workbook-luid", workbookLuid)
          .add("retrieve-format", monitor.payloadFormat.toString())
          .add("retrieve-api-calls", monitor.calls)
          .add("retrieve-api-status", monitor.status)
          .add("retrieve-file-bytes", monitor.bytes)
          .build());
    }
  }
}
