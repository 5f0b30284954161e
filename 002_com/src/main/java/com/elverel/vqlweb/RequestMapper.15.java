package com.elverel.vqlweb;
import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.elverel.controller.vizql.AutoSaveController;
import com.elverel.controller.vizql.ExceptionController;
import com.elverel.controller.vizql.ExtractController;
import com.elverel.controller.vizql.SessionController;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;
import com.elverel.domain.exception.ExtractException;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotNotFoundException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotPermissionException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotSaveFailedException;
import com.elverel.model.vizql.exception.BadPasswordException;
import com.elverel.model.vizql.exception.FailedAuthorizationException;
import com.elverel.model.vizql.exception.GetExportException;
import com.elverel.model.vizql.exception.InvalidRequestException;
import com.elverel.model.vizql.exception.MissingViewException;
import com.elverel.model.vizql.exception.NoLicenseException;
import com.elverel.model.vizql.exception.NoPermissionException;
import com.elverel.model.vizql.exception.SessionIOException;
import com.elverel.model.vizql.exception.SessionLimitReachedException;
import com.elverel.model.vizql.exception.SiteMismatchException;
import com.elverel.model.vizql.exception.SiteUnavailableException;
import com.elverel.model.vizql.exception.TrustedTicketFailedException;
import com.elverel.model.vizql.exception.WrappedTableauException;
import com.elverel.model.vizql.exception.customizedview.CustomizedViewUnavailableException;
import com.elverel.model.vizql.exception.mobileauthoring.MobileAuthoringUnsupportedException;
import com.elverel.model.vizql.exception.oauth.OAuthUnsupportedException;
import com.elverel.model.vizql.exception.offlineview.OfflineModeUnavailableException;
import com.elverel.model.vizql.exception.offlineview.OfflineRequestExceptionWrapper;
import com.elverel.model.vizql.exception.publishing.WorkbookChangedException;
import com.elverel.model.vizql.exception.vizexport.ContentUnmodifiedException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiAuthException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiException;
import com.elverel.model.vizql.exception.vizexport.UnexpectedSheetImageApiException;
import com.elverel.model.vizql.service.extract.ExtractCreationResponse;
import com.elverel.model.vizql.service.extract.ExtractCreationStatusResponse;
import com.elverel.model.vizql.service.session.BaseResponse;
import com.elverel.model.vizql.session.SessionBusyException;
import com.elverel.model.vizql.session.SessionGoneException;
import com.elverel.model.vizql.util.MaintenanceException;
import com.elverel.nativeapi.exceptions.ConnectivityException;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.ServerRenderingNotFoundException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.aspectj.lang.JoinPoint;
import org.springframework.stereotype.Controller;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.servlet.ModelAndView;

/**
 * This class merely maps incoming requests to the correct Controller. 
 * 
 * All java code sits in the controllers, this class simply redirects to those
 * controllers
 */
@Controller
@RequiredOAuthScopes(OAuthScopes.VIEWS_EMBED)
public class RequestMapper
{
    /**
     * Every body below is static and reaches one of these four controllers through the instance
     * passed in as ajc$this. The fields are final, so a handler's delegate cannot change after
     * construction. The VIEWS_EMBED scope requirement is declared once on the class rather than on
     * each handler.
     */
    private final SessionController m_sessionController;
    private final ExceptionController m_exceptionController;
    private final ExtractController m_extractController;
    private final AutoSaveController m_autoSaveController;

    /**
     * Draft status goes out through aResponse, which the auto-save controller writes to, so this
     * body returns nothing.
     */
    static final void getDraftStatus_aroundBody164(final RequestMapper ajc$this, final String sessionId, final String workbookLuid, final String jsonCheckpoints, final IAuthenticatedUser aUser, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        // The delegate takes workbookLuid before sessionId, the reverse of this method's parameter
        // order. Both are Strings, so swapping them here would still compile but send each
        // identifier into the other's slot.
        ajc$this.m_autoSaveController.getDraftStatus(workbookLuid, sessionId, jsonCheckpoints, aUser, aResponse);
    }
    
    /**
     * Only the user, the session id and the request go to the extract controller. Its
     * ExtractCreationResponse is returned unchanged.
     */
    static final ExtractCreationResponse triggerExtractCreation_aroundBody166(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_extractController.triggerExtractCreation(aUser, sessionId, aRequest);
    }
    
    /**
     * Polling passes just the session id and the integer operation id to the extract controller.
     * The result depends on nothing else given to this call.
     */
    static final ExtractCreationStatusResponse pollExtractCreationStatus_aroundBody168(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final int extractOperationId, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_extractController.pollExtractCreationStatus(sessionId, extractOperationId);
    }
    
    /**
     * Switching an extract back to live needs only the session id and the request. The
     * controller's BaseResponse is returned as is.
     */
    static final BaseResponse changeExtractToLive_aroundBody170(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_extractController.changeExtractToLive(sessionId, aRequest);
    }
    
    /**
     * The publish-after-extract entry point maps onto moveExtractOperationToBackground, so a
     * rename on either side has to keep this pairing. Unlike the cancel and live-switch bodies, it
     * returns an ExtractCreationStatusResponse rather than a BaseResponse.
     */
    static final ExtractCreationStatusResponse publishAfterExtractOperation_aroundBody172(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_extractController.moveExtractOperationToBackground(aUser, sessionId, aRequest);
    }
    
    /**
     * Cancel addresses an operation by the same session id and operation id pair as polling, so an
     * id that polls can also be cancelled through this path.
     */
    static final BaseResponse cancelExtractCreation_aroundBody174(final RequestMapper ajc$this, final IAuthenticatedUser aUser, final String sessionId, final HttpServletRequest aRequest, final int extractOperationId, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_extractController.cancelExtractCreation(sessionId, extractOperationId);
    }
    
    /**
     * From here on, most bodies forward one exception type to the ExceptionController method for
     * that type, passing the request and response through untouched. Bodies declared void leave
     * the whole response to the controller. Those returning ModelAndView hand back the
     * controller's view without change, so a controller method that switches between the two forms
     * means changing the matching body here.
     */
    static final void handleSessionGoneException_aroundBody176(final RequestMapper ajc$this, final SessionGoneException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleSessionGoneException(ex, aRequest, aResponse);
    }
    
    static final void handleSessionIOException_aroundBody178(final RequestMapper ajc$this, final SessionIOException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleSessionIOException(ex, aRequest, aResponse);
    }
    
    static final ModelAndView handleMaintenanceException_aroundBody180(final RequestMapper ajc$this, final MaintenanceException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleMaintenanceException(ex, aRequest, aResponse);
    }
    
    static final ModelAndView handleFailedAuthorizationException_aroundBody182(final RequestMapper ajc$this, final FailedAuthorizationException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleFailedAuthorizationException(ex, aRequest, aResponse);
    }
    
    static final void handlePermissionDeniedException_aroundBody184(final RequestMapper ajc$this, final PermissionDeniedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handlePermissionDeniedException(e, aRequest, aResponse);
    }
    
    static final void handleSessionLimitReachedException_aroundBody186(final RequestMapper ajc$this, final SessionLimitReachedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleSessionLimitReachedException(e, aRequest, aResponse);
    }
    
    static final void handleThrottledApiException_aroundBody188(final RequestMapper ajc$this, final ThrottledApiException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleThrottledApiException(ex, aRequest, aResponse);
    }
    
    static final ModelAndView handleWorkbookChangedException_aroundBody190(final RequestMapper ajc$this, final WorkbookChangedException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleWorkbookChangedException(ex, aRequest, aResponse);
    }
    
    static final ModelAndView handleMobileAuthoringUnsupportedException_aroundBody192(final RequestMapper ajc$this, final MobileAuthoringUnsupportedException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleMobileAuthoringUnsupportedException(ex, aRequest, aResponse);
    }
    
    static final ModelAndView handleWrappedTableauException_aroundBody194(final RequestMapper ajc$this, final WrappedTableauException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleWrappedTableauException(e, aRequest, aResponse);
    }
    
    static final void handleConnectivityException_aroundBody196(final RequestMapper ajc$this, final ConnectivityException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleConnectivityException(e, aRequest, aResponse);
    }
    
    static final void handleDataSourceException_aroundBody198(final RequestMapper ajc$this, final DataSourceException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleDataSourceException(e, aRequest, aResponse);
    }
    
    static final void handleSessionBusyException_aroundBody200(final RequestMapper ajc$this, final SessionBusyException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleSessionBusyException(e, aRequest, aResponse);
    }
    
    static final ModelAndView handleMissingViewException_aroundBody202(final RequestMapper ajc$this, final MissingViewException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleMissingViewException(e, aRequest, aResponse);
    }
    
    static final ModelAndView handleMissingServletRequestParameterException_aroundBody204(final RequestMapper ajc$this, final MissingServletRequestParameterException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleMissingServletRequestParameterException(e, aRequest, aResponse);
    }
    
    static final ModelAndView handleTrustedTicketFailedException_aroundBody206(final RequestMapper ajc$this, final TrustedTicketFailedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleTrustedTicketFailedException(e, aRequest, aResponse);
    }
    
    static final void handleSiteMismatchException_aroundBody208(final RequestMapper ajc$this, final SiteMismatchException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleSiteMismatchException(e, aRequest, aResponse);
    }
    
    static final void handleSiteUnavailableException_aroundBody210(final RequestMapper ajc$this, final SiteUnavailableException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleSiteUnavailableException(e, aRequest, aResponse);
    }
    
    /**
     * HttpRequestMethodNotSupportedException goes to handleMethodNotSupported. Its name differs
     * from this method's, so a search by the exception name alone will not find the controller
     * side.
     */
    static final ModelAndView handleHttpRequestNotSupportedException_aroundBody212(final RequestMapper ajc$this, final HttpRequestMethodNotSupportedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleMethodNotSupported(e, aRequest, aResponse);
    }
    
    static final void handleBadPasswordException_aroundBody214(final RequestMapper ajc$this, final BadPasswordException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleBadPasswordException(e, aRequest, aResponse);
    }
    
    static final void handleOAuthUnsupportedException_aroundBody216(final RequestMapper ajc$this, final OAuthUnsupportedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleOAuthUnsupportedException(e, aRequest, aResponse);
    }
    
    static final void handleGetExportException_aroundBody218(final RequestMapper ajc$this, final GetExportException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleGetExportException(e, aRequest, aResponse);
    }
    
    static final ModelAndView handleNoLicenseException_aroundBody220(final RequestMapper ajc$this, final NoLicenseException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleNoLicenseException(e, aRequest, aResponse);
    }
    
    static final ModelAndView handleRemoteOperationPermissionDeniedException_aroundBody222(final RequestMapper ajc$this, final RemoteOperationPermissionDeniedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleRemoteOperationPermissionDeniedException(e, aRequest, aResponse);
    }
    
    static final ModelAndView handleClientException_aroundBody224(final RequestMapper ajc$this, final ClientException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleClientException(e, aRequest, aResponse);
    }
    
    static final void handlePublishingException_aroundBody226(final RequestMapper ajc$this, final PublishingException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handlePublishingException(e, aRequest, aResponse);
    }
    
    static final void handleCustomizedViewUnavailableException_aroundBody228(final RequestMapper ajc$this, final CustomizedViewUnavailableException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleCustomizedViewUnavailableException(e, aRequest, aResponse);
    }
    
    /**
     * This body takes any Throwable. It ends in the same handleThrowable call as the
     * OutOfMemoryError body below, so a change to handleThrowable affects both.
     */
    static final ModelAndView handleThrowable_aroundBody230(final RequestMapper ajc$this, final Throwable e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleThrowable(e, aRequest, aResponse);
    }
    
    /**
     * OutOfMemoryError has its own entry point but no separate treatment. It reaches the same
     * handleThrowable as any other Throwable, passed as the Throwable parameter.
     */
    static final ModelAndView handleOutOfMemory_aroundBody232(final RequestMapper ajc$this, final OutOfMemoryError e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleThrowable(e, aRequest, aResponse);
    }
    
    /**
     * Despite the login wording in its name, this body takes a UserNotFoundException and hands it
     * to handleUserNotFoundException.
     */
    static final void handleServerLoginException_aroundBody234(final RequestMapper ajc$this, final UserNotFoundException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleUserNotFoundException(e, aRequest, aResponse);
    }
    
    static final void handleNoPermissionException_aroundBody236(final RequestMapper ajc$this, final NoPermissionException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleNoPermissionException(e, aRequest, aResponse);
    }
    
    static final void handleInvalidRequestException_aroundBody238(final RequestMapper ajc$this, final InvalidRequestException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleInvalidRequestException(e, aRequest, aResponse);
    }
    
    static final void handleConentUnmodifiedException_aroundBody240(final RequestMapper ajc$this, final ContentUnmodifiedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleContentUnmodifiedException(e, aRequest, aResponse);
    }
    
    /**
     * The three sheet image exception types each go to their own controller method: the unexpected
     * case, the general case and the auth case. None of them falls back to another.
     */
    static final void handleUnexpectedSheetImageException_aroundBody242(final RequestMapper ajc$this, final UnexpectedSheetImageApiException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleUnexpectedSheetImageApiException(e, aRequest, aResponse);
    }
    
    static final void handleSheetImageException_aroundBody244(final RequestMapper ajc$this, final SheetImageApiException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleSheetImageApiException(e, aRequest, aResponse);
    }
    
    static final void handleSheetImageApiAuthException_aroundBody246(final RequestMapper ajc$this, final SheetImageApiAuthException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleSheetImageApiAuthException(e, aRequest, aResponse);
    }
    
    static final void handleOfflineModeUnavailableException_aroundBody248(final RequestMapper ajc$this, final OfflineModeUnavailableException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleOfflineModeUnavailableException(e, aRequest, aResponse);
    }
    
    /**
     * NotFoundException and VizSnapshotNotFoundException are routed to two different controller
     * methods, so each can answer in its own way.
     */
    static final void handleNotFoundException_aroundBody250(final RequestMapper ajc$this, final NotFoundException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleNotFoundException(e, aRequest, aResponse);
    }
    
    static final void handleVizSnapshotNotFoundException_aroundBody252(final RequestMapper ajc$this, final VizSnapshotNotFoundException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleVizSnapshotNotFoundException(e, aRequest, aResponse);
    }
    
    static final void handleVizSnapshotSaveFailedException_aroundBody254(final RequestMapper ajc$this, final VizSnapshotSaveFailedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleVizSnapshotSaveFailedException(e, aRequest, aResponse);
    }
    
    /**
     * This is not an exception handler. CSP reports go to the session controller, which receives
     * the raw request and response and writes any reply itself.
     */
    static final void logCspReport_aroundBody256(final RequestMapper ajc$this, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_sessionController.logCspReport(aRequest, aResponse);
    }
    
    static final void handleVizSnapshotSavePermissionException_aroundBody258(final RequestMapper ajc$this, final VizSnapshotPermissionException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleVizSnapshotPermissionException(e, aRequest, aResponse);
    }
    
    static final void handleSeverRenderingNotFoundException_aroundBody260(final RequestMapper ajc$this, final ServerRenderingNotFoundException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleServerRenderingNotFoundException(e, aRequest, aResponse);
    }
    
    /**
     * Client aborts are routed like every other exception, to a dedicated controller method. The
     * response handed over may belong to a connection the client has already closed.
     */
    static final void handleClientAbortException_aroundBody262(final RequestMapper ajc$this, final ClientAbortException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleClientAbortException(e, aRequest, aResponse);
    }
    
    static final void handleInvalidSessionException_aroundBody264(final RequestMapper ajc$this, final InvalidSessionException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleInvalidSessionException(e, aRequest, aResponse);
    }
    
    /**
     * The offline request wrapper is forwarded whole to its own controller method rather than
     * being replaced by anything it carries.
     */
    static final void handleOfflineRequestExceptionWrapper_aroundBody266(final RequestMapper ajc$this, final OfflineRequestExceptionWrapper exWrapper, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleOfflineRequestExceptionWrapper(exWrapper, aRequest, aResponse);
    }
    
    /**
     * Publishing failures arrive through three types, each with its own controller method: the
     * general PublishingException above, permission denial here, and concurrent update next.
     */
    static final void handlePublishingPermissionDeniedException_aroundBody268(final RequestMapper ajc$this, final PublishingPermissionDeniedException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handlePublishingPermissionDeniedException(e, aRequest, aResponse);
    }
    
    static final void handlePublishingConcurrentUpdateException_aroundBody270(final RequestMapper ajc$this, final PublishingConcurrentUpdateException e, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handlePublishingConcurrentUpdateException(e, aRequest, aResponse);
    }
    
    /**
     * Of the extract-related bodies, only this one returns a view. The controller's ModelAndView
     * for an ExtractException is passed back unchanged.
     */
    static final ModelAndView handleExtractException_aroundBody272(final RequestMapper ajc$this, final ExtractException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        return ajc$this.m_exceptionController.handleExtractException(ex, aRequest, aResponse);
    }
    
    /**
     * Storage quota failures from the container service are forwarded with the request and
     * response, like the other void handlers, so the controller writes the reply.
     */
    static final void handleContainerStorageQuotaLimitExceededException_aroundBody274(final RequestMapper ajc$this, final ContainerStorageQuotaLimitExceededException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleContainerStorageQuotaLimitExceededException(ex, aRequest, aResponse);
    }
    
    /**
     * UserCannotSeeException has its own handler, separate from both PermissionDeniedException and
     * NoPermissionException, and each of the three reaches a different controller method.
     */
    static final void handleUserCannotSeeException_aroundBody276(final RequestMapper ajc$this, final UserCannotSeeException ex, final HttpServletRequest aRequest, final HttpServletResponse aResponse, final JoinPoint ajc$aw_thisJoinPoint)
    {
        ajc$this.m_exceptionController.handleUserCannotSeeException(ex, aRequest, aResponse);
    }
}
