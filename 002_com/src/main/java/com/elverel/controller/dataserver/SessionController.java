/*
 * Serves the DataServer HTTP endpoints: health and status checks, session creation, action
 * dispatch, result fetches and streamed query execution, plus a 404 answer for unknown routes. The
 * endpoint handlers bracket their work with the resource counter's in-progress increment and
 * decrement. The session-bound handlers look up the stored session by routing ID, set MDC,
 * activity and site context, validate the session, and clear that context in a finally block.
 * Request parameters are split into a normal and a sensitive table after a check that rejects any
 * key ending in -file, and multipart parts are folded into the normal table as text, Base64 or
 * temp-file paths. The session service's reply is written back as XML, logged at a level chosen
 * from its HTTP status class, and marked with error annotation headers when a feature flag is on.
 */
package com.elverel.controller.dataserver;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ICrossSiteQueryHandler;
import com.elverel.art.ActivityTracer;
import com.elverel.art.IActivity;
import com.elverel.controller.dataserver.logging.StructuredLogMessage;
import com.elverel.controller.dataserver.resultstream.IResultIterator;
import com.elverel.controller.dataserver.resultstream.ResultIteratorFactory;
import com.elverel.controller.dataserver.sessionservice.DispatchActionType;
import com.elverel.core.FeatureFlags;
import com.elverel.core.util.AuthUtils;
import com.elverel.domain.nativeapi.INativeApiManager;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.nativeapi.dataserver.dll.DataServer;
import com.elverel.nativeapi.dataserver.dll.NativeApiDataServer;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;
import com.elverel.web.utils.MimeType;
import com.elverel.web.utils.MultipartHttpServletResponse;
import com.elverel.web.utils.MultipartResponseWriterUtil;
import com.elverel.web.utils.ResponseWriterUtil;
import com.elverel.web.utils.SimpleParams;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Controller to create/close DataServer sessions, get results, etc.
 * SessionController is a Singleton via @Component.
 */
@Component
public class SessionController {
    /**
     * Application settings, read for feature flags such as error annotations, scale-out session
     * IDs, perf stubs and session lifetime, and for the in-memory multipart size limit.
     */
    private final IAppConfig m_app;

    /**
     * Request parameter holding an XML-like logging context. Its attributes become activity
     * context attributes, and its root element's client-type attribute is forwarded when a session
     * is created.
     */
    private static final String KEY_LOGGING_CTX = "logging-ctx";
    /**
     * Temp directory resolved by getTempDirectory and reused by later calls. It stays null until
     * the first multipart part is spilled to disk successfully.
     */
    Path m_tempPath;

    /**
     * Checked in this order, and the first variable whose value names an existing directory wins.
     * Only a hit on the first entry skips the lookup of the suffixed subdirectory.
     */
    private static final List<String> TEMP_ENV_VARS = Arrays.asList(
        "TABLEAUTEMP", "TMP", "TEMP", "TMPDIR"
    );

    /**
     * Logger for this class.
     */
    private Logger m_logger = LoggerFactory.getLogger(SessionController.class);
    private final IDataServerSessionService m_dataServerSessionService;
    /**
     * Holds session info keyed by routing ID, together with the expiry bookkeeping that the
     * handlers read, refresh and delete.
     */
    private final ExpireSessionsService m_expireSessionsService;
    private final INativeApiManager m_nativeApiManager;
    /**
     * Checks a routing ID and its stored session info against the request, yielding a failure to
     * write back when the session is not usable.
     */
    private final SessionValidator m_sessionValidator;
    /**
     * Creates the iterator that executeQuery uses to stream query result blocks.
     */
    private final ResultIteratorFactory m_resultFactory;
    private final StructuredLogBuilder m_structuredLogBuilder;
    private final DataServer m_dataserverSingleton;
    /**
     * Tracks requests in progress. Each endpoint handler increments it on entry and decrements it
     * in a finally block.
     */
    private final ResourceCounters m_resourceMonitor;
    private final ISiteService m_siteService;
    /**
     * Used only to wrap session creation, which runs before any site context exists for the
     * request.
     */
    private final ICrossSiteQueryHandler m_crossSiteQueryHandler;

    @Autowired
    public SessionController(
            final IAppConfig app,
            final IDataServerSessionService dataServerSessionService,
            final ExpireSessionsService expireSessionsService,
            final INativeApiManager nativeApiManager,
            final SessionValidator sessionValidator,
            final ResultIteratorFactory resultFactory,
            final StructuredLogBuilder structuredLogBuilder,
            final DataServer dataserverSingleton,
            final ResourceCounters resourceCounters,
            final ISiteService siteService,
            final ICrossSiteQueryHandler crossSiteQueryHandler) {
        m_app = app;
        m_dataServerSessionService = dataServerSessionService;
        m_expireSessionsService = expireSessionsService;
        m_nativeApiManager = nativeApiManager;
        m_sessionValidator = sessionValidator;
        m_resultFactory = resultFactory;
        m_structuredLogBuilder = structuredLogBuilder;
        m_dataserverSingleton = dataserverSingleton;
        m_resourceMonitor = resourceCounters;
        m_siteService = siteService;
        m_crossSiteQueryHandler = crossSiteQueryHandler;
    }

    /**
     * Marks a response as a dataserver error with a generic source and status code, but only when
     * the DataserverErrorAnnotationsToClient flag is on. Otherwise no header is touched.
     */
    @Trace
    private void populateDefaultErrorAnnotationsInHttpHeaders(HttpServletResponse response) {
        if (!m_app.getBool("features.DataserverErrorAnnotationsToClient")) {
            return;
        }

        String errorSource = "NeedsClassification";
        String statusCode = "2";
        String serviceName = "dataserver";

        response.setHeader("tableau_error_source", errorSource);
        response.setHeader("tableau_status_code", statusCode);
        response.setHeader("tableau_service_name", serviceName);
    }

    /**
     * Acts only on a failed reply with the flag on. The default headers are written first, and
     * then the failure's own source, numeric status value and error code replace them, so a header
     * keeps its default only when the failure yields an empty string for it.
     */
    @Trace
    private void ifFailPopulateErrorAnnotationsInHttpHeaders(DataServiceReply dsResp,
                                                             HttpServletResponse response) {
        if (!dsResp.isFailure() || !m_app.getBool("features.DataserverErrorAnnotationsToClient")) {
            return;
        }

        populateDefaultErrorAnnotationsInHttpHeaders(response);
        // Overwrite the errror-source, status code with what's actually set by the native API.
        // The error code is only available when it's explicitly set.
        DataServiceFailure failureObj = dsResp.getFailure();
        String errorSrc = failureObj.getErrorSrc().toString();
        String statusCode = String.valueOf(failureObj.getStatusCode().getValue());
        String errorCode = failureObj.getTableauError().toString();
        if (errorSrc != null && errorSrc.length() > 0) {
            response.setHeader("tableau_error_source", errorSrc);
        }
        if (statusCode != null && statusCode.length() > 0) {
            response.setHeader("tableau_status_code", statusCode);
        }
        if (errorCode != null && errorCode.length() > 0) {
            response.setHeader("tableau_error_code", errorCode);
        }
    }

    /**
     * Defaults to off when the property is absent. When it is on, populateMDC fills a missing
     * request ID with a fixed marker.
     */
    @Trace
    private boolean isPerfStubModeEnabled() {
        return m_app.getProperty("features.DataServerPerfStubs", Boolean.class).orElse(false);
    }

    /**
     * Rejects the request when any query or form parameter key ends in -file. It writes a 400 body
     * listing those keys in XML, adds default error headers, fails the active activity and returns
     * true so that callers stop. Example: keys name and extract-file give a body that names only
     * extract-file.
     */
    @Trace
    private boolean hasForbiddenParameters(final HttpServletRequest request,
                                           final HttpServletResponse response,
                                           IActivity activityOrNoOp) throws Exception {
        final SimpleParams params = new SimpleParams(request.getParameterMap());
        final StringOptionTable stringTable = new StringOptionTable();
        m_logger.info(request.getRequestURI());
        Set<String> forbiddenParameters = findForbiddenParameters(params.keySet());
        if (!forbiddenParameters.isEmpty()) {
            String xml = buildForbiddenParamMessage("<?xml version='1.0' encoding='utf-8' ?><forbidden-parameters>",
                    forbiddenParameters, "</forbidden-parameters>");
            String logMsg = buildForbiddenParamMessage("Bad Request. Forbidden parameters were found in the request. Keys: ",
                    forbiddenParameters, "");
            m_logger.warn(logMsg);
            ResponseWriterUtil.writeTextToResponse(xml, "UTF-8", MimeType.TEXT.toString(), HttpServletResponse.SC_BAD_REQUEST,
                    response);
            populateDefaultErrorAnnotationsInHttpHeaders(response);
            activityOrNoOp.fail("error", new String[] {"request contains forbidden parameters"});
            return true;
        }
        return false;
    }

    /**
     * Logs the request params. 
     */
    private void logRequestParams(String key, String val, IActivity activityOrNoOp) {
        String logVal = val;
        // Credential-like keys are masked before they are logged and before they become activity
        // attributes. A null or empty value is left as is, because there is nothing to hide and
        // buildActivity drops it anyway.
        if ((key.equals("password") || key.equals("federated-keychain") || key.equals("federated-keychain-key")
                || key.equals("access-token") || key.equals("key_id") || key.equals("refresh-token")) && !Strings.isNullOrEmpty(logVal)) {
            logVal = "********";
        }

        // The -15 width pads keys to 15 characters so that the values line up in the log.
        m_logger.info(String.format("key:%-15s value:%s", key, logVal));
        buildActivity(activityOrNoOp, key, logVal);
    }

    /**
     * Builds the table of ordinary parameters. It returns empty after a forbidden-key rejection,
     * skips every key listed as sensitive, optionally logs each kept pair, and adds a suggested
     * session ID and logging-context attributes.
     */
    @Trace
    private Optional<StringOptionTable> tryGetStringTableFromNoneSensitiveParams(final HttpServletRequest request,
                                                                                 final HttpServletResponse response,
                                                                                 boolean log) throws Exception {
        final SimpleParams params = new SimpleParams(request.getParameterMap());
        IActivity activityOrNoOp = ActivityTracer.instance().getActiveActivityOrNoOp();
        StringOptionTable stringTable = new StringOptionTable();
        if (hasForbiddenParameters(request, response, activityOrNoOp)) {
            return Optional.empty();
        }
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            final String key = entry.getKey();
            final String val = entry.getValue();
            // Sensitive keys are left to tryGetStringTableFromSensitiveParams, so each parameter
            // lands in at most one of the two tables.
            if (ISessionCreator.SESITIVE_PARAM_KEY.contains(key)) {
                continue;
            }
            if (log) {
                logRequestParams(key, val, activityOrNoOp);
            }
            stringTable.put(key, val);
        }
        String sessionIDOverride = request.getHeader("X-suggested-session-id");

        // If the override param is present we will put it into the supplied params and DataServer will
        // do the logic to allow or disallow setting the session ID.
        if (m_app.getBool("features.ScaleOutDataserver") && sessionIDOverride != null && !sessionIDOverride.isEmpty()) {
            stringTable.put("session-id-override", sessionIDOverride);
            m_logger.info("Retrieving session ID from supplied param: " + sessionIDOverride);
        } else {
            m_logger.info("Not retrieving session ID from supplied param. ff {} SIDnull {} SIDempty {}.",
                    m_app.getBool("features.ScaleOutDataserver"),
                        sessionIDOverride == null,
                        sessionIDOverride != null && sessionIDOverride.isEmpty());
        }
        // Runs whether or not log is set, so every request carrying logging-ctx tags its activity.
        addLoggingCtxToActivity(activityOrNoOp, params);
        return Optional.of(stringTable);
    }

    /**
     * Builds the table of sensitive parameters by looking up only the keys in
     * ISessionCreator.SESITIVE_PARAM_KEY, and absent keys are not added. It repeats the
     * forbidden-key check on the same request, so it agrees with
     * tryGetStringTableFromNoneSensitiveParams on whether a table is returned.
     */
    @Trace
    private Optional<StringOptionTable> tryGetStringTableFromSensitiveParams(final HttpServletRequest request,
                                                                             final HttpServletResponse response,
                                                                             boolean log) throws Exception {
        final SimpleParams params = new SimpleParams(request.getParameterMap());
        IActivity activityOrNoOp = ActivityTracer.instance().getActiveActivityOrNoOp();
        StringOptionTable stringTable = new StringOptionTable();
        if (hasForbiddenParameters(request, response, activityOrNoOp)) {
            return Optional.empty();
        }
        for (String sesitiveParam : ISessionCreator.SESITIVE_PARAM_KEY) {
            if (params.get(sesitiveParam) != null) {
                stringTable.put(sesitiveParam, params.get(sesitiveParam));
            }
            // With log on, every sensitive key is logged, including absent ones, which appear with
            // a null value. logRequestParams masks the credential keys among them.
            if (log) {
                logRequestParams(sesitiveParam, params.get(sesitiveParam), activityOrNoOp);
            }
        }
        return Optional.of(stringTable);
    }

    /**
     * Build the activity for the request. 
     */
    @Trace
    private void buildActivity(IActivity activity, String key, String value) {
        // Empty values add nothing. dbname and ds become context attributes, and logging-ctx is
        // skipped because addLoggingCtxToActivity expands it. Any other key becomes an activity
        // attribute.
        if (Strings.isNullOrEmpty(value)) {
            return;
        }
        switch (key) {
            case "dbname":
                activity.addContextAttributes(key, value);
                break;
            case "ds":
                activity.addContextAttributes(key, value);
                break;
            case KEY_LOGGING_CTX:
                break; //logging ctx is handled separately with addLoggingCtxToActivity
            default:
                activity.addActivityAttributes(key, value);
                break;
        }
    }

    /**
     * Extract the activity context attributes from logging-ctx param if it exists.
     */
    @Trace
    private void addLoggingCtxToActivity(IActivity activity, SimpleParams params) {
        String loggingCtx = params.get(KEY_LOGGING_CTX);
        if (loggingCtx == null) {
            return;
        }

        // StringUtils.split treats each of the characters '>' and ' ' as a separator and drops
        // empty tokens. Example: <ctx a="1" b="2"></ctx> gives the tokens <ctx, a="1", b="2" and
        // </ctx. The first and last are skipped, leaving a=1 and b=2 once the quotes are cut off.
        String[] tokens = StringUtils.split(loggingCtx, "> ");
        for (int i = 1; i < tokens.length - 1; i++) { // ignoring the first and the last token
            String[] kvp = StringUtils.split(tokens[i], "=");
            // Tokens with no '=' or with more than one are skipped. The value's first and last
            // characters are dropped because they are expected to be quotes.
            if (kvp.length == 2) {
                activity.addContextAttributes(kvp[0], kvp[1].substring(1, kvp[1].length() - 1));
            }
        }
    }

    /**
     * Format params correctly based on the pre-message.
     */
    @Trace
    private String buildForbiddenParamMessage(String pre, Set<String> forbiddenParameters, String post) {
        // Callers pass a non-empty set, and the trailing comma after the last key is removed.
        // Example: pre X, keys a-file and b-file, post Y gives Xa-file,b-fileY, with the keys in
        // set iteration order.
        StringBuilder msg = new StringBuilder(pre);
        for (String item : forbiddenParameters) {
            msg.append(item);
            msg.append(',');
        }
        msg.deleteCharAt(msg.length() - 1);
        msg.append(post);
        return msg.toString();
    }

    /**
     * Answers 400 with the forbidden part names and returns true when a part of the request is
     * named as a forbidden parameter.
     */
    private boolean rejectForbiddenParts(final MultipartHttpServletRequest request, final HttpServletResponse response)
            throws IOException {
        // Applies the same -file rule to multipart part names. Unlike hasForbiddenParameters, it
        // does not fail the activity.
        final Set<String> forbiddenParameters = findForbiddenParameters(request.getFileMap().keySet());
        if (forbiddenParameters.isEmpty()) {
            return false;
        }
        String xml = buildForbiddenParamMessage("<?xml version='1.0' encoding='utf-8' ?><forbidden-parameters>",
                forbiddenParameters, "</forbidden-parameters>");
        String logMsg = buildForbiddenParamMessage("Bad Request. Forbidden parameters were found in the request file map. Keys: ",
                forbiddenParameters, "");
        m_logger.warn(logMsg);
        ResponseWriterUtil.writeTextToResponse(xml, "UTF-8", MimeType.TEXT.toString(), HttpServletResponse.SC_BAD_REQUEST,
                response);
        populateDefaultErrorAnnotationsInHttpHeaders(response);
        return true;
    }

    /**
     * Returns any forbidden parameter keys found in a set of keys.
     */
    @Trace
    private Set<String> findForbiddenParameters(final Set<String> parameters) {
        Set<String> results = Sets.newHashSet();
        for (String param : parameters) {
            if (param.endsWith("-file")) {
                // *-file suggests that the param can be interpreted as a path on disk
                results.add(param);
            }
        }
        return results;
    }

    /**
     * Reports whether we're live (even if we're not yet ready).
     *
     * Based on the following logic:
     * - If dataserver.enable_health_check is not true, unconditionally return 200
     * - If dataserver has not been initialized, return 503
     * - If we're over the $resourceLimit for requests-in-progress, return 503
     * - Otherwise, return 200
     */
    @Trace
    public void doHealthCheck(final HttpServletRequest request, final HttpServletResponse response) {
        m_resourceMonitor.incrReqsInProgress();
        assert request != null : "Null request passed to doHealthCheck()";
        assert response != null : "Null response passed to doHealthCheck()";

        // 200 is set first, so every early return, including the case where the check is disabled,
        // answers OK unless a later branch replaces it with 503.
        response.setStatus(HttpServletResponse.SC_OK);
        try {
            if (!m_app.getBool("dataserver.enable_health_check")) {
                return;
            }
            if (!m_nativeApiManager.isInitialized()) {
                populateDefaultErrorAnnotationsInHttpHeaders(response);
                response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                return;
            }
            try {
                // Any exception from the allocation attempt is answered with 503 and is not
                // rethrown. The counters are logged only when the attempt succeeds.
                m_resourceMonitor.attemptToAllocateResources();
                m_logger.info(m_resourceMonitor.getStringifiedCounters());
            } catch (Exception e) {
                populateDefaultErrorAnnotationsInHttpHeaders(response);
                response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            }
        } finally {
            m_resourceMonitor.decrReqsInProgress();
        }
    }

    /**
     * Creates a DataServer session. It builds both parameter tables with logging, forwards the
     * logging context's client-type, asks the session service to create the session, and on
     * success returns the routing ID in X-Session-Id and registers the session for expiry. The
     * structured log line is written once at the start and again in the finally block, with
     * whatever message and session details were added by then.
     */
    @Trace
    public void createSession(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        m_resourceMonitor.incrReqsInProgress();
        // No routing ID or session exists yet, so only the URI and request ID go into the MDC, and
        // no site context is set.
        setupContextInfo(request, null, null);

        StructuredLogMessage logMessage = m_structuredLogBuilder.newStructuredMessage(
            "SessionController/createSession",
            "createSession() attempted. " + m_resourceMonitor.getStringifiedCounters());
        logMessage.log(m_logger);

        try {
            m_logger.warn("TFS1122677_instrumentation: {}, size_pm is {}.", request.getParameterMap().get("server-viewerid"),request.getParameterMap().size());
            Optional<StringOptionTable> nst = tryGetStringTableFromNoneSensitiveParams(request, response, true);
            Optional<StringOptionTable> st = tryGetStringTableFromSensitiveParams(request, response, true);
            // Both tables run the same forbidden-key check on the same request, so they are empty
            // together. Returning here leaves the 400 response already written.
            if (!nst.isPresent() && !st.isPresent()) {
                return;
            }
            StringOptionTable normalParams = nst.get();
            StringOptionTable sensitiveParams = st.get();
            try {
                // client-type is taken from the root element of the logging-ctx parameter parsed
                // as XML. A parse failure is only logged, and the session is still created without
                // client-type.
                String loggingCtx = request.getParameter(KEY_LOGGING_CTX);
                if (StringUtils.isNotEmpty(loggingCtx)) {
                    DocumentBuilder docBuilder = SafeDocumentBuilderFactory.newDocumentBuilder();
                    InputSource inputSource = new InputSource(new StringReader(loggingCtx));
                    Document doc = docBuilder.parse(inputSource);
                    Element element = doc.getDocumentElement();
                    String clientType = element.getAttribute("client-type");
                    normalParams.put("client-type", clientType);
                }
            } catch (Exception ex) {
                m_logger.warn("Error on parse client-type", ex);
            }
            m_logger.warn("TFS1122677_instrumentation: {}, size_st is {}.", sensitiveParams.get("server-viewerid"),normalParams.getKeys().size() + sensitiveParams.getKeys().size());

            // Session creation goes through the cross-site query handler with a reason string,
            // since setupContextInfo set no site context for this request.
            DataServiceReply dataServiceResponse = m_crossSiteQueryHandler.makeCrossSiteQueryThrowsException(
                "Setting up DataServer session, no site available yet.", () -> m_dataServerSessionService.createSession(normalParams,
                                             sensitiveParams,
                                             request));

            if (dataServiceResponse.isSuccess()) {
                DataServerSuccess success = dataServiceResponse.getSuccess();
                // The same routing ID is the key under which the session info is stored for
                // expiry. The other handlers look sessions up by it through their routingId
                // argument.
                response.setHeader("X-Session-Id", success.getRoutingId());
                // The caller's own session ID from AuthUtils is stored alongside the DataServer
                // IDs in the session info.
                String sessionId = AuthUtils.getSessionId(request);
                SessionInfo sessionInfo = new SessionInfo.Builder()
                        .withUserName(success.getViewerName())
                        .withSiteName(success.getSiteName())
                        .withDataServerSessionId(success.getSessionId())
                        .withRoutingId(success.getRoutingId())
                        .withDatasourceId(success.getDatasourceId())
                        .withWorkgroupSessionId(sessionId)
                        .build();
                m_expireSessionsService.updateSessionExpiry(success.getRoutingId(), sessionInfo);
                // setupContextInfo put no datasessionid here, so a value present now was placed in
                // the MDC while the session was being created.
                String newDataSessionId = MDC.get("datasessionid");
                if (null != newDataSessionId) {
                    ActivityTracer.instance().getActiveActivityOrNoOp().addContextAttributes("datasessionid", newDataSessionId);
                }
                logMessage = m_structuredLogBuilder.populateStructuredMessage(logMessage, sessionInfo);
            }
            // Written for success and failure alike. On failure, writeDataServiceResponse also
            // adds the error headers.
            writeDataServiceResponse(dataServiceResponse, response);
            String message = "createSession() completed datasource(Mangled)Name: " + normalParams.get("name");
            logMessage.withMessage(message);
        } finally {
            // Runs on every exit from the try, including the early return after rejected
            // parameters, so the counter, the final log line and the MDC and site context are all
            // handled.
            m_resourceMonitor.decrReqsInProgress();
            logMessage.log(m_logger);
            clearContextInfo();
        }

    }

    @Trace
    private String getActionFromRequest(final String uri) {
        // Returns the last path segment; for example, /dataserver/abc/dispatch.xml gives
        // dispatch.xml. A URI without a slash is returned whole, because lastIndexOf yields -1 and
        // the substring starts at 0.
        return uri.substring(uri.lastIndexOf("/") + 1);
    }

    /**
     * Follows the same flow as dispatch, with one difference. Part names ending in -file are
     * rejected, and the other file parts are folded into the normal table before dispatch. Temp
     * files made for large parts are collected in tmpFileList and deleted in the finally block.
     */
    @Trace
    public void dispatchMultipart(final MultipartHttpServletRequest request,
                                  final HttpServletResponse response,
                                  final String routingId) throws Exception {
        // Declared before the try so that the finally block can delete whatever temp files were
        // created, even if dispatch throws.
        List<File> tmpFileList = new ArrayList<>();
        try {
            m_resourceMonitor.incrReqsInProgress();
            SessionInfo sessionInfo = m_expireSessionsService.getSessionInfo(routingId);
            setupContextInfo(request, routingId, sessionInfo);
            if (!isSessionValid(request, response, routingId, sessionInfo)) {
                return;
            }

            final String action = getActionFromRequest(request.getRequestURI());
            final Optional<StringOptionTable> normalStringTable = tryGetStringTableFromNoneSensitiveParams(request, response, false);
            final Optional<StringOptionTable> sensitiveStringTable = tryGetStringTableFromSensitiveParams(request, response, false);

            if (!normalStringTable.isPresent() && !sensitiveStringTable.isPresent()) {
                return;
            }

            if (rejectForbiddenParts(request, response)) {
                return;
            }

            StringOptionTable normalParams = normalStringTable.get();
            // parseMultiPartRequest fills the table it is given and also adds id and routing-id.
            normalParams = parseMultiPartRequest(normalParams, routingId, request.getFileMap(), tmpFileList);
            StringOptionTable sensitiveParams = sensitiveStringTable.get();
            // Without the DataServerLimitSessionLifetime flag, expiry is refreshed both before the
            // call and after the reply is written. The expiry is therefore measured from the end
            // of the action rather than its start.
            if (!FeatureFlags.isFeatureFlagSet(m_app, "DataServerLimitSessionLifetime")) {
                m_expireSessionsService.updateSessionExpiry(routingId, sessionInfo);
            }

            DataServiceReply dataServiceResponse = m_dataServerSessionService.dispatch(action, normalParams,
                                                                                           sensitiveParams);
            writeDataServiceResponse(dataServiceResponse, response);
            if (!FeatureFlags.isFeatureFlagSet(m_app, "DataServerLimitSessionLifetime")) {
                m_expireSessionsService.updateSessionExpiry(routingId, sessionInfo);
            }
        } finally {
            clearContextInfo();
            for (File multipartTmpFile: tmpFileList) {
                multipartTmpFile.delete();
            }
            m_resourceMonitor.decrReqsInProgress();
        }
     }

    @Trace
    private File createMultipartItemTempFile(final String routingId) throws IOException {
       // Creates a uniquely named file under the temp directory, in a subdirectory named after the
       // sanitized routing ID. The regex keeps letters, digits, underscore, period and dash, so a
       // routing ID such as ab/c d becomes the directory abcd.
       final String tmpDirStr = getTempDirectory();
       final String sessionDirStr = routingId.replaceAll("[^\\w.-]", ""); // keep only alphanumerics, period and dashes
       final Path tempDir = Files.createDirectories(Paths.get(tmpDirStr, sessionDirStr)); // create session dir if not existing
       final File multipartTmpFile = File.createTempFile("multipartItem", ".tmp", tempDir.toFile());
       return multipartTmpFile;
    }

    @Trace
    private String getTempDirectory() {
        // Resolution runs only while nothing is cached. It uses the first existing directory named
        // by the listed environment variables. Failing that, it falls back to java.io.tmpdir or a
        // fixed drive path on Windows, or /tmp on Linux and macOS. Unless the hit came from the
        // first variable, a platform-specific suffixed subdirectory is used when it exists.
        // Example on Linux: first variable unset, TMP=/var/tmp existing, and /var/tmp/tableau-temp
        // existing gives /var/tmp/tableau-temp.
        boolean isTableauDir = false;
        Path tmp = null;
        if (m_tempPath == null) {
            for (String envKey : TEMP_ENV_VARS) {
                final String envValue = System.getenv(envKey);
                if (StringUtils.isEmpty(envValue)) {
                    continue;
                }
                Path tmpDir = Paths.get(envValue);
                if (Files.isDirectory(tmpDir)) {
                    // Only the first variable counts as already pointing at the dedicated
                    // directory, so no suffix is appended after it.
                    isTableauDir = envKey.equals(TEMP_ENV_VARS.get(0)) ? true : false;
                    tmp = tmpDir;
                    break;
                }
            }
            // fallbacks
            if (tmp == null) {
                if (SystemUtils.IS_OS_WINDOWS) {
                    String tmpDirStr = System.getProperty("java.io.tmpdir");
                    if (!StringUtils.isEmpty(tmpDirStr)) {
                        tmp = Paths.get(tmpDirStr);
                    }
                    // On Windows, an unset or missing java.io.tmpdir falls back to the fixed drive
                    // path. On systems other than Windows, Linux and macOS, tmp stays null here
                    // and the check below throws.
                    if (tmp == null || !Files.isDirectory(tmp)) {
                        tmp = Paths.get("C:\\TEMP");
                    }
                } else if (SystemUtils.IS_OS_LINUX
                        || SystemUtils.IS_OS_MAC_OSX) {
                    tmp = Paths.get("/tmp");
                }
            }
            // use the suffixed tmp dir if it exists
            if (tmp != null && !isTableauDir) {
                Path fullPath;
                if (SystemUtils.IS_OS_WINDOWS) {
                    fullPath = Paths.get(tmp.toString(), "TableauTemp");
                } else {
                    fullPath = Paths.get(tmp.toString(), "tableau-temp");
                }
                if (Files.isDirectory(fullPath)) {
                    tmp = fullPath;
                }
            }
            // Throws when nothing usable was found, including when a fixed fallback path does not
            // exist. m_tempPath then stays null, so the next call tries again.
            if (tmp == null
                || !Files.isDirectory(tmp)) {
                throw new TableauRuntimeException(
                    "Unable to find a suitable temp directory.  Please set an appropriate environment variable and make sure the path is accessible.",
                    new ServerStatusInfo(
                            new TableauErrorCode(0xf9efb640),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN
                    )
                );
            }
            // Cached only after the checks pass. Later calls skip every lookup and return this
            // path even if the environment has changed.
            m_tempPath = tmp;
        }
        return m_tempPath.toString();
    }

    @Trace
    private boolean isSessionValid(final HttpServletRequest request, final HttpServletResponse response, final String routingId,
            final SessionInfo sessionInfo) throws Exception {
        // Returns true only when the validator reports no failure. On failure the response is
        // written here. A delete.xml for a session that is not found or gone answers 204 with an
        // empty body, so deleting an already-removed session reads as success. Any other failure
        // is written as the validator returned it.
        final Optional<DataServiceFailure> failure = m_sessionValidator.verifySession(request, routingId, sessionInfo);
        
        if (failure.isPresent()) {
            String action = getActionFromRequest(request.getRequestURI());
            DataServiceFailure dataServiceFailure = failure.get();
            if ("delete.xml".equals(action) && (dataServiceFailure.getStatusCode() == TableauStatusCode.NOT_FOUND
                    || dataServiceFailure.getHttpResponseCode() == HttpServletResponse.SC_GONE
                    || dataServiceFailure.getHttpResponseCode() == HttpServletResponse.SC_NOT_FOUND)) {

                m_logger.info("Return SC_NO_CONTENT instead of NOT FOUND for routingId {} on delete.xml request", routingId);

                writeDataServiceResponse(DataServiceReply.success(new DataServerSuccess(HttpServletResponse.SC_NO_CONTENT, "")), response);
            } else {
                writeDataServiceResponse(DataServiceReply.failure(failure.get()), response);
            }
        }
        return !failure.isPresent();
    }

    /**
     * Runs one session action, named by the last URI segment. It validates the session, builds
     * both tables, refreshes expiry around the service call, writes the reply, and drops the
     * expiry entry after a successful delete.xml.
     */
    @Trace
    public void dispatch(final HttpServletRequest request, final HttpServletResponse response, final String routingId)
            throws Exception {
        try {
            m_resourceMonitor.incrReqsInProgress();

            // May be null. The later checks on sessionInfo and isSessionValid handle a session
            // that is not found.
            SessionInfo sessionInfo = m_expireSessionsService.getSessionInfo(routingId);
            setupContextInfo(request, routingId, sessionInfo);
            if (!isSessionValid(request, response, routingId, sessionInfo)) {
                return;
            }

            final String action = getActionFromRequest(request.getRequestURI());
            final Optional<StringOptionTable> nst = tryGetStringTableFromNoneSensitiveParams(request, response, false);
            final Optional<StringOptionTable> st = tryGetStringTableFromSensitiveParams(request, response, false);

            if (!nst.isPresent() && !st.isPresent()) {
                return;
            }
            StringOptionTable normalParams = nst.get();
            StringOptionTable sensitiveParams = st.get();

            // For lastmodified.xml, the session's stored datasource ID is passed as datasourceId.
            // This is skipped when the session or its datasource ID is unknown.
            if (action.equals("lastmodified.xml")
                    && sessionInfo != null
                    && sessionInfo.datasourceId != null) {
                normalParams.put("datasourceId", sessionInfo.datasourceId.toString());
            }

            if (!FeatureFlags.isFeatureFlagSet(m_app, "DataServerLimitSessionLifetime")) {
                m_expireSessionsService.updateSessionExpiry(routingId, sessionInfo);
            }

            DataServiceReply dataServiceResponse =
                    m_dataServerSessionService.dispatch(action, normalParams, sensitiveParams);

            writeDataServiceResponse(dataServiceResponse, response);
            if (!FeatureFlags.isFeatureFlagSet(m_app, "DataServerLimitSessionLifetime")) {
                m_expireSessionsService.updateSessionExpiry(routingId, sessionInfo);
            }
            // Only a successful delete removes the expiry entry; after a failed delete the entry
            // remains.
            if (dataServiceResponse.isSuccess() && action.equals("delete.xml")) {
                m_expireSessionsService.deleteSessionExpiry(routingId);
            }
        } finally {
            m_resourceMonitor.decrReqsInProgress();
            clearContextInfo();
        }
    }

    @Trace
    private void setupContextInfo(HttpServletRequest request, String routingId, SessionInfo sessionInfo) {
        // Fills the MDC first. Then, for a known session, it looks up the site by name and sets
        // the site context. A lookup failure is logged at debug, and the request goes on without
        // site context.
        populateMDC(request, routingId, sessionInfo);
        if (sessionInfo != null) {
            try {
                ISite site = m_siteService.getSiteByName(sessionInfo.sitename);
                DataServerSiteContext.setSiteContext(site.getId(), site.getLuid());
            } catch (Exception e) {
                m_logger.debug("No site context set because of error. Queries involving sites might fail.", e);
            }
        }
    }

    @Trace
    private void populateMDC(final HttpServletRequest request, final String routingId, SessionInfo sessionInfo) {
        // User, site and routing ID go into both the MDC and the active activity when they are
        // known. uri and requestId are set every time. requestId comes from X-Request-Id, or from
        // the perf-stub marker when that header is missing and stub mode is on, and it is also
        // handed to native logging.
        IActivity activityOrNoOp = ActivityTracer.instance().getActiveActivityOrNoOp();
        if (sessionInfo != null) {
            MDC.put("userName", sessionInfo.username);
            MDC.put("siteName", sessionInfo.sitename);
            activityOrNoOp.addContextAttributes("userName", sessionInfo.username, "siteName", sessionInfo.sitename);
        }
        if (routingId != null) {
            MDC.put("datasessionid", routingId);
            activityOrNoOp.addContextAttributes("datasessionid", routingId);
        }
        String requestID = request.getHeader("X-Request-Id");
        if (requestID == null && isPerfStubModeEnabled()) {
            requestID = "PERF_STUB_REQUEST";
        }
        MDC.put("uri", request.getRequestURI());
        MDC.put("requestId", requestID);
        NativeApiDataServer.SetHTTPRequestIdForCPPLogging(requestID);
    }

    @Trace
    private void clearContextInfo() {
        // Undoes setupContextInfo. MDC.clear removes every MDC entry on the thread, not only the
        // entries that populateMDC set.
        DataServerSiteContext.clearSiteContext();
        clearMDC();
    }

    @Trace
    private void clearMDC() {
        MDC.clear();
        NativeApiDataServer.ClearHTTPRequestIdForCPPLogging();
    }

    @Trace
    public void handleUnknownRoute(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            m_resourceMonitor.incrReqsInProgress();
            // Answers any unmatched route with a 404 XML body and default error headers.
            m_logger.warn("unknown route: " + request.getRequestURI());
            String xml = "<?xml version='1.0' encoding='utf-8' ?><resource-not-found/>";
            ResponseWriterUtil.writeTextToResponse(xml, "UTF-8", MimeType.TEXT_XML.toString(), HttpServletResponse.SC_NOT_FOUND, response);
            populateDefaultErrorAnnotationsInHttpHeaders(response);
        } finally {
            m_resourceMonitor.decrReqsInProgress();
        }
    }

    @Trace
    public void checkStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            m_resourceMonitor.incrReqsInProgress();
            // Only callers that the session service accepts as worker or admin get the liveness
            // text, which also reports whether the native API is licensed. Others get an empty 403
            // with default error headers.
            boolean requestAllowed = m_dataServerSessionService.requestFromWorkerOrAdmin(request);
            if (requestAllowed) {
                final String status = m_nativeApiManager.isLicensed() ? "dataserver is alive" : "dataserver is unlicensed";
                ResponseWriterUtil.writeTextToResponse(status, "UTF-8", MimeType.TEXT_PLAIN.toString(), HttpServletResponse.SC_OK, response);
            } else {
                ResponseWriterUtil.writeTextToResponse("", "UTF-8", MimeType.TEXT_PLAIN.toString(), HttpServletResponse.SC_FORBIDDEN, response);
                populateDefaultErrorAnnotationsInHttpHeaders(response);
            }
        } finally {
            m_resourceMonitor.decrReqsInProgress();
        }
    }

    @SuppressFBWarnings(value = { "NP_LOAD_OF_KNOWN_NULL_VALUE", "RCN_REDUNDANT_NULLCHECK_OF_NULL_VALUE" },
            justification = "false positive in try with resource, https://github.com/spotbugs/spotbugs/issues/1338")
    @Trace
    public void getResults(final HttpServletRequest request, final HttpServletResponse response, final String routingId)
            throws Exception {
        try {
            m_resourceMonitor.incrReqsInProgress();

            // Fetches results for a validated session. A success that carries query data is sent
            // as raw bytes with the reply's HTTP code. A success without data, and any failure,
            // are written as XML.
            SessionInfo sessionInfo = m_expireSessionsService.getSessionInfo(routingId);
            setupContextInfo(request, routingId, sessionInfo);
            if (!isSessionValid(request, response, routingId, sessionInfo)) {
                return;
            }

            final Optional<StringOptionTable> normalStringTable = tryGetStringTableFromNoneSensitiveParams(request, response, false);
            final Optional<StringOptionTable> sensitiveStringTable = tryGetStringTableFromSensitiveParams(request, response, false);

            if (!normalStringTable.isPresent() && !sensitiveStringTable.isPresent()) {
                return;
            }

            if (!FeatureFlags.isFeatureFlagSet(m_app, "DataServerLimitSessionLifetime")) {
                m_expireSessionsService.updateSessionExpiry(routingId, sessionInfo);
            }

            StringOptionTable normalParams = normalStringTable.get();
            StringOptionTable sensitiveParams = sensitiveStringTable.get();

            DataServiceReply dataServiceResponse = m_dataServerSessionService.getResults(normalParams, sensitiveParams);

            if (!FeatureFlags.isFeatureFlagSet(m_app, "DataServerLimitSessionLifetime")) {
                m_expireSessionsService.updateSessionExpiry(routingId, sessionInfo);
            }
            if (dataServiceResponse.isSuccess()) {
                // The result data is closed once its bytes are written. A null result needs no
                // closing, and the reply goes out as XML instead.
                try (IQueryResultData queryResult = dataServiceResponse.getSuccess().getQueryResult()) {
                    if (queryResult == null) {
                        writeDataServiceResponse(dataServiceResponse, response);
                        return;
                    }
                    ResponseWriterUtil.writeDataToResponse(queryResult.bytes(),
                            dataServiceResponse.getHttpResponseCode(),
                            response);
                }
            } else {
                writeDataServiceResponse(dataServiceResponse, response);
            }
        } finally {
            m_resourceMonitor.decrReqsInProgress();
            clearContextInfo();
        }
    }  

    @Trace
    public void executeQuery(final MultipartHttpServletRequest request,
                             final HttpServletResponse response,
                             final String routingId) throws Exception { 

        // Runs a query in two stages. First, a Prepare dispatch is sent with the multipart
        // parameters. On success, a multipart response follows: its first part is the prepare XML,
        // and the later parts stream the result blocks for the query ID found in that XML. A
        // failed prepare is written as a normal XML reply.
        List<File> tmpFileList = new ArrayList<>();
        String resultTag = "result"; // xml category for result related values
        String resultID = "id"; // id string key for queryID value
        String prepareQueryAction = DispatchActionType.Prepare.toString(); // query prepping action

        StructuredLogMessage logMessage = m_structuredLogBuilder.newStructuredMessage(
            "SessionController/executeQuery",
            "executeQuery() attempted.");
        logMessage.log(m_logger);

        try {
            m_resourceMonitor.incrReqsInProgress();

            SessionInfo sessionInfo = m_expireSessionsService.getSessionInfo(routingId);
            setupContextInfo(request, routingId, sessionInfo);
            if (!isSessionValid(request, response, routingId, sessionInfo)) {
                return;
            }

            final Optional<StringOptionTable> normalStringTable = tryGetStringTableFromNoneSensitiveParams(request, response, true);
            final Optional<StringOptionTable> sensitiveStringTable = tryGetStringTableFromSensitiveParams(request, response, true);

            if (!normalStringTable.isPresent() && !sensitiveStringTable.isPresent()) {
                return;
            }        

            StringOptionTable normalParams = normalStringTable.get();

            if (rejectForbiddenParts(request, response)) {
                return;
            }

            // Add the multipart request files to the params
            normalParams = parseMultiPartRequest(normalParams, routingId, request.getFileMap(), tmpFileList);
            
            StringOptionTable sensitiveParams = sensitiveStringTable.get();

            // Prepare initial query session
            DataServiceReply dataServerResponse = m_dataServerSessionService.dispatch(prepareQueryAction, 
                                                                                      normalParams, 
                                                                                      sensitiveParams);

            // Refreshed unconditionally here, unlike the flag-gated refreshes in dispatch and
            // getResults.
            m_expireSessionsService.updateSessionExpiry(routingId, sessionInfo);

            if (dataServerResponse.isSuccess()) {

                // The prepare reply is rendered to XML once and serves both as the first response
                // part and as the source of the query ID.
                String metadataAndQueryIDXML = DataServiceClientResponseFormatter.toClientXML(dataServerResponse);

                // Start the multipart response with the prepare results
                final MultipartHttpServletResponse mpResponse =
                    MultipartResponseWriterUtil.executeQueryResponseSetupAndStart(metadataAndQueryIDXML,
                                                                                  "UTF-8",
                                                                                  dataServerResponse.getHttpResponseCode(),
                                                                                  response);
                MultipartResponseWriterUtil.createAndSendQueryStreamHeaders(mpResponse);

                // Grab QueryID from xml response
                String queryID = getValueFromXML(resultTag, resultID, metadataAndQueryIDXML); 

                buildMultipartHttpServletResponse(sessionInfo, queryID, mpResponse);

            } else {

                // Prepare Query failure
                writeDataServiceResponse(dataServerResponse, response);
            }
            // routing-id is always set by parseMultiPartRequest, so this logs the routing ID.
            String message = "executeQuery() completed routingId: " 
                             + normalParams.get("routing-id");
            logMessage.withMessage(message);                         
        } finally {
            // Also runs after an early return, in which case the logged message is still the
            // attempted text.
            logMessage.log(m_logger);
            clearContextInfo();
            for (File multipartTmpFile: tmpFileList) {
                multipartTmpFile.delete();
            }
            m_resourceMonitor.decrReqsInProgress();
        }
    }

    /**
     * Parse retrieved results into a multipart http servlet response.
     */
    public void buildMultipartHttpServletResponse(SessionInfo sessionInfo, 
                                                  String queryID,
                                                  MultipartHttpServletResponse mpResponse) throws Exception {

        // Passed to the iterator factory to mark this iteration as a query execution.
        boolean executeQuery = true; // this simply describes a condition within the result iterator

        // Set only when the iterator reports a native failure. The outer catch uses it to tell
        // that case apart from other exceptions.
        DataServiceFailure queryFailure = null;

        try (IResultIterator resultIterator = m_resultFactory.createNew(sessionInfo,
                                                                        queryID,
                                                                        executeQuery)) {
            // Each non-null block is sent as part data as soon as it is read, and it is closed
            // after sending.
            while(resultIterator.hasNext()) {
                // Write next data block to response file
                try (IQueryResultData queryResult = resultIterator.next()) {
                    if (queryResult != null) {
                        mpResponse.sendPartData(queryResult.bytes());
                    }
                } catch (NoSuchElementException wrapperExc) {
                    // Try Optional-out an Native API failure.
                    if (resultIterator.hasFailure()) {
                        // A NoSuchElementException from next() stands for a native failure when
                        // the iterator holds one. In that case the failure is recorded and thrown
                        // instead; otherwise the original exception is rethrown. Both paths reach
                        // the outer catch.
                        Optional<DataServiceFailure> opt = resultIterator.getFailure();
                        queryFailure = opt.get();
                        
                        m_logger.error("ResultIterator::next() failed with actual exc: " 
                                       + queryFailure.getMessage(), queryFailure);

                        throw queryFailure;
                    }
                    // Rethrow java errors.
                    throw wrapperExc;
                }
            }
            // Closes the last data part and the multipart body only after every block has been
            // sent.
            mpResponse.finishPart();
            mpResponse.finish();
        } catch (Exception resultException) {
            // A non-native exception is reported as a generic failure. Its status info comes from
            // ServerStatusInfo.getInnermostStatusInfo, or from a fixed System-source code when
            // none is found.
            if (queryFailure == null) {
                // Retain original java failure if it isn't already a Native API failure.
                ServerStatusInfo srvStatInfo =
                    ServerStatusInfo.getInnermostStatusInfo(resultException)
                    .orElseGet(
                        () -> new ServerStatusInfo(
                            new TableauErrorCode(0x38bb30b2),
                            TableauErrorSource.System,
                            TableauStatusCode.UNKNOWN));

                // Report fallback error
                queryFailure = new DataServiceFailure("Unknown", "Generic failure during query execution.", srvStatInfo);

                m_logger.error("ResultIterator's operation failed with Java failure: " 
                               + resultException.toString(), resultException);
            }
            // Finish failed writer's work
            String exceptionText = DataServiceClientResponseFormatter.toClientXMLFailure(queryFailure);
            MultipartResponseWriterUtil.handleException(mpResponse, "UTF-8", exceptionText);
            mpResponse.finish();
        }  
    }
    
    @Trace
    private void writeDataServiceResponse(final DataServiceReply dsResp, final HttpServletResponse response) throws Exception {
        // Headers are set before the body is written, since a servlet ignores header changes once
        // the response is committed.
        ifFailPopulateErrorAnnotationsInHttpHeaders(dsResp, response);
        ResponseWriterUtil.writeTextToResponse(
                DataServiceClientResponseFormatter.toClientXML(dsResp),
                "UTF-8",
                MimeType.TEXT_XML.toString(),
                dsResp.getHttpResponseCode(),
                response);
        String logMessage = DataServiceLogFormatter.toLogString(dsResp);
        // Map e.g. 123 to 100 so we can capture all info, warn and error.
        int statusClass = dsResp.getHttpResponseCode();
        // Subtracting the remainder keeps only the hundreds. Example: 404 becomes 400 and logs as
        // warn, 503 becomes 500 and logs as error, and 200 or any other class falls to debug.
        statusClass -= (statusClass % 100);
        switch (statusClass) {
            case 300:
                m_logger.info(logMessage);
                break;
            case 400:
                //4xx status codes are being mapped to client errors. They indicate that the CALLER 
                //created a bad request so the exception should be logged as a WARN.
                m_logger.warn(logMessage);
                break;
            case 500:
                m_logger.error(logMessage);
                break;
            default:
                m_logger.debug(logMessage);
                break;
        }
    }

    /**
     * Parse the file map fro a multi part request into a string  table.
     */
    @Trace
    private StringOptionTable parseMultiPartRequest(StringOptionTable stringTable, 
                                                    String routingId,
                                                    Map<String, MultipartFile> fileMap,
                                                    List<File> tmpFileList) throws IOException {
        // Folds each part into the given table by size and type. The table is changed in place and
        // then returned.
        for (Map.Entry<String, MultipartFile> entry : fileMap.entrySet()) {
            final String name = entry.getKey();
            MultipartFile file = entry.getValue();
            m_logger.info("multipart filename: " + name 
                            + " multipart filesize: " + file.getSize() + " routingId: " + routingId);
            // Parts larger than dataserver.max_inmemory_multipart_file_size are written to a temp
            // file and passed by path under the part name plus -file, and the caller deletes the
            // files listed in tmpFileList. A -file key can arise only here, because client keys
            // and part names with that suffix are rejected before this runs.
            if (file.getSize() > m_app.getLong("dataserver.max_inmemory_multipart_file_size")) {
                final File multipartTmpFile = createMultipartItemTempFile(routingId);
                tmpFileList.add(multipartTmpFile);
                file.transferTo(multipartTmpFile);
                stringTable.put(name + "-file", multipartTmpFile.getCanonicalPath());
            } else {
                // Smaller parts stay in memory. application/octet-stream content is Base64 encoded
                // under the part name plus -binary; for example, the 3 bytes of a part named blob
                // give a 4-character value under blob-binary. Any other type is decoded as UTF-8
                // under the part name itself.
                if (file.getContentType().equals("application/octet-stream")) {
                    // Base64 encode binary content
                    Base64 encoder = new Base64();
                    final String bytes = new String(encoder.encode(file.getBytes()));
                    stringTable.put(name + "-binary", bytes);
                } else {
                    final String bytes = new String(file.getBytes(), "UTF-8");
                    stringTable.put(name, bytes);
                }
            }
        }       

        // Added after all parts, so these two entries are present even for a request with no file
        // parts.
        stringTable.put("id", routingId + ".dat");
        stringTable.put("routing-id", routingId); 

        return stringTable;
    }

    /**
     * Search xml response for a value using attributes.
     * 
     * @param searchTag         desired xml tag
     * @param searchAttr        desired xml attribute under the above tag
     * @param xml               string to search within
     * 
     * @return first value found from above search.
     */
    @Trace
    private String getValueFromXML(String searchTag, String searchAttr, String xml) throws Exception {
        
        XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD,false);
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        final StringReader in = new StringReader(xml);
        final XMLEventReader eventReader = inputFactory.createXMLEventReader(in);
        
        while(eventReader.hasNext()) {

            // nextTag moves from one element boundary to the next, skipping whitespace, comments
            // and processing instructions. The search ends at the first start element whose local
            // name matches and that carries the wanted attribute. A matching element without that
            // attribute is passed over.
            final XMLEvent event = eventReader.nextTag();
            StartElement startElement = event.asStartElement();
            String tag = startElement.getName().getLocalPart();
            // Search through xml events using attributes
            if (tag.equals(searchTag)) {
                Iterator<Attribute> itr = startElement.getAttributes();
                while(itr.hasNext()) {
                    Attribute current = itr.next();
                    if (current.getName().getLocalPart().equals(searchAttr)) {
                        return current.getValue();
                    }
                }
            }        
        }
        // Reached when the document ends without such an element and attribute.
        return null;
    }
}
