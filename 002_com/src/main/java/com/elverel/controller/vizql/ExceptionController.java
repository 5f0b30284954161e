/*
 * Turns exceptions raised while serving viz requests into HTTP responses. Most public handlers
 * take the exception, the request and the response. They usually log an entry built by newLogInfo
 * and set a status, mostly through the inherited addErrorInfoAndSetStatus. They then write a JSON
 * or plain-text body, redirect to the sign-in URL from getAuthPath, or return a ModelAndView that
 * names an error template. Request context is read from the static State accessors rather than
 * passed in: the web session, the show-view and get-export flags, the route id and the request id.
 * Many handlers branch on whether that session exists or is a guest, choosing between a redirect
 * and an error page.
 */
package com.elverel.controller.vizql;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.microservices.status.client.ClientException;
import com.vallalor.microservices.status.client.RemoteOperationPermissionDeniedException;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.core.util.BooleanUtils;
import com.elverel.domain.containerservice.exception.quota.ContainerStorageQuotaLimitExceededException;
import com.elverel.domain.exception.ExtractException;
import com.elverel.domain.exception.PublishingConcurrentUpdateException;
import com.elverel.domain.exception.PublishingException;
import com.elverel.domain.exception.PublishingPermissionDeniedException;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.ServiceUnavailableException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.exceptions.UserNotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotNotFoundException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotPermissionException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotSaveFailedException;
import com.elverel.keychain.Keychain;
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
import com.elverel.model.vizql.exception.VizqlException;
import com.elverel.model.vizql.exception.WrappedTableauException;
import com.elverel.model.vizql.exception.customizedview.CustomizedViewUnavailableException;
import com.elverel.model.vizql.exception.mobileauthoring.MobileAuthoringUnsupportedException;
import com.elverel.model.vizql.exception.oauth.OAuthUnsupportedException;
import com.elverel.model.vizql.exception.offlineview.OfflineModeDisabledException;
import com.elverel.model.vizql.exception.offlineview.OfflineModeUnavailableException;
import com.elverel.model.vizql.exception.offlineview.OfflineRequestExceptionWrapper;
import com.elverel.model.vizql.exception.publishing.WorkbookChangedException;
import com.elverel.model.vizql.exception.vizexport.ContentUnmodifiedException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiAuthException;
import com.elverel.model.vizql.exception.vizexport.SheetImageApiException;
import com.elverel.model.vizql.exception.vizexport.UnexpectedSheetImageApiException;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.session.IImmutableVizqlSession;
import com.elverel.model.vizql.session.IVizqlSessionProvider;
import com.elverel.model.vizql.session.IVizqlSessionRoutingManager;
import com.elverel.model.vizql.session.SessionBusyException;
import com.elverel.model.vizql.session.SessionGoneException;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.LogInfoBuilder;
import com.elverel.model.vizql.util.MaintenanceException;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.error.IErrorInfoProvider;
import com.elverel.nativeapi.exceptions.ConnectivityException;
import com.elverel.nativeapi.exceptions.DataSourceException;
import com.elverel.nativeapi.exceptions.DataSourceExceptionType;
import com.elverel.nativeapi.exceptions.IDataSourceExceptionWrapper;
import com.elverel.nativeapi.exceptions.ServerRenderingNotFoundException;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.utils.EncodingUtils;
import com.elverel.web.utils.MimeType;
import com.elverel.web.utils.RedirectUrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.minidev.json.JSONObject;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.ExtendedModelMap;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring component that holds one handler per exception type. Each handler picks the status code,
 * the log level and the body shape for its exception, and all of them share the logging and
 * error-model helpers defined here.
 */
@Component
public class ExceptionController extends VizqlController {

    /**
     * Shared by serializeExceptionToJson. Once configured, a Jackson ObjectMapper may serialize
     * from many threads at once, so one static instance can serve every request.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Formats the trace extras as (request id,server instance id); for example, request id r1 on
     * instance n2 gives (r1,n2). Used by the error models and by the data source error messages.
     */
    private static final String MESSAGE_LAYOUT = "(%s,%s)";
    /**
     * Millisecond timestamp pattern. Each use creates its own SimpleDateFormat, because that class
     * keeps mutable state and must not be shared between threads.
     */
    private static final String MESSAGE_TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * Data source attribute key whose value handleBadPasswordException saves before keychain
     * attribute extraction and puts back afterwards.
     */
    private static final String CAN_CANCEL_OAUTH = "can-cancel-oauth";

    private final IKeychainService m_keychainService;
    private final ServiceRegistrationHolder m_registration;
    /**
     * Compiled once in the constructor from the configured URL prefix. Group 3 captures the site
     * segment of paths shaped like /prefix/t/site/..., and the pattern is handed to
     * RedirectUrlUtils when sign-in paths are built.
     */
    private final Pattern m_vqlSitenamePattern;
    private final IVizqlSessionService m_sessionService;
    private final IVizqlSessionRoutingManager m_vizqlSessionRoutingManager;
    private final IErrorInfoProvider m_errorInfoProvider;
    /**
     * Gives an HTTP status for an exception, or the default the caller supplies when it has no
     * mapping.
     */
    private final TableauCodeToHttpMapper m_tableauCodeMapper;
    /**
     * In route ids the hash is replaced by its encoded form before the whole route is URL encoded
     * again. A # in the route therefore reaches the sign-in page inside the path value instead of
     * starting a fragment.
     */
    private static final String URI_HASH_CHAR = "#";
    private static final String URI_ENCODED_HASH_CHAR = EncodingUtils.urlEncode(URI_HASH_CHAR);

    // specified in org.springframework.web.servlet.HandlerMapping
    private static final String BEST_MATCHING_PATTERN_ATTRIBUTE = "org.springframework.web.servlet.HandlerMapping.bestMatchingPattern";

    /**
     * Spring injects all dependencies through this constructor. The URL prefix is read only here,
     * so later changes to vizqlserver.urlprefix do not alter the site-name pattern until a new
     * instance is built.
     */
    @Autowired
    public ExceptionController(
            final IAppConfig app,
            final MessageHelper messageHelper,
            final ViewerLocalizationHelper viewerLocalizationHelper,
            final IKeychainService keychainService,
            final ServiceRegistrationHolder registration,
            final IVizqlSessionService sessionService,
            final IVizqlSessionRoutingManager vizqlSessionRoutingManager,
            final IErrorInfoProvider errorInfoProvider,
            final TableauCodeToHttpMapper tableauCodeMapper) {
        super(app, messageHelper, viewerLocalizationHelper);
        this.m_keychainService = keychainService;
        this.m_registration = registration;
        this.m_sessionService = sessionService;
        this.m_vizqlSessionRoutingManager = vizqlSessionRoutingManager;
        this.m_errorInfoProvider = errorInfoProvider;
        this.m_tableauCodeMapper = tableauCodeMapper;
        final String prefix = app.getString("vizqlserver.urlprefix");
        // The prefix is spliced in as regex text and made optional. With prefix vizql, both
        // /vizql/t/sales/views/a and /t/sales/views/a match, and group 3 is sales. /views/a, which
        // has no t segment, does not match.
        this.m_vqlSitenamePattern = Pattern.compile("^\\/(" + prefix + "\\/)?(t\\/)([^\\/]+)\\/.*$");
    }

    /**
     * Prefers the session id carried by the provider, which is usually the exception itself. It
     * falls back to the id in State only when State is initialized, and returns null when neither
     * has one, so callers must accept a null id.
     */
    private static VqlSessionId getVizqlSessionId(final IVizqlSessionProvider vizqlSessionProvider) {
        if (vizqlSessionProvider != null) {
            final VqlSessionId vizqlSessionId = vizqlSessionProvider.getVizqlSessionId();
            if (vizqlSessionId != null) {
                return vizqlSessionId;
            }
        }

        // Fall back to State (only if it is already initialized).
        if (State.isInitialized()) {
            return State.getVqlSessionId();
        }

        return null;
    }

    /**
     * Records who was affected, trying sources in order: the provider's immutable session, then
     * the authenticated user in State, then the web session's user, then null user and site
     * placeholders. The first source that yields a user ends the method, so later sources are not
     * logged beside it.
     */
    private static void addUserInfo(final LogInfoBuilder builder, final IVizqlSessionProvider vizqlSessionProvider) {
        if (vizqlSessionProvider != null) {
            final IImmutableVizqlSession immVizqlSession = vizqlSessionProvider.getVizqlSession();
            // The session is passed to the builder even when it is null; only a non-null session
            // stops the fallback below.
            builder.add(immVizqlSession);
            if (immVizqlSession != null) {
                return;
            }
        }

        // If we have no immutable worker session obj, manually add in all General State
        // info (as much as is available) for logging/debugging.
        //
        builder.add(getVizqlSessionId(vizqlSessionProvider));

        if (State.isInitialized()) {
            final IAuthenticatedUser authUser = State.getAuthUser();  // may be null
            if (authUser != null) {
                builder.add(authUser);
                return;
            }

            // Fall back to using the session obj.
            //
            final ISession userSession = State.getWgSession();  // may be null
            if (userSession != null) {
                builder.add("wg_session_id", userSession.getSessionId());

                // A web session without a user logs only its session id, then drops through to the
                // null placeholders at the end.
                final IUser user = userSession.getUser();
                if (user != null) {
                    final ISystemUser sysUser = user.getSystemUser();
                    if (sysUser != null) {
                        builder.add("user", sysUser.getName());
                    } else {
                        builder.add("user", (String) null);
                    }

                    final int siteId = user.getSiteId();
                    // A site id of 0 is treated as unknown and logged as a null site_id.
                    if (siteId != 0) {
                        builder.add("site_id", siteId);
                    } else {
                        builder.add("site_id", (String) null);
                    }

                    return;
                }
            }
        }
        // Final fallback, used when State is uninitialized or neither an authenticated user nor a
        // session user was found.
        builder.add("user", (String) null);
        builder.add("site", (String) null);
    }

    /**
     * Starts a log entry for the activity with the request path, the X-Request-Id header and the
     * matched handler pattern. It then adds user details and the exception's error info. The
     * request must be non-null, because its path info is read directly.
     */
    @VisibleForTesting
    protected LogInfoBuilder newLogInfo(final String activity, final HttpServletRequest request, final Throwable ex) {
        final LogInfoBuilder builder = LogInfoBuilder.newBuilder(activity)
            .add("url", request.getPathInfo())
            .add("request-id", ExceptionController.getRequestIdFromRequest(request))
            .add("url-path", (String)request.getAttribute(BEST_MATCHING_PATTERN_ATTRIBUTE));

        IVizqlSessionProvider sessionProvider = null;
        // Only exceptions that implement IVizqlSessionProvider can supply their own session. For
        // any other exception the provider stays null and addUserInfo relies on State.
        if (ex instanceof IVizqlSessionProvider) {
            sessionProvider = (IVizqlSessionProvider) ex;
        }
        ExceptionController.addUserInfo(builder, sessionProvider);

        // Error details come through m_errorInfoProvider, the same provider most handlers pass
        // when setting the status.
        builder.add(ex, m_errorInfoProvider);

        return builder;
    }

    /**
     * Answers 410 Gone with an empty body after asking the routing manager to remove the route
     * kept for the lost session. Removal is best effort: any failure there, even an Error, is
     * logged at info, and the warning and the 410 response still follow.
     */
    public void handleSessionGoneException(
        final SessionGoneException ex,
        final HttpServletRequest request,
        final HttpServletResponse response)throws Exception {
        try {
            final IImmutableVizqlSession vizqlSession = ex.getVizqlSession();
            // The owning user comes from the session on the exception when present, otherwise from
            // State. Either may be null and is passed on as is.
            final IAuthenticatedUser authUser = vizqlSession != null ? vizqlSession.getAuthenticatedUser() : State.getAuthUser();
            m_vizqlSessionRoutingManager.removeRouteForSession(authUser, ex.getVizqlSessionId());
        } catch (final Throwable e) { // catch all
            m_logger.info(newLogInfo("remove-session-info-error", request, ex).build(), e);
        }
        m_logger.warn(newLogInfo("handle-session-gone-ex", request, ex)
            .add("worker_session_gone", ex.isWorkerSessionGone())
            .build());
        renderEmptyResponse(response, HttpServletResponse.SC_GONE);
    }

    /**
     * Sets 500 and logs a warning without writing a body.
     */
    public void handleSessionIOException(
        final SessionIOException ex,
        final HttpServletRequest request,
        final HttpServletResponse response) throws Exception {
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex);
        m_logger.warn(newLogInfo("handle-io-ex", request, ex).build());
    }

    /**
     * @param request - optional HttpServletRequest
     * @return the path that should be used to bring a user to the signin page
     */
    @VisibleForTesting
    public String getAuthPath(final HttpServletRequest request) {
        // Builds the sign-in URL from the current route id in State, as /<vizportal
        // prefix>/api/web/v1/auth/signin?path=<encoded route>, with the site name added
        // afterwards. A null request skips the parameter check below; standardNoServerUserResponse
        // relies on this.
        String stateRouteID = State.getRouteId();
        if (request != null && BooleanUtils.toBool(request.getParameter(":isGuestRedirectFromVizportal"), false) && BooleanUtils.toBool(request.getParameter(":embed"), false)) {
            // Only when the request is both a guest redirect and embedded are the two parameters
            // stripped from the route. Each match starts after ?, & or ; and runs to the next & or
            // ; or to the end. For example,
            // /t/s/views/a?:embed=y&:isGuestRedirectFromVizportal=true becomes /t/s/views/a?. The
            // lookbehind checks the unmodified text, so the second parameter is still found after
            // the & before it has been removed.
            stateRouteID = State.getRouteId().replaceAll("(?<=[?&;])(:embed|:isGuestRedirectFromVizportal)=.*?($|[&;])", "");
        }
        // Pre-encodes hashes so that after the outer urlEncode a # stays part of the path value
        // instead of ending the sign-in URL's query.
        final String stateRouteIDWithEncodedQueryHashtag = stateRouteID.replace(URI_HASH_CHAR, URI_ENCODED_HASH_CHAR);
        String resultUrl = "/" + m_app.getString("vizportal.urlprefix") + "/api/web/v1/auth/signin?path=" + EncodingUtils.urlEncode(stateRouteIDWithEncodedQueryHashtag);
        // RedirectUrlUtils receives the same hash-encoded route that went into the path value,
        // together with the site pattern compiled in the constructor.
        resultUrl = RedirectUrlUtils.appendSiteUrlNameFromRouteID(resultUrl, stateRouteIDWithEncodedQueryHashtag, m_vqlSitenamePattern);
        m_logger.debug(LogInfoBuilder.newBuilder("get-auth-path")
            .add("auth-url", resultUrl)
            .build());
        return resultUrl;
    }

    /**
     * Chooses the response by request kind. A show-view request redirects to sign in when there is
     * no web session, and otherwise renders the 404 missing-view page. A get-export request
     * redirects to sign in. Any other request gets 401 with no body. The redirect branches flush
     * and return null, so no model is returned.
     */
    public ModelAndView handleFailedAuthorizationException(
            final FailedAuthorizationException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {

        final LogInfoBuilder logInfo = newLogInfo("handle-failed-authorization-ex", request, ex);

        // On the show-view path, a user without a session is redirected to sign in;
        // a user with a session gets the 'missing view' page.
        if (State.getIsShowViewPath()) {

            final ISession session = State.getWgSession();
            if (session == null) {
                logInfo.add("message", "User is unknown. Will redirect to login.");
                m_logger.warn(logInfo.build());
                // flushBuffer commits the redirect at once. Returning null afterwards leaves
                // nothing more to write.
                response.sendRedirect(getRedirectUrl(getAuthPath(request)));
                response.flushBuffer();
                return null;
            } else {
                logInfo.add("message", "User not currently authorized to see viz. Will show 'missing view' page.");
                m_logger.warn(logInfo.build());
                return showMissingViewError(response);
            }

        } else if (State.getIsGetExportPath()) {

            // Unauthorized getExport request: redirect to sign in.
            //
            logInfo.add("message", "User not currently authorized to see viz. Will redirect to login.");
            m_logger.warn(logInfo.build());
            response.sendRedirect(getRedirectUrl(getAuthPath(request)));
            response.flushBuffer();
            return null;

        } else {
            // Standard 401.
            //
            logInfo.add("message", "User not currently authorized to perform action. Will return empty response.");
            m_logger.warn(logInfo.build());
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_UNAUTHORIZED, ex);
            return null;
        }
    }

    /**
     * Answers 403 with a JSON body holding code and message. The code is 0 when the exception has
     * no error code, and the message falls back to the runtime class's simple name. So a
     * message-less PermissionDeniedException without a code yields code 0 and message
     * PermissionDeniedException.
     */
    public void handlePermissionDeniedException(
            final PermissionDeniedException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        m_logger.warn(newLogInfo("handle-permission-denied-ex", request, ex).build());
        // The status is set before the body is written, because once a written body commits the
        // response a later status change has no effect.
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_FORBIDDEN, ex);
        Integer code = 0;
        IErrorCode errorCode = ex.getErrorCode();
        if (errorCode != null) {
            code = errorCode.getErrorCode();
        }
        String exMessage = ex.getMessage();
        String message = exMessage != null ? exMessage : ex.getClass().getSimpleName();
        Map<String,Object> ret = new HashMap<String,Object>();
        ret.put("code", code);
        ret.put("message", message);
        this.writeJsonToResponse(new ObjectMapper().writeValueAsString(ret), response);
    }

    /**
     * Answers 413 with a plain-text localized message that names the configured query limit. The
     * same text is logged by logSessionLimitReachedException.
     */
    public void handleSessionLimitReachedException(
            final SessionLimitReachedException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE, ex);
        String limitReached = logSessionLimitReachedException(ex, request);
        this.writeTextToResponse(limitReached, "UTF-8", MimeType.TEXT_PLAIN.toString(), response);
    }

    /**
     * Formats the localized session-limit template with the vizqlserver.querylimit setting, logs
     * it as query_limit and returns it. The direct handler writes the text to the client; the
     * offline-request path uses only the logging.
     */
    private String logSessionLimitReachedException(SessionLimitReachedException ex, HttpServletRequest request) {
        Double queryLimit = m_app.getDouble("vizqlserver.querylimit");
        String limitReached = String.format(m_messageHelper.getString(Code.EXCEPTION_C_SESSION_LIMIT), queryLimit);
        LogInfoBuilder logInfo =  newLogInfo("handle-limit-reached-ex", request, ex)
                .add("query_limit", limitReached);

        m_logger.warn(logInfo.build());
        return limitReached;
    }

    /**
     * Answers 429 Too Many Requests with a fixed plain-text body.
     */
    public void handleThrottledApiException(
            final ThrottledApiException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, 429, ex);
        final LogInfoBuilder logInfo = newLogInfo("handle-throttled-api-ex", request, ex);

        m_logger.warn(logInfo.build());
        this.writeTextToResponse("Request Limit Reached", "UTF-8", MimeType.TEXT_PLAIN.toString(), response);
    }

    /**
     * Answers 400 and renders the generic error model with the exception's message. It is JSON
     * unless the request is on the show-view path.
     */
    public ModelAndView handleWorkbookChangedException(
            final WorkbookChangedException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        m_logger.warn(newLogInfo("handle-workbook-changed-ex", request, ex).build());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_BAD_REQUEST, ex);
        return getModelMapForExceptionMessage(ex);
    }


    /**
     * Renders the mobile-authoring-unsupported page. No status is set in this handler.
     */
    public ModelAndView handleMobileAuthoringUnsupportedException(
            final MobileAuthoringUnsupportedException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        m_logger.warn(newLogInfo("handle-mobile-authoring-unsupported-ex", request, ex).build());
        return new ModelAndView("viewer/mobile_authoring_unsupported", new ExtendedModelMap());
    }

    /**
     * Logs the wrapper with its stack trace and takes the status from the wrapped exception
     * through m_tableauCodeMapper, using 500 when there is no mapping. Only when
     * vizqlserver.display_errors_to_users is on are the wrapped exception's simple class name and
     * first message shown; otherwise the output carries no details.
     */
    public ModelAndView handleWrappedTableauException(
            final WrappedTableauException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        m_logger.error(newLogInfo("handle-wrapped-tableau-ex", request, ex).build(), ex);
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, m_tableauCodeMapper.httpCodeForOrDefault(ex.getException(), HttpServletResponse.SC_INTERNAL_SERVER_ERROR), ex);
        if (m_app.getBool("vizqlserver.display_errors_to_users")) {
            String exceptionClassName = ex.getException().getClass().getSimpleName();
            String message = "";
            // An empty message list yields an empty detail string instead of an index error.
            if (ex.getMessages().size() > 0) {
                message = ex.getMessages().get(0);
            }
            return getModelMapForExceptionMessageWithExceptionClass(exceptionClassName, message);

        } else {
            return getModelMapForExceptionMessageWithoutExceptionDetails();
        }
    }

    /**
     * Builds an error model that includes the class name. A request off the show-view path gets
     * the errors/exceptionjson view with a JSON string whose message reads Class: text. A
     * show-view request gets viewer/error, whose errorType joins the class name, the timestamp and
     * the trace extras.
     */
    private ModelAndView getModelMapForExceptionMessageWithExceptionClass(String exceptionClassName, String exceptionMessage) {
        final SimpleDateFormat format = new SimpleDateFormat(MESSAGE_TIME_STAMP_FORMAT);
        final String timestamp = format.format(new Date());
        final String errorExtras = String.format(MESSAGE_LAYOUT, State.getRequestId(), m_registration.getId().getInstanceId());
        final ExtendedModelMap model = new ExtendedModelMap();

        // abbreviate keeps at most 400 characters, ending longer text with three dots, and passes
        // null through. A 1000-character message becomes 397 characters plus the dots.
        exceptionMessage = StringUtils.abbreviate(exceptionMessage, 400);
        // Boolean.TRUE.equals treats a null show-view flag as false, so such requests get the JSON
        // view.
        if (!Boolean.TRUE.equals(State.getIsShowViewPath())) {
            final String message = String.format("%s: %s", exceptionClassName, exceptionMessage);
            JSONObject exceptionJSON = createGenericExceptionJSONObject(message, errorExtras, timestamp);
            model.addAttribute("exceptionJSON", exceptionJSON.toString());
            return new ModelAndView("errors/exceptionjson", model);
        } else {
            // isBeaker is true only when public.enabled is exactly the string true.
            model.addAttribute("isBeaker", "true".equals(m_app.getString("public.enabled")));
            model.addAttribute("communityLink", m_app.getString("public.links.community"));
            model.addAttribute("errorType", String.format("%s %s %s:", exceptionClassName, timestamp, errorExtras));
            model.addAttribute("details", Lists.<Object>newArrayList(exceptionMessage));
            return new ModelAndView("viewer/error", model);
        }
    }

    /**
     * Delegates with a null exception, so neither a message nor details reach the client.
     */
    private ModelAndView getModelMapForExceptionMessageWithoutExceptionDetails() {
        return getModelMapForExceptionMessage(null);
    }

    /**
     * Like the class-name variant, but takes the message from the exception. With a null exception
     * the JSON omits the message key and the page omits details, leaving only the timestamp and
     * trace extras.
     */
    private ModelAndView getModelMapForExceptionMessage(Exception e) {
        final SimpleDateFormat format = new SimpleDateFormat(MESSAGE_TIME_STAMP_FORMAT);
        final String timestamp = format.format(new Date());
        final String errorExtras = String.format(MESSAGE_LAYOUT, State.getRequestId(), m_registration.getId().getInstanceId());
        final ExtendedModelMap model = new ExtendedModelMap();

        if (!Boolean.TRUE.equals(State.getIsShowViewPath())) {
            // A null exception message also stays null after abbreviate, and
            // createGenericExceptionJSONObject then leaves the message key out.
            final String message = e != null ? StringUtils.abbreviate(e.getMessage(), 400) : null;
            JSONObject exceptionJSON = createGenericExceptionJSONObject(message, errorExtras, timestamp);
            model.addAttribute("exceptionJSON", exceptionJSON.toString());
            return new ModelAndView("errors/exceptionjson", model);
        } else {
            model.addAttribute("isBeaker", "true".equals(m_app.getString("public.enabled")));
            model.addAttribute("communityLink", m_app.getString("public.links.community"));
            model.addAttribute("errorType", String.format("%s %s:", timestamp, errorExtras));
            if (e != null) {
                model.addAttribute("details", Lists.<Object>newArrayList(StringUtils.abbreviate(e.getMessage(), 400)));
            }
            return new ModelAndView("viewer/error", model);
        }
    }

    /**
     * Answers 403 and renders viewer/error with the exception's unshortened message as its only
     * detail. Unlike the shared helpers, it adds no timestamp or trace extras and does not log.
     */
    public ModelAndView handleTrustedTicketFailedException(
            final TrustedTicketFailedException e,
            final HttpServletRequest request,
            final HttpServletResponse response) {

        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_FORBIDDEN, e);

        final ExtendedModelMap model = new ExtendedModelMap();
        model.addAttribute("isBeaker", m_app.getBool("public.enabled"));
        model.addAttribute("communityLink", m_app.getString("public.links.community"));
        model.addAttribute("details", Lists.<Object>newArrayList(e.getMessage()));

        return new ModelAndView("viewer/error", model);
    }

    /**
     * Delegates to handleInvalidSiteException, as handleSiteUnavailableException does, so both
     * site errors redirect to sign in.
     */
    public void handleSiteMismatchException(final SiteMismatchException ex, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        handleInvalidSiteException(ex, request, response);
    }

    /**
     * Handled exactly like a site mismatch.
     */
    public void handleSiteUnavailableException(final SiteUnavailableException ex, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        handleInvalidSiteException(ex, request, response);
    }

    /**
     * Logs a warning and redirects to the sign-in URL from getAuthPath, wrapped by getRedirectUrl.
     * flushBuffer commits the redirect before the method returns.
     */
    private void handleInvalidSiteException(final VizqlException ex, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        m_logger.warn(newLogInfo("handle-invalid-site-ex", request, ex).build());
        response.sendRedirect(getRedirectUrl(getAuthPath(request)));
        response.flushBuffer();
    }

    /**
     * Logs only at debug, answers 503 and renders viewer/error with the localized no-license
     * message instead of the exception's own text.
     */
    public ModelAndView handleNoLicenseException(
            final NoLicenseException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) {
        m_logger.debug(newLogInfo("handle-no-license-ex", request, ex).build());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, ex);

        final ExtendedModelMap model = new ExtendedModelMap();
        model.addAttribute("isBeaker", m_app.getBool("public.enabled"));
        model.addAttribute("communityLink", m_app.getString("public.links.community"));
        model.addAttribute("details", Lists.<Object>newArrayList(m_messageHelper.getString(Code.EXCEPTION_NO_LICENSE)));

        return new ModelAndView("viewer/error", model);
    }

    /**
     * Answers 403, logs at info and renders the generic error model with the exception's message.
     */
    public ModelAndView handleRemoteOperationPermissionDeniedException(
        final RemoteOperationPermissionDeniedException ex,
        final HttpServletRequest request,
        final HttpServletResponse response) {
        m_logger.info(newLogInfo("handle-remote-operation-permission-denied-ex", request, ex).build());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_FORBIDDEN, ex);
        return getModelMapForExceptionMessage(ex);
    }

    /**
     * Answers 400, logs at info and renders the generic error model with the exception's message.
     */
    public ModelAndView handleClientException(
        final ClientException ex,
        final HttpServletRequest request,
        final HttpServletResponse response) {
        m_logger.info(newLogInfo("handle-client-ex", request, ex).build());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_BAD_REQUEST, ex);
        return getModelMapForExceptionMessage(ex);
    }

    /**
     * Serializes message, the fully qualified class name as errorType, and code when present. With
     * a null errorCode the code key is absent, not null, so the object then holds only message and
     * errorType.
     */
    private String serializeExceptionToJson(final Exception ex, final String message, final Integer errorCode) throws IOException {
        final Map<String, Object> ret = new HashMap<>();
        ret.put("message", message);
        ret.put("errorType", ex.getClass().getName());
        if (errorCode != null) {
            ret.put("code", errorCode);
        }
        return OBJECT_MAPPER.writeValueAsString(ret);
    }

    /**
     * Shared body of the publishing handlers, which differ only in status: 400 for the base type,
     * 403 for permission denied, 409 for concurrent updates. It logs with the stack trace, sets
     * the status, then writes JSON from serializeExceptionToJson.
     */
    private void handlePublishingExceptionImpl(
        final PublishingException ex,
        final HttpServletRequest request,
        final int responseStatusCode,
        final HttpServletResponse response) throws IOException {
        m_logger.info(newLogInfo("handle-publishing-ex", request, ex).build(), ex);
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, responseStatusCode, ex);
        writeJsonToResponse(serializeExceptionToJson(ex, ex.getMessage(), ex.getErrorCode()), response);
    }

    public void handlePublishingException(
            final PublishingException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        handlePublishingExceptionImpl(ex, request, HttpServletResponse.SC_BAD_REQUEST, response);
    }

    /**
     * Accepted by the PublishingException parameter of the shared method because it is a subtype.
     * The status is 403 instead of 400.
     */
    public void handlePublishingPermissionDeniedException(
        final PublishingPermissionDeniedException ex,
        final HttpServletRequest request,
        final HttpServletResponse response) throws IOException {
        handlePublishingExceptionImpl(ex, request, HttpServletResponse.SC_FORBIDDEN, response);
    }

    /**
     * Concurrent updates answer 409 Conflict with the same JSON shape.
     */
    public void handlePublishingConcurrentUpdateException(
        final PublishingConcurrentUpdateException ex,
        final HttpServletRequest request,
        final HttpServletResponse response) throws IOException {
        handlePublishingExceptionImpl(ex, request, HttpServletResponse.SC_CONFLICT, response);
    }

    /**
     * The quota exception is a TableauRuntimeException subtype, so its status and message come
     * from its own ServerStatusInfo.
     */
    public void handleContainerStorageQuotaLimitExceededException(
        final ContainerStorageQuotaLimitExceededException ex,
        final HttpServletRequest request,
        final HttpServletResponse response) throws IOException {
        //Let's treat this as a TableauRuntimeException.
        handleTableauRuntimeException(ex, request, response);
    }

    /**
     * Takes the status and the error source from the exception's ServerStatusInfo, which must be
     * non-null. The body carries the exception's localized message only for Client, DataSource and
     * Content sources; other sources get the generic localized internal-error detail. The JSON
     * code is the hashCode of the error code object, not an HTTP status.
     */
    public void handleTableauRuntimeException(
        final TableauRuntimeException ex,
        final HttpServletRequest request,
        final HttpServletResponse response) throws IOException {
        m_logger.info(newLogInfo("handle-tableau-runtime-exception", request, ex).build(), ex);
        ServerStatusInfo statusInfo = ex.getServerStatusInfo();
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, statusInfo.getHttpStatusCode(), ex);
        String errorMessage = m_messageHelper.getString("errors.internal_server_error.detail");
        // Client, DataSource and Content fall through to one assignment. Every other source keeps
        // the default message set above.
        switch (statusInfo.getTableauErrorSource()) {
            case Client:
            case DataSource:
            case Content:
                errorMessage = ex.getLocalizedMessage();
                break;
            default:
                // use default durable message
        }
        writeJsonToResponse(serializeExceptionToJson(ex, errorMessage, statusInfo.getTableauErrorCode().hashCode()), response);
    }

    /**
     * Answers 501 Not Implemented and renders the generic error model without details.
     */
    public ModelAndView handleCustomizedViewUnavailableException(final CustomizedViewUnavailableException ex,
                                                                 final HttpServletRequest request,
                                                                 final HttpServletResponse response) {
        m_logger.info(newLogInfo("handle-customized-view-unavailable-ex", request, ex).build(), ex);
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NOT_IMPLEMENTED, ex);
        return getModelMapForExceptionMessageWithoutExceptionDetails();
    }

    /**
     * Last-resort handler. It logs at error with the stack trace and sets 500 without passing the
     * error info provider or the exception. It shows no details whatever
     * vizqlserver.display_errors_to_users says.
     */
    public ModelAndView handleThrowable(final Throwable ex, final HttpServletRequest request, final HttpServletResponse response) {
        m_logger.error(newLogInfo("handle-throwable-ex", request, ex).build(), ex);
        addErrorInfoAndSetStatus(null, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, null);
        return getModelMapForExceptionMessageWithoutExceptionDetails();
    }

    /**
     * Answers 500 for an unsupported HTTP method and shows the class and message only when
     * vizqlserver.display_errors_to_users is on.
     */
    public ModelAndView handleMethodNotSupported(final HttpRequestMethodNotSupportedException ex,
                                                 final HttpServletRequest request,
                                                 final HttpServletResponse response) {
        m_logger.error(newLogInfo("handle-method-not-supported-ex", request, ex).build());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex);
        return displayError(ex, request, response);
    }

    /**
     * Switches between the detailed model and the detail-free model on
     * vizqlserver.display_errors_to_users.
     */
    private ModelAndView displayError(Throwable e, HttpServletRequest request, HttpServletResponse response) {
        if (m_app.getBool("vizqlserver.display_errors_to_users")) {
            return getModelMapForExceptionMessageWithExceptionClass(e.getClass().getSimpleName(),e.getMessage());
        } else {
            return getModelMapForExceptionMessageWithoutExceptionDetails();
        }
    }

    /**
     * Answers 409 with the localized session-busy text and logs, at error level, the id of the
     * request that holds the session.
     */
    public void handleSessionBusyException(
            final SessionBusyException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        final LogInfoBuilder logInfo = newLogInfo("handle-session-busy-ex", request, ex)
            .add("blocked_by_request_id", ex.getBlockedByRequestId());
        m_logger.error(logInfo.build());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_CONFLICT, ex);
        this.writeTextToResponse(m_messageHelper.getString(Code.EXCEPTION_C_SESSION_BUSY), "UTF-8", MimeType.TEXT_PLAIN.toString(), response);
    }

    /**
     * A request whose URI ends in /get_export gets the 404 missing-view page at once. Otherwise a
     * request without a web session is redirected to sign in, and one with a session gets the same
     * 404 page. The log text names the :wb and :vw parameters, and string concatenation prints
     * null for any that is absent.
     */
    public ModelAndView handleMissingViewException(
            final MissingViewException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {

        // Checked before the session, so export requests reaching this handler get the 404 page
        // even without a session and are not redirected.
        if (request.getRequestURI().endsWith("/get_export")) {
            final String message = "MissingViewException for " + request.getParameter(":wb") + "/" + request.getParameter(":vw");
            m_logger.debug(newLogInfo("handle-missing-view-ex", request, ex)
                .add("message", message)
                .build());
            return showMissingViewError(response);
        }

        final ISession session = State.getWgSession();
        if (session == null) {
            m_logger.warn(newLogInfo("handle-missing-view-ex", request, ex)
                    .add("message", "User is unknown. Will redirect to login.")
                    .build());
            response.sendRedirect(getRedirectUrl(getAuthPath(request)));
            response.flushBuffer();
            return null;
        }
        final String message = "MissingViewException for " + request.getParameter(":wb") + "/" + request.getParameter(":vw");
        m_logger.debug(newLogInfo("handle-missing-view-ex", request, ex)
            .add("message", message)
            .build());
        return showMissingViewError(response);
    }

    /**
     * Answers a missing required request parameter with the 404 missing-view page, logging the
     * parameter's name and type at debug.
     */
    public ModelAndView handleMissingServletRequestParameterException(final MissingServletRequestParameterException ex,
                                                                      final HttpServletRequest request,
                                                                      final HttpServletResponse response) {

        m_logger.debug(newLogInfo("handle-missing-servletrequest-parameter-ex", request, ex)
                .add("parameter_type", ex.getParameterType())
                .add("parameter_name", ex.getParameterName())
                .build());

        return showMissingViewError(response);
    }

    /**
     * Sets 404 without error info and renders viewer/show_when_nil_view with the public-site flag,
     * the gallery link and the formatted request id.
     */
    private ModelAndView showMissingViewError(final HttpServletResponse response) {
        addErrorInfoAndSetStatus(null, response, HttpServletResponse.SC_NOT_FOUND, null);
        final ExtendedModelMap model = new ExtendedModelMap();
        model.addAttribute("isBeaker", m_app.getBool("public.enabled"));
        model.addAttribute("linksGallery", m_app.getString("public.links.gallery"));
        model.addAttribute("requestString", super.getFormattedRequestIdMsg());
        return new ModelAndView("viewer/show_when_nil_view", model);
    }

    /**
     * Sends the client toward the embedded authentication page as JSON instead of an HTTP
     * redirect. The data source attributes are copied and passed through the keychain service's
     * extractKeychainAttributes. The result is turned into
     * /<language>/embeddedVizAuthentication.html?path=<encoded Referer>&attributes=<encoded JSON>,
     * with retry=true added when the current keychain already holds the attributes. The status is
     * 401.
     */
    public void handleBadPasswordException(
            final BadPasswordException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {

            Map<String, String> attrs = new HashMap<String, String>();
            // Copies into a new map, so removing username below does not change the data source
            // exception's own attributes.
            for (String attr : ex.getDatasourceException().getAttributeKeys()) {
                attrs.put(attr, ex.getDatasourceException().getAttribute(attr));
            }

            // Preserve the original CAN_CANCEL_OAUTH value across keychain attribute extraction.
            String canCancelOAuthValue = attrs.get(CAN_CANCEL_OAUTH);
            attrs = m_keychainService.extractKeychainAttributes(attrs);
            // Restored only when it was present before extraction; a missing key stays missing and
            // is not added as null.
            if (canCancelOAuthValue != null) {
                attrs.put(CAN_CANCEL_OAUTH, canCancelOAuthValue);
            }
            // Published data source attributes go through the same extraction and are stored back
            // on the exception. They are then nested as a JSON string under
            // :published-ds-attributes, so they are encoded twice inside the attributes JSON.
            if (!ex.getDatasourceAttrs().isEmpty()) {
                ex.setDatasourceAttrs(m_keychainService.extractKeychainAttributes(ex.getDatasourceAttrs()));
                String publishedDsAttrs = new ObjectMapper().writeValueAsString(ex.getDatasourceAttrs());
                attrs.put(":published-ds-attributes", publishedDsAttrs);
            }
            // The language code of the request locale, such as en, becomes the first path segment.
            final String language = State.getRequestLanguage().getLocale().getLanguage();
            // A missing Referer becomes an empty path value instead of the text null.
            final String refererHeader = Strings.nullToEmpty(request.getHeader("Referer"));
            // The URL attributes are serialized before username is removed, so the redirect still
            // carries the user name while the keychain retry check does not see it. Swapping the
            // next two lines would change both outcomes.
            final String urlAttributes = buildUrlAttributes(ex, attrs);
            attrs.remove("username");
            final String retryString = shouldRetryOnBadPassword(attrs) ? "&retry=true" : "";
            // With language en, Referer R and attributes JSON J, the path is
            // /en/embeddedVizAuthentication.html?path=enc(R)&attributes=enc(J), with &retry=true
            // last when set.
            final String path = new StringBuilder("/")
                .append(language)
                .append("/embeddedVizAuthentication.html?")
                .append("path=")
                .append(EncodingUtils.urlEncode(refererHeader))
                .append("&attributes=")
                .append(EncodingUtils.urlEncode(urlAttributes))
                .append(retryString)
                .toString();
            final String redirectUrl = getRedirectUrl(path);
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_UNAUTHORIZED, ex);
            m_logger.error(newLogInfo("handle-bad-password-ex", request, ex)
                    .add("message", "BadPasswordException: " + ex.getDatasourceException().getConcatenatedMessages())
                    .build());
            // The client receives the redirect URL in a JSON body together with the data source
            // type name, with no message.
            final DataSourceConnectionAttemptErrorResponse errorData = new DataSourceConnectionAttemptErrorResponse(ex.getDatasourceException().getTypeName(), redirectUrl, null);
            super.writeJsonToResponse(errorData.getJsonRepresentation(), response);
    }

    /**
     * Packs the data source caption, message and type name, the authoring flag and the attribute
     * map into one JSON object, with exception fixed to DataSourceException.
     */
    private String buildUrlAttributes(BadPasswordException ex, Map<String, String> attrs) throws Exception {
        Map<String, Object> urlAttributes = new HashMap<String, Object>();
        urlAttributes.put("exception", "DataSourceException");
        urlAttributes.put("name", ex.getDatasourceException().getDataSourceCaption());
        urlAttributes.put("message", ex.getDatasourceException().getMessage());
        urlAttributes.put("type", ex.getDatasourceException().getTypeName());
        urlAttributes.put("authoring", ex.getIsAuthoring());
        urlAttributes.put("attributes", attrs);
        return new ObjectMapper().writeValueAsString(urlAttributes);
    }

    /**
     * Decrypts the current user's keychain using the web session's user id and token from State,
     * passing null for both when there is no session. It then reports whether the keychain already
     * contains every given attribute.
     */
    private boolean shouldRetryOnBadPassword(final Map<String, String> attrs) {
        final Optional<ISession> session = Optional.ofNullable(State.getWgSession());
        final String sessionToken = session.map(ISession::getSessionToken).orElse(null);
        final String keychainStr = m_keychainService.decryptKeychainForWorkbookService(null, null, session.map(s -> s.getUserId()).orElse(null), null, sessionToken);
        final Keychain currentKeychain = new Keychain(keychainStr);
        return currentKeychain.contains(attrs);
    }

    /**
     * Sets the status directly from m_tableauCodeMapper, using 500 when there is no mapping. It
     * writes JSON with type Unknown, no redirect and a message of the form text<br>timestamp,
     * (request id,instance id), so the parts are joined by an HTML line break.
     */
    public void handleConnectivityException(ConnectivityException ex, HttpServletRequest request, HttpServletResponse response) throws Exception {
        final SimpleDateFormat format = new SimpleDateFormat(MESSAGE_TIME_STAMP_FORMAT);
        final String timestamp = format.format(new Date());
        final String traceId = String.format(MESSAGE_LAYOUT, State.getRequestId(), m_registration.getId().getInstanceId());
        final String message = String.format("%s<br>%s, %s", ex.getMessage(), timestamp, traceId);

        m_logger.error(newLogInfo("handle-connectivity-ex", request, ex)
                .add("data-source-exception-type", ex.getType().toString())
                .build());

        response.setStatus(m_tableauCodeMapper.httpCodeForOrDefault(ex, HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
        final DataSourceConnectionAttemptErrorResponse errorData = new DataSourceConnectionAttemptErrorResponse("Unknown", null, message);
        super.writeJsonToResponse(errorData.getJsonRepresentation(), response);
    }

    /**
     * Same response shape as handleConnectivityException; only the log activity differs, and the
     * data source type comes from this exception.
     */
    public void handleDataSourceException(DataSourceException ex, HttpServletRequest request, HttpServletResponse response) throws Exception {
        final SimpleDateFormat format = new SimpleDateFormat(MESSAGE_TIME_STAMP_FORMAT);
        final String timestamp = format.format(new Date());
        final String traceId = String.format(MESSAGE_LAYOUT, State.getRequestId(), m_registration.getId().getInstanceId());
        final String message = String.format("%s<br>%s, %s", ex.getMessage(), timestamp, traceId);

        m_logger.error(newLogInfo("handle-data-source-ex", request, ex)
                .add("data-source-exception-type", ex.getType().toString())
                .build());

        response.setStatus(m_tableauCodeMapper.httpCodeForOrDefault(ex, HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
        final DataSourceConnectionAttemptErrorResponse errorData = new DataSourceConnectionAttemptErrorResponse("Unknown", null, message);
        super.writeJsonToResponse(errorData.getJsonRepresentation(), response);
    }

    /**
     * Builds a code and message object in which code is the enum's ordinal. Reordering the
     * DataSourceExceptionType constants therefore changes the numbers sent to clients; the first
     * constant yields 0.
     */
    private String createDataSourceExceptionJSONErrorMessage(DataSourceExceptionType code, String message) {
        JSONObject err = new JSONObject();
        err.put("code", code.ordinal());
        err.put("message", message);
        return err.toString();
    }

    /**
     * JSON for errors off the show-view path. The message key is omitted when it is null, and
     * errorResponseType is fixed to Generic.
     */
    private JSONObject createGenericExceptionJSONObject(String message, String errorExtras, String timeStamp) {
        JSONObject genericExceptionJSONObject = new JSONObject();
        if (message != null) {
            genericExceptionJSONObject.put("message", message);
        }
        genericExceptionJSONObject.put("errorExtras", errorExtras);
        genericExceptionJSONObject.put("timeStamp", timeStamp);
        genericExceptionJSONObject.put("errorResponseType", "Generic");
        return genericExceptionJSONObject;
    }

    /**
     * Answers 403, set directly on the response, with JSON from
     * createDataSourceExceptionJSONErrorMessage. The exception's authoring flag chooses between
     * the authoring message and the load-view message.
     */
    public void handleOAuthUnsupportedException(final OAuthUnsupportedException ex, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        m_logger.warn(newLogInfo("handle-oauth-unsupported-ex", request, ex).build());
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        Code messageCode = ex.getIsAuthoring() ? Code.EXCEPTION_C_OAUTH_UNSUPPORTED_AUTHORING : Code.EXCEPTION_C_OAUTH_UNSUPPORTED_LOADVIEW;
        final String message = createDataSourceExceptionJSONErrorMessage(ex.getDataSourceExceptionType(), m_messageHelper.getString(messageCode));
        this.writeJsonToResponse(message, response);
    }

    /**
     * Renders the maintenance page with the configured server name, logging with the stack trace.
     * No status is set in this handler.
     */
    public ModelAndView handleMaintenanceException(final MaintenanceException ex, final HttpServletRequest request, final HttpServletResponse response) {
        m_logger.warn(newLogInfo("handle-maintenance-ex", request, ex).build(), ex);

        final ExtendedModelMap model = new ExtendedModelMap();
        model.put("serverName", m_app.getString("wgserver.name"));
        return new ModelAndView("viewer/maintenance", model);
    }

    /**
     * Answers with an error image in the export's MIME type. A BadPasswordException cause gives
     * connect_error_image with 403; anything else gives error_image with 500. The image is read as
     * a resource resolved against this class's package, copied into a temp file and streamed back
     * under the name exportError.
     */
    public void handleGetExportException(final GetExportException ex,
                                         final HttpServletRequest request,
                                         final HttpServletResponse response) throws Exception {

        m_logger.error(newLogInfo("handle-get-export-image-ex", request, ex).build(), ex);

        MimeType mimeType = ex.getMimeType();
        // Only the direct cause is checked, so a BadPasswordException nested deeper gives the
        // generic image and 500.
        boolean isBadPasswordException = ex.getCause() instanceof BadPasswordException;

        final String errorFileName = isBadPasswordException ? "connect_error_image" : "error_image";
        response.setStatus(isBadPasswordException == true ? HttpServletResponse.SC_FORBIDDEN : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

        InputStream in = null;
        OutputStream out = null;

        // The temp file uses the image name as prefix and the MIME type's file extension as
        // suffix, the same extension used to find the resource.
        final File errorFile = File.createTempFile(errorFileName, mimeType.getFileExtension());
        try {
            in = getClass().getResourceAsStream(errorFileName + mimeType.getFileExtension());
            out = new FileOutputStream(errorFile.getAbsolutePath());
            IOUtils.copy(in, out);
        } finally {
            // Both streams are closed quietly in finally, so a failed copy still releases them.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        writeFileWithMimeTypeToResponse(errorFile, mimeType.getBaseType(), "exportError", false, false, response, request.getHeader("User-Agent"));
    }

    /**
     * Sets 404 and returns the view name viewer/404 as a plain string instead of a ModelAndView.
     */
    public String handleUnknownRoute(final HttpServletRequest request, final HttpServletResponse response) {
        addErrorInfoAndSetStatus(null, response, HttpServletResponse.SC_NOT_FOUND, null);
        return "viewer/404";
    }

    /**
     * Unknown or guest users get 401 with a plain-text body holding
     * /<language>/embeddedAuth.html?path=<encoded Referer path>, with the site name from the route
     * id appended. Signed-in users, and requests whose Referer is missing or not a URL, get the
     * 403 JSON from standardNoServerUserResponse.
     */
    public void handleUserNotFoundException(final UserNotFoundException ex, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        m_logger.error(newLogInfo("handle-user-not-found-ex", request, ex).build(), ex);
        final ISession session = State.getWgSession();
        if (session == null || session.isUserForSessionGuest()) {
            String path = "/" + State.getRequestLanguage().getLocale().getLanguage() + "/embeddedAuth.html?";
            try {
                final String refererHeader = request.getHeader("Referer");
                // A missing Referer also makes new URL throw MalformedURLException, which leads to
                // the 403 response.
                final URL refererHeaderUrl = new URL(refererHeader);
                String unencodedPath = refererHeaderUrl.getFile();
                final String reference = refererHeaderUrl.getRef();
                if (reference != null) {
                    unencodedPath = unencodedPath + URI_HASH_CHAR + reference;
                }
                path += "path=" + EncodingUtils.urlEncode(unencodedPath);
            } catch (final MalformedURLException ignored) {
                standardNoServerUserResponse(ex, response);
                return;
            }
            path = RedirectUrlUtils.appendSiteUrlNameFromRouteID(path, State.getRouteId(), m_vqlSitenamePattern);
            addErrorInfoAndSetStatus(null, response, HttpServletResponse.SC_UNAUTHORIZED, ex);
            this.writeTextToResponse(path, "UTF-8", MimeType.TEXT_PLAIN.toString(), response);
        } else {
            standardNoServerUserResponse(ex, response);
        }
    }

    /**
     * Answers 403 with the localized no-server-user message, filled with the sign-in path from
     * getAuthPath(null). The message is wrapped as code and message JSON, using the data source
     * type of a wrapping cause or UnknownErrorType when the cause is absent or not a wrapper. If
     * the wrapper reports a null type, the plain message is written unwrapped.
     */
    private void standardNoServerUserResponse(UserNotFoundException ex, HttpServletResponse response) throws Exception {
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_FORBIDDEN, ex);
        DataSourceExceptionType code = DataSourceExceptionType.UnknownErrorType;
        if (ex.getCause() != null) {
            if (ex.getCause() instanceof IDataSourceExceptionWrapper) {
                code = ((IDataSourceExceptionWrapper) ex.getCause()).getDataSourceExceptionType();
            }
        }
        String message = m_messageHelper.getString(Code.EXCEPTION_NO_SERVER_USER, getAuthPath(null));
        if (code != null) {
            message = createDataSourceExceptionJSONErrorMessage(code, message);
        }
        this.writeJsonToResponse(message, response);
    }

    /**
     * When State has no web session, tries to resolve one from the session cookie. Unknown or
     * guest users are handled as user-not-found, with a new SITE_USER_NOT_FOUND exception whose
     * cause is this one. Other users get 403 JSON with the localized no-permission message and
     * this exception's data source type.
     */
    public void handleNoPermissionException(final NoPermissionException ex, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        final LogInfoBuilder logInfo = newLogInfo("handle-no-permission-ex", request, ex);
        ISession session = State.getWgSession();
        if (session == null && State.getWgSessionCookie() != null) {
            // Resolve the session from the session cookie.
            session = m_sessionService.resolveUserAndSession(State.getWgSessionCookie());
            logInfo.add("session", session == null ? "NOT resolved" : "resolved");
        }

        if (session == null || session.isUserForSessionGuest()) {
            // Because the cause is this NoPermissionException, standardNoServerUserResponse takes
            // a data source type from it only if it implements IDataSourceExceptionWrapper.
            handleUserNotFoundException(new UserNotFoundException(CommonErrorCode.SITE_USER_NOT_FOUND, ex) ,request, response);
        } else {//treat like normal user scenario
            // The entry built above, including whether the cookie resolved, is logged only here.
            // The guest branch logs through handleUserNotFoundException instead.
            m_logger.error(logInfo.build(), ex);
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_FORBIDDEN, ex);
            String message = createDataSourceExceptionJSONErrorMessage(ex.getDataSourceExceptionType(), m_messageHelper.getString(Code.EXCEPTION_NO_PERMISSION));
            this.writeJsonToResponse(message, response);
        }
    }

    /**
     * Answers 400 with no body and logs the stack trace.
     */
    public void handleInvalidRequestException(final InvalidRequestException ex, final HttpServletRequest request, final HttpServletResponse response) {
        m_logger.error(newLogInfo("handle-invalid-request-ex", request, ex).build(), ex);
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_BAD_REQUEST, ex);
    }

    /**
     * Answers 304 Not Modified without logging and without a body.
     */
    public void handleContentUnmodifiedException(final ContentUnmodifiedException e,
                                                 final HttpServletRequest request,
                                                 final HttpServletResponse response) {
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NOT_MODIFIED, e);
    }

    /**
     * Answers 400 with the sheet-image error JSON carrying the exception's numeric code, logging
     * only a warning.
     */
    public void handleSheetImageApiException(final SheetImageApiException ex,
                                             final HttpServletRequest request,
                                             final HttpServletResponse response) throws Exception {
        m_logger.warn(newLogInfo("handle-sheet-image-api-ex", request, ex).build());
        String message = getSheetImageApiErrorMessage(ex.getErrorCode());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_BAD_REQUEST, ex);
        this.writeJsonToResponse(message, response);
    }

    /**
     * Answers 500 with the same error JSON and logs the stack trace.
     */
    public void handleUnexpectedSheetImageApiException(final UnexpectedSheetImageApiException ex,
                                                       final HttpServletRequest request,
                                                       final HttpServletResponse response) throws Exception {
        m_logger.error(newLogInfo("handle-unexpected-sheet-image-api-exception", request, ex).build(), ex);
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex);
        String message = getSheetImageApiErrorMessage(ex.getErrorCode());
        this.writeJsonToResponse(message, response);
    }

    /**
     * Answers 401 with the same error JSON, logging a warning without the stack trace.
     */
    public void handleSheetImageApiAuthException(final SheetImageApiAuthException ex,
                                                 final HttpServletRequest request,
                                                 final HttpServletResponse response) throws Exception {
        m_logger.warn(newLogInfo("sheet-image-api-auth-exception", request, ex).build());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_UNAUTHORIZED, ex);
        String message = getSheetImageApiErrorMessage(ex.getErrorCode());
        this.writeJsonToResponse(message, response);
    }

    /**
     * Formats the numeric code into a fixed template by string formatting, so code 12 gives
     * {"result":{"errors":[{"code":12}]}}. The code object must be non-null.
     */
    private String getSheetImageApiErrorMessage(final IErrorCode code) {
        return String.format("{\"result\":{\"errors\":[{\"code\":%s}]}}", code.getErrorCode());
    }

    /**
     * Answers 204 No Content, logging only at info.
     */
    public void handleOfflineModeUnavailableException(final OfflineModeUnavailableException ex, final HttpServletRequest request, final HttpServletResponse response) {
        m_logger.info(newLogInfo("offline-mode-unavailable-exception", request, ex).build());

        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NO_CONTENT, ex);
    }

    /**
     * Answers 404 and logs at error without a stack trace.
     */
    public void handleNotFoundException(final NotFoundException ex, final HttpServletRequest request, final HttpServletResponse response) {
        m_logger.error(newLogInfo("not-found-exception", request, ex).build());

        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NOT_FOUND, ex);
    }

    /**
     * Answers 404 and logs the stack trace.
     */
    public void handleVizSnapshotNotFoundException(final VizSnapshotNotFoundException ex,
                                                   final HttpServletRequest request,
                                                   final HttpServletResponse response) {
        m_logger.error(newLogInfo("viz-snapshot-not-found-exception", request, ex).build(), ex);
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NOT_FOUND, ex);
    }

    /**
     * Answers 500 and logs the stack trace.
     */
    public void handleVizSnapshotSaveFailedException(final VizSnapshotSaveFailedException ex,
                                                     final HttpServletRequest request,
                                                     final HttpServletResponse response) {
        m_logger.error(newLogInfo("viz-snapshot-save-failed-exception", request, ex).build(), ex);
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex);
    }

    /**
     * Answers 503 and logs the stack trace.
     */
    public void handleServiceUnavailableException(final ServiceUnavailableException ex,
                                                  final HttpServletRequest request,
                                                  final HttpServletResponse response) {
        m_logger.error(newLogInfo("service-unavailable-exception", request, ex).build(), ex);
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, ex);
    }

    /**
     * Writes JSON with the exception's message and numeric error code. The error code object must
     * be non-null, since it is dereferenced.
     */
    public void handleVizSnapshotPermissionException(final VizSnapshotPermissionException ex,
                                                     final HttpServletRequest request,
                                                     final HttpServletResponse response) throws Exception {
        m_logger.error(newLogInfo("viz-snapshot-permission-exception", request, ex).build(), ex);

        Map<String, Object> responseMap = new HashMap<>();

        int errorCode = ex.getErrorCode().getErrorCode();
        responseMap.put("message", ex.getMessage());
        responseMap.put("code", errorCode);
        this.writeJsonToResponse(new ObjectMapper().writeValueAsString(responseMap), response);
    }

    /**
     * Answers 404 with the exception's message as a plain-text body.
     */
    public void handleServerRenderingNotFoundException(
            final ServerRenderingNotFoundException ex,
            final HttpServletRequest request,
            final HttpServletResponse response) throws Exception {
        m_logger.info(newLogInfo("server-rendering-not-found-exception", request, ex).build(), ex);
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NOT_FOUND, ex);
        writeTextToResponse(ex.getMessage(), "UTF-8", MimeType.TEXT_PLAIN.toString(), response);
    }

    /**
     * Only logs a warning; this method neither writes a body nor sets a status.
     */
    public void handleClientAbortException(final Exception ex,
                                           final HttpServletRequest request,
                                           final HttpServletResponse response) {
        m_logger.warn(newLogInfo("server-rendering-requested-in-client-mode-exception", request, ex).build());
    }

    /**
     * Logs at debug, redirects to the sign-in URL and flushes to commit the redirect.
     */
    public void handleInvalidSessionException(final InvalidSessionException ex,
                                              final HttpServletRequest request,
                                              final HttpServletResponse response) throws Exception {
        m_logger.debug(newLogInfo("invalid-session-exception", request, ex).build());

        // On invalid session exception, try to force reauthentication.
        response.sendRedirect(getRedirectUrl(getAuthPath(request)));
        response.flushBuffer();
    }

    /**
     * Offline requests get only a status, with no body. The inner exception's type selects the
     * status, checked in the order below, and the first match wins. Logging uses the inner
     * throwable, so session details come from it, while the status call passes the wrapper.
     */
    public void handleOfflineRequestExceptionWrapper(final OfflineRequestExceptionWrapper ex,
                                                     final HttpServletRequest request,
                                                     final HttpServletResponse response) throws Exception {
        final Throwable inner = ex.getInnerThrowable();
        m_logger.info(newLogInfo("offline-request-exception", request, inner).build());

        if (inner instanceof SiteMismatchException ||
            inner instanceof SiteUnavailableException ||
            inner instanceof InvalidSessionException) {

            // Site mismatch, unavailable site and invalid session all map to 401.
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_UNAUTHORIZED, ex);
        } else if (inner instanceof OfflineModeUnavailableException) {

            // Offline mode unavailable maps to 204, matching
            // handleOfflineModeUnavailableException.
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NO_CONTENT, ex);
        } else if (inner instanceof DataSourceException ||
                   inner instanceof BadPasswordException ||
                   inner instanceof PermissionDeniedException ||
                   inner instanceof NoPermissionException ||
                   inner instanceof FailedAuthorizationException ||
                   inner instanceof OAuthUnsupportedException) {

            // Data source, credential and permission failures map to 403.
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_FORBIDDEN, ex);
        } else if (inner instanceof NotFoundException) {

            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NOT_FOUND, ex);
        } else if (inner instanceof MissingViewException) {

            // Without a session the view is reported as not found; with one, as unauthorized.
            final ISession session = State.getWgSession();
            if (session == null) {
                addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NOT_FOUND, ex);
            } else {
                addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_UNAUTHORIZED, ex);
            }
        } else if (inner instanceof MaintenanceException ||
                   inner instanceof NoLicenseException) {

            // Maintenance and a missing licence map to 503.
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, ex);
        } else if (inner instanceof OfflineModeDisabledException) {

            // Offline mode disabled maps to 409.
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_CONFLICT, ex);
        } else if (inner instanceof SessionLimitReachedException) {
            // Logs the limit message but, unlike handleSessionLimitReachedException, writes no
            // text body.
            logSessionLimitReachedException( (SessionLimitReachedException) inner, request);
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE, ex);
        } else {
            // Any other inner type is logged with its stack trace and answered with 500.
            m_logger.error("Unhandled Offline Request", inner);
            addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex);
        }
    }

    /**
     * Returns the X-Request-Id header, or null when the request is null or the header is absent.
     */
    private static String getRequestIdFromRequest(HttpServletRequest request) {
        if (request == null) {
            return null;
        }
        return request.getHeader("X-Request-Id");
    }

    /**
     * Answers 500, logs a warning and renders the generic error model with the exception's
     * message.
     */
    public ModelAndView handleExtractException(final ExtractException ex,
                                               final HttpServletRequest request,
                                               final HttpServletResponse response) throws Exception {
        m_logger.warn(newLogInfo("handle-extract-exception", request, ex).build());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex);
        return getModelMapForExceptionMessage(ex);
    }

    /**
     * On the show-view path, an unknown or guest user is redirected to sign in. Every other case
     * logs a warning and answers 404 with no body.
     */
    public void handleUserCannotSeeException(final UserCannotSeeException ex,
                                           final HttpServletRequest request,
                                           final HttpServletResponse response) throws Exception {
        final LogInfoBuilder logInfo = newLogInfo("handle-user-cannot-see-ex", request, ex);

        // Special case handle redirect to signin:
        //
        // On the show-view path, an unknown or guest user who may not see
        // the resource is redirected to the sign in page.
        //
        if (State.getIsShowViewPath()) {

            final ISession session = State.getWgSession();
            if (session == null || session.isUserForSessionGuest()) {
                logInfo.add("message", "User is unknown or guest. Will redirect to login.");
                m_logger.warn(logInfo.build());
                response.sendRedirect(getRedirectUrl(getAuthPath(request)));
                response.flushBuffer();
                return;
            }
        }

        // Signed-in users, and every request off the show-view path, reach this point and get 404
        // rather than 403.
        logInfo.add("message", "User cannot see resource. Will return empty response.");
        m_logger.warn(logInfo.build());
        addErrorInfoAndSetStatus(m_errorInfoProvider, response, HttpServletResponse.SC_NOT_FOUND, ex);
    }

}
