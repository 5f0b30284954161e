/*
 * Runs extract creation for a web authoring session. The session's workbook is saved as an archive
 * into registry storage, the extract operation is triggered with that stored copy, and a
 * completion callback is registered with ExtractOperationManager. Later requests use the operation
 * id returned to the client to poll, cancel, or hand the operation to the background.
 * ExtractOperationManager is the shared state here, keyed by operation id and session id string;
 * its checkStatus returning true means the operation has finished. The completion callback runs
 * outside the request, so it rebuilds thread state and the MDC, relocks the session, and finalizes
 * inside a single-site query.
 */
package com.elverel.model.vizql.service.extract;

import com.google.common.base.Preconditions;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJob;
import com.elverel.domain.content.extracts.ExtractApiErrorCode;
import com.elverel.domain.content.extracts.IExtractActionServiceDispatcher;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exception.ExtractException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.IExtractOperation;
import com.elverel.domain.extracts.IExtractOperationService;
import com.elverel.domain.extracts.IVizqlExtractCreationService;
import com.elverel.domain.extracts.OperationData;
import com.elverel.domain.extracts.storage.ExtractStorageItemSet;
import com.elverel.domain.extracts.storage.IExtractStorageService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.keychain.IVizqlSessionKeychainManager;
import com.elverel.model.vizql.service.session.BaseResponse;
import com.elverel.model.vizql.session.IVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.model.vizql.util.WithCapabilities;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.nativeapi.util.FileSaveFlags;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IRegistry;
import com.elverel.utils.file.FileUtil;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
public class VizqlSessionExtractService
{
    private final Logger m_logger = LoggerFactory.getLogger(VizqlSessionExtractService.class);
    private final IExtractActionServiceDispatcher m_extractActionServiceDispatcher;
    private final MessageHelper m_messageHelper;
    private final IVizqlExtractCreationService m_extractCreationService;
    /**
     * Tracks the operations started by each session. triggerExtractCreation registers an operation
     * here with its completion callback, and the other methods check it or drop it.
     */
    private final ExtractOperationManager m_extractOperationManager;
    /**
     * Storage is reached through the "workbook_reduced" access, both to save the archived workbook
     * and to delete it when triggering fails.
     */
    private final IRegistry m_registry;
    private final IEncryptedAttributesService m_encryptedAttributesService;
    private final IVizqlSessionManager m_vizqlSessionManager;
    private final IProjectService m_projectService;
    private final IExtractOperationService m_extractOperationService;
    private final IAuthorizationService m_authorizationService;
    private final IVizqlWorker m_vizqlWorker;
    private final IVizqlSessionKeychainManager m_vizqlSessionKeychainManager;
    private final IExtractStorageService m_extractStorageService;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;

    @Autowired
    public VizqlSessionExtractService(
        IExtractActionServiceDispatcher extractActionServiceDispatcher,
        MessageHelper messageHelper,
        IVizqlExtractCreationService extractCreationService,
        ExtractOperationManager extractOperationManager,
        IRegistry registry,
        IEncryptedAttributesService encryptedAttributesService,
        IVizqlSessionManager vizqlSessionManager,
        IProjectService projectService,
        IExtractOperationService extractOperationService,
        IAuthorizationService authorizationService,
        IVizqlWorker vizqlWorker,
        IVizqlSessionKeychainManager vizqlSessionKeychainManager,
        IExtractStorageService extractStorageService,
        ISingleSiteQueryHandler singleSiteQueryHandler)
    {
        // Spring injects every collaborator, and the constructor only stores them.
        m_extractActionServiceDispatcher = extractActionServiceDispatcher;
        m_messageHelper = messageHelper;
        m_extractCreationService = extractCreationService;
        m_extractOperationManager = extractOperationManager;
        m_registry = registry;
        m_encryptedAttributesService = encryptedAttributesService;
        m_vizqlSessionManager = vizqlSessionManager;
        m_projectService = projectService;
        m_extractOperationService = extractOperationService;
        m_authorizationService = authorizationService;
        m_vizqlWorker = vizqlWorker;
        m_vizqlSessionKeychainManager = vizqlSessionKeychainManager;
        m_extractStorageService = extractStorageService;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
    }

    /**
     * Returns the storage data id of an archived copy of the session's workbook. The temporary
     * local file exists only for the length of this call.
     */
    @StructuredLogging("vizqlSessionExtractService.saveWorkbookToSos")
    private String saveWorkbookToSos(IVizqlSession vizqlSession)
    {
        StructuredLogger.addData("sessionId", vizqlSession.getSessionId());

        final File twbx;

        // Create a temporary file
        try
        {
            // createTempFile creates an empty file on disk, so the finally block below must remove
            // it.
            twbx = File.createTempFile("ExtractOperation", ".twbx");
        }
        catch (IOException ex)
        {
            // The checked IOException is wrapped in an unchecked status exception carrying a fixed
            // error code, so callers need no throws clause.
            throw new TableauRuntimeException(new ServerStatusInfo(
                new TableauErrorCode(1458535562),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN
                ), ex);
        }

        try
        {
            StructuredLogger.addData("twbxPath", twbx.getPath());

            // Save as an archive without activating extracts
            vizqlSession.getNativeSession().SaveWorkbookFile(twbx.getPath(),
                FileSaveFlags.Save_Archive.getValue() | FileSaveFlags.Save_NoExtractActivation.getValue());

            // The returned id is the only handle to the stored copy. The caller must delete it if
            // the extract operation is never started.
            final String dataId = m_registry.getAccess("workbook_reduced").putFile(twbx);
            StructuredLogger.addData("dataId", dataId);
            return dataId;
        }
        finally
        {
            // Runs on success and on failure. It removes only the local temporary file, never the
            // copy already put into storage.
            FileUtil.deleteAndLogFailure(twbx);
        }
    }

    /**
     * Best-effort cleanup that logs and swallows every Throwable, so a failed delete cannot
     * replace the exception the caller is about to rethrow.
     */
    @StructuredLogging("vizqlSessionExtractService.deleteWorkbookFromSos")
    private void deleteWorkbookFromSos(String dataId)
    {
        try
        {
            StructuredLogger.addData("dataId", dataId);
            m_registry.getAccess("workbook_reduced").delete(dataId);
        }
        catch (Throwable ex)
        {
            m_logger.error("failed to clean up the saved workbook on failure", ex);
        }
    }

    /**
     * Validates the request and saves the workbook. It then triggers creation, registers the
     * completion callback, and returns the new operation id for polling.
     */
    @WithCapabilities({ Capabilities.EXPORT_XML, Capabilities.WEB_AUTHORING })
    @WithSession
    @StructuredLogging("vizlSesssionExtractService.triggerExtractCreation")
    public ExtractCreationResponse triggerExtractCreation(final ExtractCreationParams extractParams)
    {
        // A missing user or data source name is rejected before anything is saved, so no cleanup
        // is needed on this path.
        if (extractParams.getUser() == null || extractParams.getEmbeddedDsName() == null)
        {
            throw new ExtractException(m_messageHelper.getString(Code.SESSION_S_INVALID_ARG));
        }

        final IVizqlSession vizqlSession = extractParams.getVizqlSession();
        final int siteId = vizqlSession.getSite().getId();
        // Throws IllegalStateException when the session's site differs from the user's site, again
        // before any storage is written.
        Preconditions.checkState(siteId == extractParams.getUser().getSiteId(), "invalid site");
        StructuredLogger.addData("sessionId", vizqlSession.getSessionId(), "datasourceName",
            extractParams.getEmbeddedDsName());

        // A non-positive id is passed on as null. For example, 0 becomes null and 42 stays 42.
        Integer workbookId = (vizqlSession.getWorkbookId() > 0) ? vizqlSession.getWorkbookId() : null;
        StructuredLogger.addData("siteId", siteId, "workbookId", workbookId, "userName",
            extractParams.getUser().getName());
        // The keychain is fetched with an empty-string argument and is encrypted before it leaves
        // this method.
        String userKeyChain =
            m_vizqlSessionKeychainManager.getKeychainForContent(vizqlSession, "");

        final String dataId;
        // Saved outside the try below, so a failed save leaves nothing in storage to delete.
        dataId = saveWorkbookToSos(vizqlSession);
        StructuredLogger.addData("dataId", dataId);

        final IVizqlExtractCreationService.ITriggerCreationResult result;

        try
        {
            result =
                m_extractCreationService.triggerExtractCreation(
                    extractParams.getSessionIdString(),
                    extractParams.getUser(),
                    workbookId,
                    dataId,
                    m_encryptedAttributesService.encryptAttribute(
                        userKeyChain),
                    extractParams.getEmbeddedDsName(),
                    extractParams.getEncrypted());
            StructuredLogger.addData("operationId", result.getExtractOperationId(), "operationLuid",
                result.getExtractOperationLuid(), "jobId", result.getBackgroundJobId());
        }
        catch (Throwable ex)
        {
            // The extract operation was not started, so remove the saved workbook
            deleteWorkbookFromSos(dataId);
            // Rethrows the original exception after cleanup. On success, the stored workbook is
            // left in place for the started operation.
            throw ex;
        }

        // The callback captures the site id, the session id and the operation ids rather than the
        // session object, because it runs later and must find and lock the session itself.
        final VqlSessionId sessionId = vizqlSession.getSessionId();
        // The lambda passed here is invoked with the finished background job and leads to
        // onExtractCreationJobFinished.
        m_extractOperationManager.operationStarted(result.getExtractOperationId(),
            result.getExtractOperationLuid(), result.getBackgroundJobId(),
            extractParams.getSessionIdString(),
            (job) -> onExtractCreationJobFinished(siteId, sessionId, result.getExtractOperationId(), result
                .getExtractOperationLuid(), job));

        // The client needs only the operation id, which pollExtractCreationStatus,
        // cancelExtractCreation and moveExtractOperationToBackground all take.
        return new ExtractCreationResponse(result.getExtractOperationId());
    }

    /**
     * Maps extract paths for the extracts used by the given operation into the session.
     */
    private void mapExtractPaths(IVizqlSession session, int extractOperationId)
    {
        // An empty Optional means nothing is mapped and no error is raised.
        final Optional<ExtractStorageItemSet> extracts =
            m_extractOperationService.getExtractsUsedByOperation(extractOperationId);
        // Paths are mapped under the session id's string form, the same key used elsewhere for the
        // session.
        extracts.ifPresent(set -> m_extractStorageService.mapExtractPaths(session.getSessionId().toString(), set));
    }

    /**
     * Completion callback for a creation job. It maps the operation's extract paths into the
     * session and then lets the creation service finalize the job.
     */
    @StructuredLogging("vizlSesssionExtractService.onExtractCreationJobFinished")
    private void onExtractCreationJobFinished(
        final int siteId,
        final VqlSessionId sessionId,
        final int extractOperationId,
        final UUID extractOperationLuid,
        final IBackgroundJob job)
    {
        StructuredLogger.addData("sessionId", sessionId, "operationId", extractOperationId, "operationLuid",
            extractOperationLuid);

        // Resources close in reverse order, so the session is released first and the thread and
        // MDC state are restored afterwards.
        try (BackgroundStateSetter ignored = new BackgroundStateSetter(extractOperationLuid);
            IVizqlSession session = m_vizqlSessionManager.findAndLockSession(sessionId, true))
        {
            // Mapping and finalization both run scoped to the site captured when the operation was
            // started.
            m_singleSiteQueryHandler.makeSingleSiteQuery(siteId, () -> {
                mapExtractPaths(session, extractOperationId);
                // Finalization acts as the site's service process user, not as the user who
                // started the extract.
                IAuthenticatedUser authenticatedUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                    session.getSite().getId());
                // Called only after the extract paths are mapped into the session.
                m_extractCreationService.finalizeAfterJob(authenticatedUser, extractOperationId, job);
            });
        }
    }

    /**
     * Removes the extract of the target data source in the web authoring session.
     */
    @WithCapabilities({ Capabilities.EXPORT_XML, Capabilities.WEB_AUTHORING })
    @WithSession
    @StructuredLogging("vizlSesssionExtractService.changeExtractToLive")
    public BaseResponse changeExtractToLive(final VizqlParams params, final String targetDsName)
    {
        StructuredLogger.addData("sessionId", params.sessionId, "datasourceName", targetDsName);
        final BaseResponse response = new BaseResponse();
        // Any Exception becomes status 500 with ex.toString() as the message, so the method
        // reports errors in the response instead of throwing them.
        try
        {
            IAuthenticatedUser authenticatedUser = m_authorizationService
                .getAuthenticatedServiceProcessUser(params.getVizqlSession().getSite().getId());
            m_extractActionServiceDispatcher
                .removeDatasourceExtractInWebAuth(
                    authenticatedUser,
                    params.getVizqlSession().getSessionId().toString(),
                    m_vizqlSessionKeychainManager.getKeychainForContent(params.getVizqlSession(), ""),
                    targetDsName,
                    params.getVizqlSession().getSite().getId());
            response.status = HttpStatus.OK.value();
        }
        catch (final Exception ex)
        {
            response.status = HttpStatus.INTERNAL_SERVER_ERROR.value();
            response.msg = ex.toString();
        }
        return response;
    }

    /**
     * Returns null while the manager reports the operation as unfinished. Otherwise it builds a
     * status response from the operation's database record.
     */
    private ExtractCreationStatusResponse getResponseIfFinished(VizqlParams params, int extractOperationId)
    {
        // A false result here is turned into PENDING by pollExtractCreationStatus.
        if (!m_extractOperationManager.checkStatus(extractOperationId, params.getSessionIdString()))
        {
            return null;
        }

        final IExtractOperation op = m_extractOperationService.findById(extractOperationId);
        // If the manager says the operation is finished but no record exists, FAILED is reported
        // with no message.
        if (op == null)
        {
            m_logger.warn("extract operation id={} is gone from the database", extractOperationId);
            return new ExtractCreationStatusResponse(IExtractOperation.Status.FAILED.name(), null);
        }

        final ExtractCreationStatusResponse response;
        // FINISHED and CANCELED pass through without a message, and FAILED carries the stored
        // error message. Any other status, such as PENDING on a finished operation, is reported as
        // FAILED together with its error message.
        switch (op.getStatus())
        {
        case FINISHED:
        case CANCELED:
            m_logger.info("extract operation id={} luid={} finished with status {}", extractOperationId, op.getLuid(),
                op.getStatus());
            response = new ExtractCreationStatusResponse(op.getStatus().name(), null);
            break;
        case FAILED:
            m_logger.info("extract operation id={} luid={} finished with status {}: {}", extractOperationId,
                op.getLuid(), op.getStatus(), op.getErrorMessage());
            response = new ExtractCreationStatusResponse(op.getStatus().name(), op.getErrorMessage());
            break;
        default:
            m_logger.warn("extract operation id={} luid={} finished but has status of {}", extractOperationId,
                op.getLuid(), op.getStatus());
            response = new ExtractCreationStatusResponse(
                IExtractOperation.Status.FAILED.name(), op.getErrorMessage());
            break;
        }

        return response;
    }

    /**
     * Hands the interactive extract operation over to the background with the given save options.
     */
    @StructuredLogging("vizlSesssionExtractService.moveOperationToBackground")
    private IExtractOperation.Status moveOperationToBackground(
        VizqlParams params,
        final IExtractOperation extractOperation,
        final Integer projectId,
        final String workbookName,
        final boolean saveCredentials)
    {
        StructuredLogger.addData("sessionId", params.getSessionIdString(), "operationId",
            extractOperation.getId(), "operationLuid", extractOperation.getLuid(), "projectId", projectId,
            "workbookName", workbookName, "saveCredentials", saveCredentials);

        // A workbook name requires a project id, but a project id alone is allowed. For example,
        // name "Sales" with a null project id throws IllegalArgumentException.
        Preconditions.checkArgument(workbookName == null || projectId != null, "missing project id");

        // The operation leaves this session's tracking before the creation service takes it over.
        m_extractOperationManager.forgetOperation(extractOperation.getId(), params.getSessionIdString());
        final OperationData.SaveOptions saveOptions = new OperationData.SaveOptions().setProjectId(projectId)
            .setWorkbookName(workbookName).setSaveCredentials(saveCredentials);
        // The creation service supplies the id to the callback, which maps that operation's
        // extract paths into the same session.
        return m_extractCreationService.moveOperationToBackground(extractOperation.getId(), saveOptions,
            (id) -> mapExtractPaths(params.getVizqlSession(), id));
    }

    /**
     * Cancels an interactive operation unless the manager already reports it as finished, in which
     * case nothing changes.
     */
    @WithSession
    @StructuredLogging("vizlSesssionExtractService.cancelExtractCreation")
    public void cancelExtractCreation(final VizqlParams params, final int extractOperationId)
    {
        StructuredLogger.addData("sessionId", params.getSessionIdString(), "operationId", extractOperationId);

        if (m_extractOperationManager.checkStatus(extractOperationId, params.getSessionIdString()))
        {
            // Too late, it's been finished.
            StructuredLogger.addData("alreadyFinished", true);
            return;
        }

        // Forgotten before cancellation, so the session no longer tracks it even if the cancel
        // call throws.
        m_extractOperationManager.forgetOperation(extractOperationId, params.getSessionIdString());

        m_extractCreationService.cancelInteractiveOperation(extractOperationId);
    }

    /**
     * Never returns null. An unfinished operation is reported as PENDING with no message.
     */
    @WithCapabilities({ Capabilities.EXPORT_XML, Capabilities.WEB_AUTHORING })
    @WithSession
    @StructuredLogging("vizlSesssionExtractService.pollExtractCreationStatus")
    public ExtractCreationStatusResponse pollExtractCreationStatus(final VizqlParams params,
        final int extractOperationId)
    {
        StructuredLogger.addData("sessionId", params.getSessionIdString(), "operationId", extractOperationId);

        ExtractCreationStatusResponse response = getResponseIfFinished(params, extractOperationId);
        if (response == null)
        {
            response = new ExtractCreationStatusResponse(IExtractOperation.Status.PENDING.name(), null);
        }

        StructuredLogger.addData("status", response.getStatus(), "message", response.getMessage());

        return response;
    }

    /**
     * Validation runs in a fixed order before the operation is moved: the id is checked, then the
     * record is looked up, then ownership is checked, then the project if one is given.
     */
    @WithSession
    public ExtractCreationStatusResponse moveExtractOperationToBackground(VizqlParams params, final IAuthenticatedUser authUser, final Integer extractOperationId, final Integer projectId, final String workbookName, final Boolean saveCredential)
    {
        // Null is checked first, so the short-circuit prevents the unboxing in the comparison with
        // 0 from throwing.
        if (extractOperationId == null || extractOperationId == 0)
        {
            throw new ExtractException(m_messageHelper.getString(Code.SESSION_S_INVALID_ARG));
        }

        final IExtractOperation extractOperation = m_extractOperationService.findById(extractOperationId);
        if (extractOperation == null)
        {
            throw new NotFoundException(ExtractApiErrorCode.EXTRACT_OPERATION_NOT_FOUND);
        }

        final int ownerUserId = extractOperation.getOwnerId();
        // Only the user who owns the operation may move it, even when another user holds the same
        // session.
        if (ownerUserId != authUser.getUserId())
        {
            throw new PermissionDeniedException(ExtractApiErrorCode.PERMISSION_DENIED, "Only owner can save this extract after the creation.");
        }

        // With a null project id the project lookup is skipped and the operation is moved without
        // a project.
        if (projectId != null)
        {
            final IProject project = m_projectService.findBySiteIdAndId(authUser, authUser.getSiteId(),
                    projectId);
            if (project == null)
            {
                throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND);
            }
        }

        // If the move yields no status, the client receives a response whose status and message
        // are both null.
        ExtractCreationStatusResponse response = new ExtractCreationStatusResponse(null, null);

        // A null saveCredential Boolean is treated as false.
        IExtractOperation.Status status = moveOperationToBackground(params, extractOperation, projectId, workbookName, saveCredential != null && saveCredential);

        // Report the resulting status, if any
        if (status != null)
        {
            // The message comes from the operation record fetched at the start of this method.
            response = new ExtractCreationStatusResponse(status.name(), extractOperation.getErrorMessage());
        }

        return response;
    }

    /**
     * Sets up thread local request state and the MDC for a background job callback,
     * and restores the previous MDC on close.
     */
    private static final class BackgroundStateSetter implements AutoCloseable
    {
        /**
         * Holds the MDC context captured on construction. It may be null when the thread had no
         * context map.
         */
        private final Map<String, String> m_savedCtxMap;

        private BackgroundStateSetter(final UUID extractOperationLuid)
        {
            // The copy is taken before anything is changed, so close can restore exactly what the
            // thread had.
            m_savedCtxMap = MDC.getCopyOfContextMap();

            // Clears any request and site state left on this thread by earlier work before the
            // callback's state is set.
            State.reset();
            SessionSite.reset();

            // The request id and the MDC requestId both use the operation luid, so the callback's
            // logs can be matched to that operation.
            State.setRequestId(extractOperationLuid.toString());
            MDC.put("requestId", extractOperationLuid.toString());
        }

        @Override
        public void close()
        {
            // Thread state is removed rather than restored; only the MDC returns to its earlier
            // contents.
            State.remove();
            SessionSite.remove();
            // When no context map was captured, the MDC is cleared instead of being set from a
            // null map.
            if (m_savedCtxMap != null)
            {
                MDC.setContextMap(m_savedCtxMap);
            }
            else
            {
                MDC.clear();
            }
        }
    }
}
