/*
 * Serves the HTTP endpoints for Vizql sessions. Most handlers read request parameters, build a
 * params object, hand it to the session, shared-view, routing or bootstrap service, then set the
 * status or return the result for the caller to render. The status, metrics, client-error and
 * CSP-report endpoints are handled here, gated by an admin-or-worker check or by flags read once
 * in the constructor. Client-error and CSP bodies pass through one bounded reader,
 * readRequestData, and go to the VizqlClient logger.
 */
package com.elverel.controller.vizql;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.controller.vizql.handler.BootstrapHttpHandler;
import com.elverel.controller.vizql.handler.IHttpRequestHandler;
import com.elverel.controller.vizql.util.TestOnly;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.core.encryption.IEncryptedAttributesService;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.keychain.IKeychainService;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.model.auditing.IAuditService;
import com.elverel.model.vizql.service.session.CreateAndSaveSharedViewParams;
import com.elverel.model.vizql.service.session.CreateAndSaveSharedViewResponse;
import com.elverel.model.vizql.service.session.DestroySessionParams;
import com.elverel.model.vizql.service.session.EnsureParams;
import com.elverel.model.vizql.service.session.EnsureResponse;
import com.elverel.model.vizql.service.session.GetTempFileParams;
import com.elverel.model.vizql.service.session.GetTempFileResponse;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.sharedview.FetchGlobalFilterResponse;
import com.elverel.model.vizql.service.sharedview.IVizqlSharedViewService;
import com.elverel.model.vizql.session.IVizqlSessionManager;
import com.elverel.model.vizql.session.IVizqlSessionRoutingManager;
import com.elverel.model.vizql.session.LoggingScope;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.web.utils.MimeType;
import com.elverel.web.utils.ResponseWriterUtil;
import com.elverel.web.utils.SimpleParams;
import com.elverel.web.utils.WebSecurityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.WebUtils;

@Component
public class SessionController extends VizqlController {

    private final ISessionService                   m_sessionService;
    private final IVizqlSessionService              m_vizqlSessionService;
    private final IRemoteIP                         m_remoteIP;
    private final INativeApiManager                 m_nativeApiManager;
    private final IHttpRequestHandler               m_bootstrapHttpHandler;

    /**
     * Both inform and logCspReport write to this logger, so CSP reports reach it even when client
     * error reporting is switched off.
     */
    private final Logger                            m_clientErrorLogger      = LoggerFactory.getLogger("VizqlClient");
    private final boolean                           m_clientErrorLoggerEnabled;
    /**
     * Upper bound on the bytes read from an inform request body; longer bodies are cut to this
     * size rather than rejected.
     */
    private final int                               m_clientErrorLoggerMaxRequestSizeInBytes;
    private final boolean                           m_cspReportEnabled;
    private final boolean                           m_cspEnforeEnabled;
    private final IVizqlSessionRoutingManager       m_vizqlSessionRoutingManager;
    private final ISiteService                      m_siteService;
    private final IVizqlSharedViewService           m_vizqlSharedViewService;

    @Autowired
    public SessionController(IAppConfig app,
                             MessageHelper messageHelper,
                             ViewerLocalizationHelper viewerLocalizationHelper,
                             IVizqlSessionService vizqlSessionService,
                             IRemoteIP remoteIP,
                             INativeApiManager nativeApiManager,
                             IWorkbookService workbookService,
                             IAuthorizationService authorizationService,
                             IKeychainService keychainService,
                             IEncryptedAttributesService encryptedAttributesService,
                             IAuditService auditService,
                             ISessionService sessionService,
                             IVizqlWorker worker,
                             IVizqlSessionManager sessionManager,
                             IVizqlSessionRoutingManager vizqlSessionRoutingManager,
                             ISiteService siteService,
                             IDatasourceService datasourceService,
                             ISystemUserService systemUserService,
                             IVizqlSharedViewService vizqlSharedViewService,
                             BootstrapHttpHandler bootstrapHttpHandler)
    {
        super(app, messageHelper, viewerLocalizationHelper);

        m_sessionService = sessionService;
        m_vizqlSessionService = vizqlSessionService;
        m_remoteIP = remoteIP;
        m_nativeApiManager = nativeApiManager;
        m_vizqlSessionRoutingManager = vizqlSessionRoutingManager;
        m_siteService = siteService;
        m_vizqlSharedViewService = vizqlSharedViewService;
        m_bootstrapHttpHandler = bootstrapHttpHandler;

        // These four settings are read once at construction into final fields, so a changed
        // setting takes effect only when the bean is created again.
        m_clientErrorLoggerEnabled = app.getBool("vizqlserver.log.client_error_reporting.enabled");
        m_clientErrorLoggerMaxRequestSizeInBytes = m_app.getInt("vizqlserver.log.client_error_reporting.max_request_size_bytes");
        m_cspReportEnabled = m_app.getBool("content_security_policy.report_only_enabled");
        m_cspEnforeEnabled = m_app.getBool("content_security_policy.enforce_enabled");

        if (m_clientErrorLoggerEnabled) {
            // The file count and file size settings are read only for this startup message;
            // nothing else in the class uses them.
            final String msg = String.format("Client error reporting enabled with max request size %d, log file count %d and log file size %s.",
                                             m_clientErrorLoggerMaxRequestSizeInBytes,
                                             app.getInt("vizqlserver.log.client_error_reporting.max_file_count"),
                                             app.getString("vizqlserver.log.client_error_reporting.max_file_size"));
            m_clientErrorLogger.info(msg);
        } else {
            m_clientErrorLogger.info("Client error reporting disabled.");
            // CSP reports are logged through the same logger, so this notes the case where the CSP
            // flags are on while client error reporting is off.
            if (m_cspReportEnabled || m_cspEnforeEnabled) {
                m_clientErrorLogger.info("content_security_policy options are enabled but  vizqlserver.log.client_error_reporting.enabled logging disabled.");
            }
        }
    }

    @TestOnly   // Only used for tests.
    public void forceLoadWorkbook(String sessionId) throws Exception {
        m_vizqlSessionService.forceLoadWorkbook(new VizqlParams(sessionId));
    }

    public void checkStatus(HttpServletRequest request,
                            HttpServletResponse response) throws Exception
    {
        // Worker hosts and system administrators get the status text; every other caller gets an
        // empty text/plain 403.
        boolean requestAllowed = isAdminOrWorker(request);

        if (requestAllowed) {
            writeTextToResponse(m_vizqlSessionService.checkStatus(), "UTF-8", "*", response);
        } else {
            ResponseWriterUtil.writeTextToResponse("", "UTF-8", MimeType.TEXT_PLAIN.toString(),
                                                   HttpServletResponse.SC_FORBIDDEN, response);
        }
    }

    /**
     * Reports health by status code only and writes no body: 200 once the native API manager is
     * initialized, 503 before that.
     */
    public void doHealthCheck(final HttpServletRequest request, final HttpServletResponse response){
        // These assertions are checked only when the JVM runs with assertions enabled.
        assert request != null : "Null request passed to doHealthCheck()";
        assert response != null : "Null response passed to doHealthCheck()";

        if (m_nativeApiManager.isInitialized()) {
            response.setStatus(HttpServletResponse.SC_OK);
        } else {
            // signal unhealthiness with 503
            response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
        }
    }

    // Allow worker requests blindly.  Otherwise try to verify that the user is an admin
    private boolean isAdminOrWorker(HttpServletRequest request) throws Exception {
        // Apart from worker requests, the workgroup_session_id cookie must resolve to a session
        // whose user is a system admin. A missing cookie, an unknown token or a session without a
        // user leaves the result false.
        boolean requestAllowed = m_remoteIP.requestIsFromWorker(request);
        if (!requestAllowed) {
            Cookie cookie = WebUtils.getCookie(request, "workgroup_session_id");
            if (cookie != null) {
                final ISession session = m_sessionService.findBySessionToken(cookie.getValue());
                if (session != null) {
                    final IUser user = session.getUser();
                    if (user != null) {
                        requestAllowed = user.isSystemAdmin();
                    }
                }
            }
        }
        return requestAllowed;
    }

    public void putServerMetrics(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Starts at 403, so a caller that fails isAdminOrWorker gets an empty 403 and its body is
        // never read.
        int status = HttpServletResponse.SC_FORBIDDEN;
        if (isAdminOrWorker(request)) {
            BufferedReader reader = request.getReader();
            // Five characters are enough to tell "start" from "stop", and a single read may return
            // fewer. Example: a body of "stopping" reads "stopp", which starts with "stop", so the
            // context is shut down and 204 is sent. An empty body makes read return -1, giving
            // payload "" and a 400.
            char[] data = new char[5];
            int charsRead = reader.read(data, 0, data.length);
            String payload = charsRead > 0 ? new String(data, 0, charsRead) : "";

            if (payload != null && payload.startsWith("start")) {
                // The temporary metrics context is started with the full set of application
                // properties.
                ServerMetrics.startTemporaryContext(m_app.getAllProperties());
                status = HttpServletResponse.SC_NO_CONTENT;
            } else if (payload != null && payload.startsWith("stop")) {
                ServerMetrics.shutdownTemporaryContext();
                status = HttpServletResponse.SC_NO_CONTENT;
            } else {
                status = HttpServletResponse.SC_BAD_REQUEST;
            }
        }

        super.renderEmptyResponse(response, status);
    }

    public void inform(IAuthenticatedUser authUser,
                       VqlSessionId sessionId,
                       HttpServletRequest request,
                       HttpServletResponse response) throws Exception {
        // With reporting disabled the body is ignored, but the client still gets 204, the same
        // status as when the report is logged.
        if (!m_clientErrorLoggerEnabled) {
            renderEmptyResponse(response, HttpServletResponse.SC_NO_CONTENT);
            return;
        }

        // getContentLength returns -1 when the length is unknown, as with a chunked body.
        // readRequestData sizes its buffer from this length, so such requests get 411 instead.
        if (request.getContentLength() == -1) {
            renderEmptyResponse(response, HttpServletResponse.SC_LENGTH_REQUIRED);
            return;
        }

        ISite site = m_siteService.getSite(authUser, authUser.getSiteId());

        // The scope receives the user, site and session and is closed by try-with-resources right
        // after the body is logged, before the 204 is written.
        try (LoggingScope scope = new LoggingScope(authUser, site, sessionId)) {
            // Reads at most the configured maximum number of bytes; an empty body is not logged.
            String responseData = readRequestData(request, m_clientErrorLoggerMaxRequestSizeInBytes);
            if (!Strings.isNullOrEmpty(responseData)) {
                m_clientErrorLogger.info(responseData);
            }
        }
        renderEmptyResponse(response, HttpServletResponse.SC_NO_CONTENT);
    }

    public void getGlobalFilters(IAuthenticatedUser authUser,
                                 String sessionId,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {
        // The shared-view service returns the global filter state as XML, which is written back as
        // UTF-8 text/xml.
        final FetchGlobalFilterResponse r = m_vizqlSharedViewService.fetchGlobalFilters(new VizqlParams(sessionId));
        writeTextToResponse(r.filterStateXml, "UTF-8", MimeType.TEXT_XML.toString(), response);
    }

    public void renderTempFile(IAuthenticatedUser authUser,
                               String sessionId,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception
    {
        // The key parameter is required. Without it the response is a bare 400 and the service is
        // never called.
        GetTempFileParams p = new GetTempFileParams(sessionId, null);
        p.key = request.getParameter("key");
        if (p.key == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        final String keepfileParam = request.getParameter("keepfile");
        // The check is case-sensitive and accepts only "yes", "y" or "true"; "TRUE", "1" or a
        // missing parameter leave the flag false. The attachment flag below follows the same rule.
        if ("yes".equals(keepfileParam) || "y".equals(keepfileParam) || "true".equals(keepfileParam))
            p.keepfile = true;

        boolean attachment = false;
        final String attachmentParam = request.getParameter("attachment");
        if ("yes".equals(attachmentParam) || "y".equals(attachmentParam) || "true".equals(attachmentParam))
            attachment = true;

        // A null result means there is no temp file for this key and session, which is answered
        // with 404.
        final GetTempFileResponse r = m_vizqlSessionService.getTempFile(p);
        if (r != null) {
            // This format parameter takes precedence if it's specified.
            MimeType t = MimeType.APPLICATION_OCTET_STREAM;
            // The MIME type is chosen in this order: the format parameter, then the type reported
            // by the service if it is non-empty, then application/octet-stream. Example: no format
            // parameter and an empty service type give application/octet-stream.
            final String requestedType = request.getParameter("format");
            if (requestedType != null) {
                t = MimeType.getMimeType(requestedType);
            } else if (r.mimeType.length() != 0) {
                t = MimeType.getMimeType(r.mimeType);
            }
            // The User-Agent header is passed to the file writer along with the file name and the
            // attachment flag.
            String userAgent = request.getHeader("User-Agent");
            writeFileWithMimeTypeToResponse(r.file, t.toString(), r.name, attachment, true, response, userAgent);
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    public EnsureResponse ensureLayout(String sessionId,
                                       HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        String sheetId = request.getParameter("sheet_id");
        // Only a case-insensitive "true" sets embedded; sheet_id is null when the parameter is
        // absent.
        boolean embedded = "true".equalsIgnoreCase(request.getParameter("embedded"));

        // The response object is not touched here; the EnsureResponse is returned for the caller
        // to render.
        return m_vizqlSessionService.ensureLayout( new EnsureParams(sessionId, sheetId, embedded) );
    }

    public CreateAndSaveSharedViewResponse createAndSaveSharedView(IAuthenticatedUser authUser,
                                                                   String sessionId,
                                                                   HttpServletRequest request,
                                                                   HttpServletResponse response) throws Exception
    {
        // Every parameter is optional and defaults to null, so the service receives null for any
        // value that is missing.
        SimpleParams p = new SimpleParams(request.getParameterMap());
        Integer parentId = p.getInteger("parent_id", null);
        String sheetId = p.getString("sheet_id", null);
        String primaryContentUrl = p.getString("primary_content_url", null);
        String shareButton = p.getString("share_button", null);

        CreateAndSaveSharedViewParams params =  new CreateAndSaveSharedViewParams(sessionId, sheetId, primaryContentUrl, shareButton, parentId);
        CreateAndSaveSharedViewResponse res = m_vizqlSessionService.createAndSaveSharedView(params);

        // The HTTP status comes from the service response, and the whole response is also returned
        // so the caller can write a body.
        response.setStatus(res.status);
        return res;
    }

    public void destroy(IAuthenticatedUser authUser,
                        String sessionId,
                        HttpServletRequest request,
                        HttpServletResponse response,
                        boolean checkpoint) throws Exception
    {
        // Records the caller's remote IP, sets skipRemoteCheck to true and passes the caller's
        // checkpoint choice through.
        DestroySessionParams params = new DestroySessionParams();
        params.remoteIp = m_remoteIP.getRemoteIp(request);
        params.session = sessionId;
        params.skipRemoteCheck = true;
        params.checkpoint = checkpoint;

        boolean success = m_vizqlSessionService.destroy(params);

        // 200 when the service reports the session destroyed, 404 otherwise, both with an empty
        // body.
        renderEmptyResponse(response, success ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NOT_FOUND);
    }

    public boolean clearSession(IAuthenticatedUser authUser, String sessionId, HttpServletResponse response) throws Exception {

        // The service result does not affect the status, which is always 200; it is only returned
        // to the caller.
        boolean ret = m_vizqlSessionService.clearSession(authUser, VqlSessionId.build(sessionId));

        renderEmptyResponse(response, HttpServletResponse.SC_OK);

        return ret;
    }

    /**
     * Removes the session-route map entry for the session given in the "target" parameter.
     *
     * @param authUser Authenticated user making the request.
     * @param request The HTTP request.
     */
    public void removeRouteForSession(IAuthenticatedUser authUser, HttpServletRequest request) {
        SimpleParams sp = new SimpleParams(request.getParameterMap());
        // A missing target parameter defaults to "", which builds an empty id.
        VqlSessionId sessionId = VqlSessionId.build(sp.getString("target", ""));

        // An empty id returns without calling the routing manager, and no response is written
        // here.
        if (sessionId.isEmpty()) {
            return;
        }

        m_vizqlSessionRoutingManager.removeRouteForSession(authUser, sessionId);
    }

    public void destroyAndForward(IAuthenticatedUser authUser,
                                  String sessionId,
                                  HttpServletRequest request,
                                  HttpServletResponse response) throws Exception
    {
        // Builds the same destroy parameters as destroy but leaves checkpoint at the
        // DestroySessionParams default.
        DestroySessionParams params = new DestroySessionParams();
        params.remoteIp = m_remoteIP.getRemoteIp(request);
        params.session = sessionId;
        params.skipRemoteCheck = true;

        boolean success = m_vizqlSessionService.destroy(params);

        if (!success) {
            renderEmptyResponse(response, HttpServletResponse.SC_NOT_FOUND);
        } else {
            SimpleParams requestParams = new SimpleParams(request.getParameterMap());
            // The path parameter defaults to "" and is checked by
            // WebSecurityUtils.validateRedirectUrl against the current request host before the
            // redirect is sent.
            final String redirectUrl = requestParams.getString("path", "");
            WebSecurityUtils.validateRedirectUrl(redirectUrl, State.getRequestHost());

            response.sendRedirect(redirectUrl);
            // Flushing commits the redirect status and headers at once.
            response.flushBuffer();
        }
    }

    public void bootstrapSession(IAuthenticatedUser authUser,
                                 String sessionId,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {
        // All bootstrap work, including writing the response, is left to the bootstrap handler.
        m_bootstrapHttpHandler.handleRequest(authUser, sessionId, request, response);
    }

    /**
     * Log CSP (Content Security Policy) violations in the form of:
     *
     * {"csp-report":{"document-uri":"http://127.0.0.1/test",
     *                "referrer":"",
     *                "violated-directive":"default-src self",
     *                "original-policy":"default-src self;
     *                                   script-src 'self' 'unsafe-inline' 'unsafe-eval';
     *                                   connect-src 'self' ws://127.0.0.1;",
     *                "blocked-uri":"http://127.0.0.1/test",
     *                "effective-directive":"connect-src",
     *                "status-code":0}
     *  }
     *
     *
     * @param request HTTP request
     * @param response HTTP response object
     * @throws Exception propagates IO Exceptions
     */
    public void logCspReport(HttpServletRequest request,
                             HttpServletResponse response) throws Exception
    {
        // Reports are accepted if either the report-only flag or the enforce flag is on; with both
        // off the endpoint answers 403.
        if (!m_cspReportEnabled && !m_cspEnforeEnabled) {
            renderEmptyResponse(response, HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // An unknown length of -1 cannot size the read buffer, so the request gets 411.
        if (request.getContentLength() == -1) {
            renderEmptyResponse(response, HttpServletResponse.SC_LENGTH_REQUIRED);
            return;
        }

        // Only truncated reports are logged
        final int maxRequestSizeInBytes = 5000;
        // A body over 5000 bytes is cut at that point. A cut JSON object normally fails to parse
        // and is then rejected with 403 by the check below.
        String postBody = readRequestData(request, maxRequestSizeInBytes);
        if (!isValidCSPReportJSON(postBody)) {
            // Anything this endpoint is given must be a valid standard csp report.
            renderEmptyResponse(response, HttpServletResponse.SC_FORBIDDEN);
            return;
        }

        // The User-Agent header is appended after the JSON before logging, and appears as "null"
        // when the header is absent.
        if (!Strings.isNullOrEmpty(postBody)) {
            String userAgent = request.getHeader("User-Agent");
            postBody = postBody  + "; User-Agent: " + userAgent;
            m_clientErrorLogger.info(postBody);
        }
        renderEmptyResponse(response, HttpServletResponse.SC_NO_CONTENT);
    }

    private String readRequestData(HttpServletRequest request, int maxRequestSizeInBytes) throws Exception {
        // The buffer is sized from the declared Content-Length. Callers reject -1 first, because a
        // negative size would make the array allocation throw.
        int requestSizeInBytes = request.getContentLength();
        if (requestSizeInBytes > maxRequestSizeInBytes) {
            m_clientErrorLogger.info("Request too large: request size = " + requestSizeInBytes + " bytes. Logging partial request.");
        }
        // Example: a declared length of 12000 with a cap of 5000 logs the size notice and
        // allocates 5000 bytes; a length of 300 allocates 300.
        int requestSizeInBytesToRead = Math.min(requestSizeInBytes, maxRequestSizeInBytes);
        byte[] requestBytes = new byte[requestSizeInBytesToRead];
        ServletInputStream in = request.getInputStream();
        int bytesRead = 0;
        try {
            int n;
            // read can return fewer bytes than asked for, so the loop keeps filling until the
            // buffer is full or the stream ends. If the body is shorter than declared, only the
            // bytesRead bytes become the string.
            while (bytesRead < requestBytes.length
                   && (n = in.read(requestBytes, bytesRead, requestBytes.length - bytesRead)) != -1) {
                bytesRead += n;
            }
        } finally {
            // The input stream is closed even when a read throws.
            in.close();
        }
        // The bytes are decoded with the platform default charset.
        return new String(requestBytes, 0, bytesRead);
    }

    private boolean isValidCSPReportJSON(String json) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = mapper.readTree(json);
            // Valid means the body parses as JSON and its top-level node has a csp-report field.
            // Any parse error, which Jackson reports as an IOException, yields false.
            return root != null && root.get("csp-report") != null;
        } catch (IOException ignore) {
            return false;
        }
    }

    public List<String> getDatasourcesReferencedBySheet(IAuthenticatedUser authUser,
                                                        String sessionId,
                                                        HttpServletRequest request)
    {
        // The second VizqlParams argument is null, and the sheet comes from sheet_id, which may be
        // absent.
        VizqlParams params = new VizqlParams(sessionId, null, request.getParameter("sheet_id"));
        return m_vizqlSessionService.getDatasourcesReferencedBySheet(params);
    }
}
