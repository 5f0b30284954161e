package com.elverel.controller.vizql;

import com.google.common.base.Strings;
import com.google.protobuf.ByteString;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.vizqlworkerservice.proto.v1.Session;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerCommand;
import com.elverel.controller.vizql.util.BaseHtmlViewerModel;
import com.elverel.controller.vizql.util.StaticAssetsPathInfo;
import com.elverel.controller.vizql.util.TsConfig;
import com.elverel.controller.vizql.util.ViewerLocalizationHelper;
import com.elverel.controller.vizql.util.VizqlControllerCommandResultHelper;
import com.elverel.core.util.BooleanUtils;
import com.elverel.model.vizql.exception.SessionIOException;
import com.elverel.model.vizql.util.Code;
import com.elverel.model.vizql.util.MessageHelper;
import com.elverel.model.vizql.util.State;
import com.elverel.nativeapi.error.ErrorCode;
import com.elverel.nativeapi.error.IErrorInfo;
import com.elverel.nativeapi.error.IErrorInfoProvider;
import com.elverel.server.status.reporting.IStatusException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.web.utils.MimeType;
import com.elverel.web.utils.ResponseWriterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.util.WebUtils;

/**
 * Base for viewer controllers: shared helpers for writing responses, setting error headers and
 * inspecting requests. Per-request values are read from State.
 */
public abstract class VizqlController {

    protected Logger m_logger = LoggerFactory.getLogger(getClass());

    protected final IAppConfig m_app;

    protected MessageHelper m_messageHelper;

    protected ViewerLocalizationHelper m_viewerLocalizationHelper;

    @Autowired
    public VizqlController(IAppConfig app,
                           MessageHelper messageHelper,
                           ViewerLocalizationHelper viewerLocalizationHelper) {
        this.m_app = app;
        m_messageHelper = messageHelper;
        m_viewerLocalizationHelper = viewerLocalizationHelper;
    }

    String getRedirectUrl(String path) {
        final String protocol;
        if ("https".equalsIgnoreCase(State.getProtoHeader())) {
            protocol = "https";
        } else if (State.getRequestProtocol() != null) {
            protocol = State.getRequestProtocol();
        } else {
            protocol = m_app.getBool("ssl.enabled") ? "https" : "http";
        }

        String host = State.getRequestHost();
        // An empty port appends nothing, leaving the scheme's default port.
        if (!State.getRequestPort().isEmpty()) {
            host = host + ":" + State.getRequestPort();
        }

        return protocol + "://" + host + path;
    }

    /**
     * Util method to check for XML Http Request
     * @param request HttpServletRequest
     * @return boolean Is it from Ajax?
     */
    public boolean isRequestXhr(HttpServletRequest request) {          
        String header = request.getHeader("X-Requested-With");
        return header != null && header.equalsIgnoreCase("XMLHttpRequest");
    }
    
    public void renderNotPermitted(HttpServletResponse response, String action)
            throws Exception {
        String msg = "User is not authorized to perform the action '" + action + "'";
        response.setStatus( HttpServletResponse.SC_FORBIDDEN );
        response.setContentLength(msg.length());
        response.setContentType("text/plain; charset=UTF-8");
        response.getWriter().append(msg);
        response.getWriter().flush();
    }

    public void renderEmptyResponse(HttpServletResponse response, int httpStatus)
        throws Exception {
        response.setStatus(httpStatus);
        response.setContentLength(0);
        response.getWriter().flush();
    }

    /**
     * Adds the error info to the http response headers. If the error info provider has information
     * for the exception, or the exception carries a server status, those values are used; otherwise
     * default values are written.
     *
     * @param errorInfoProvider provides the error info for the exception. May be null.
     * @param response the response whose headers are set.
     * @param ex Error that contains the error info.
     */
    public static void addErrorInfoToResponse(IErrorInfoProvider errorInfoProvider,
        HttpServletResponse response, Exception ex) {

        // Every error response names the service, whichever branch sets the remaining headers.
        response.setHeader("tableau_service_name", "vizqlserver");

        // A null provider yields null rather than an empty Optional; both cases fall through to
        // the status-exception check.
        Optional<IErrorInfo> currentErrorInfo = (errorInfoProvider != null) ?
            errorInfoProvider.getErrorInfo(ex) : null;
        if(currentErrorInfo != null && currentErrorInfo.isPresent()) {
            // The error source is lowercased and then capitalized, e.g. FOO_BAR becomes "Foo_bar".
            final String errorSourceStr = currentErrorInfo.get().getErrorSource().toString().toLowerCase();

            response.setHeader("tableau_error_source", StringUtils.capitalize(errorSourceStr));
            response.setHeader("tableau_status_code",
                String.valueOf(currentErrorInfo.get().getStatusCode().getNumber()));
            Optional<ErrorCode> errorCode = currentErrorInfo.get().getErrorCode();
            // %08X pads to eight upper-case hex digits, e.g. 31 becomes "0x0000001F"; an absent
            // code writes "0x00000000".
            response.setHeader("tableau_error_code", String.format("0x%08X", errorCode.isPresent() ?
                                                                             errorCode.get().getCode() : 0L));

        } else if(ex instanceof IStatusException) {
            ServerStatusInfo serverStatusInfo = ((IStatusException) ex).getServerStatusInfo();
            response.setHeader("tableau_error_source", StringUtils.capitalize(
                    serverStatusInfo.getTableauErrorSource().toString().toLowerCase()));
            response.setHeader("tableau_status_code", String.valueOf(serverStatusInfo.getTableauStatusCode().getValue()));
            response.setHeader("tableau_error_code", String.format("0x%08X", serverStatusInfo.getTableauErrorCode().hashCode()));

        } else {// the generic error mapping to use.
            populateDefaultErrorAnnotationsInHttpHeaders(response);
        }
    }

    /**
     * Fallback headers for when nothing classifies the exception. The error code here is "0x0",
     * not the eight-digit form used above.
     */
    private static void populateDefaultErrorAnnotationsInHttpHeaders(HttpServletResponse response) {

        response.setHeader("tableau_error_source", "NeedsClassification");

        response.setHeader("tableau_status_code", "2");

        response.setHeader("tableau_error_code", "0x0");
    }

    /**
     * Adding the errors info to the http response headers and setting the http status code.
     * See {@link #addErrorInfoToResponse} for more details.
     * @param response the response whose headers and status are set
     * @param httpStatus http status code for the response
     * @param errorInfoProvider provides the error info for the exception. May be null.
     * @param ex Error that contains the error info.
     */
    public void addErrorInfoAndSetStatus (IErrorInfoProvider errorInfoProvider, HttpServletResponse response, int httpStatus, Exception ex) {
        addErrorInfoToResponse(errorInfoProvider, response, ex);
        response.setStatus(httpStatus);
    }

    public void writeJsonToResponse(String json, HttpServletResponse response) throws IOException {
        ResponseWriterUtil.writeTextToResponse(json, "UTF-8", "application/javascript", response);
    }

    public void writeTextToResponse(String text, String charSet, String contentType, HttpServletResponse response)
            throws IOException {
        ResponseWriterUtil.writeTextToResponse(text, charSet, contentType, response);
    }

    /**
     * Writes the content of the given file to the HttpServletResponse. If keepfile is false, the 'file' parameter
     * will be deleted.
     *
     * @param file The file whose contents are to be written to the response. File may be null.
     * @param type The mime type to set in the response (sets the content-type header)
     * @param filename The name of the file to indicate in the Content-Disposition header. May be null.
     * @param attachment Whether the Content-Disposition is an attachment. Ignored if filename is null.
     * @param keepfile If false, the file is deleted after it has been written.
     * @param response We populate this
     * @param userAgent The user agent, used to encode the Content-Disposition.
     */
    public void writeFileWithMimeTypeToResponse(File file, String type, String filename, boolean attachment,
                                                boolean keepfile, HttpServletResponse response, String userAgent) throws IOException, SessionIOException {
        // A null file writes nothing, not even headers.
        if (file == null) {
            return;
        }

        response.setHeader("Cache-Control", "private, max-age=0, must-revalidate");
        response.setHeader("Pragma", "");
        if (filename != null) {
            String cd = ResponseWriterUtil.encodeContentDisposition(filename, attachment, userAgent);
            response.setHeader("Content-Disposition", cd);
        }
        // Content-Length is taken from the file size before streaming, so the file must not change
        // while it is copied.
        response.setHeader("Content-Length", Long.toString(file.length()));
        response.setContentType(type);

        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(file);

            IOUtils.copy(fileStream, response.getOutputStream());
            response.getOutputStream().flush();
        } catch (IOException ioEx) {
            // Read or write failures surface as SessionIOException; the finally block still runs.
            throw new SessionIOException(ioEx);
        } finally {
            if (null != fileStream) {
                try {
                    fileStream.close();
                } catch (IOException ioEx) {
                    m_logger.warn("Failed to close temp file "+file.getAbsolutePath(), ioEx);
                }
            }

            // The file is deleted when keepfile is false even if copying failed; a failed delete
            // is only logged.
            if (null != file && !keepfile) {
                try {
                    file.delete();
                } catch (Exception fileEx) {
                    m_logger.warn("Error attempting to delete tmp file " + file.getAbsolutePath(), fileEx);
                }
            }
        }
    }

    /**
     * Writes the content of CommandResult protobuf to the HttpServletResponse.
     * @param result the command result object.
     * @param response  We populate this
     *
     * @throws java.io.IOException
     */
    public void writeCommandResultToHttpResponse(VizqlWorkerCommand.CommandResult result,
                                                 HttpServletResponse response) throws IOException {
        // Check the size of the command result byte stream before writing out the response.
        VizqlControllerCommandResultHelper.checkLargeCommandResult(result, m_logger, 100L);

        // The content length is the exact byte count of this ByteString, so the body must be
        // written from the same object.
        ByteString byteStream = result.getResult();
        response.setCharacterEncoding("UTF-8");
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Cache-Control", "private, max-age=0, must-revalidate");
        response.setContentLength(byteStream.size());
        response.setContentType(MimeType.APPLICATION_OCTET_STREAM.toString());
        ServletOutputStream output = response.getOutputStream();
        byteStream.writeTo(output);

        output.flush();
    }

    /**
     * Writes the content of CleanupAfterCancelResult protobuf to the HttpServletResponse.
     * @param result the cleanup result object.
     * @param response  We populate this
     *
     * @throws java.io.IOException
     */
    public void writeCleanupAfterCancelResultToHttpResponse(Session.CleanupAfterCancelResult result,
                                                                  HttpServletResponse response) throws IOException {
        response.setCharacterEncoding("UTF-8");
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Cache-Control", "private, max-age=0, must-revalidate");
        // Only the first result entry is sent. An empty result list makes getResult(0) throw
        // before the body is written.
        response.setContentLength(result.getResult(0).size());
        response.setContentType(MimeType.APPLICATION_OCTET_STREAM.toString());
        response.setStatus(HttpServletResponse.SC_OK);
        result.getResult(0).writeTo(response.getOutputStream());

        // flushBuffer commits the status and headers along with the body.
        response.flushBuffer();
    }

    public String getFormattedRequestIdString() {
        String msg = "";
        // A null or empty request id gives an empty string.
        if(State.getRequestId() != null && !State.getRequestId().isEmpty()) {
            msg = m_messageHelper.getString(Code.VIZQL_C_REQUEST, new Object[]{State.getRequestId()});
        }
        return msg;
    }

    public String getFormattedRequestIdMsg() {
        String msg = getFormattedRequestIdString();
        // Add the rendering DOM/CSS
        if(!msg.isEmpty()) {
            // The wrapper is added only when a request id exists, so no empty paragraph is
            // emitted.
            msg = String.format("<p class=\"Textinsidetable\">&nbsp;&nbsp;%s</p>", msg);
        }
        return msg;
    }
    
    public String getUserCookie(HttpServletRequest request) {
        Cookie cookie = WebUtils.getCookie(request, "workgroup_session_id");
        // Null when the request carries no workgroup_session_id cookie.
        return (cookie != null) ? cookie.getValue() : null;
    }

    protected Boolean isInternetExplorer(HttpServletRequest request){
        // "Trident" is Internet Explorer's engine token, so other browsers do not match.
        return hasUserAgentToken(request, "Trident");
    }

    protected Boolean hasWindowsUserAgent(HttpServletRequest request) {
        return hasUserAgentToken(request, "Windows");
    }

    protected Boolean hasMacUserAgent(HttpServletRequest request) {
        // The match is case-sensitive on "Mac", which iOS user agents also contain through "Mac OS
        // X".
        return hasUserAgentToken(request, "Mac");
    }

    /**
     * A missing header counts as not mobile. iPhone is matched through AppleWebKit plus Mobile,
     * not by name.
     */
    protected Boolean isMobileUserAgent(HttpServletRequest request) {
        final String userAgent = request.getHeader("User-Agent");

        if (userAgent == null) {
            return Boolean.FALSE;
        }

        // Mobile Safari is recognized by the "Mobile" token next to "AppleWebKit".
        return userAgent.contains("iPad") ||
               userAgent.contains("Android") ||
               (userAgent.contains("AppleWebKit") && userAgent.contains("Mobile"));
    }

    protected boolean isMobile(HttpServletRequest request) {
        return isMobile(request, isMobileUserAgent(request));
    }

    protected boolean isMobile(HttpServletRequest request, boolean isMobileUserAgent) {
        return isMobileUserAgent ||
               BooleanUtils.toBool(request.getParameter(":mobile")) ||
               BooleanUtils.toBool(request.getParameter("mobile"));
    }

    protected Boolean isMobileApp(HttpServletRequest request, boolean isMobile) {
        return isMobile && BooleanUtils.toBool(request.getParameter(":app"));
    }

    protected boolean isPublic() {
        return m_app.getBool("public.enabled");
    }

    /**
     * Returns 0 when browser rendering is off. Otherwise it uses the configured mobile or desktop
     * threshold. That value becomes 9999999 when :render reads as true, or the parsed integer when
     * :render is numeric, e.g. ":render=50" gives 50. A non-numeric value that still leaves
     * rendering on keeps the configured number.
     */
    protected int applicableBrowserRenderingThreshold(HttpServletRequest request, boolean isMobile) {
        if (!isBrowserRenderingRequested(request)) {
            return 0;
        }

        int num;
        // The isMobile argument is passed as the user-agent flag, so the :mobile and mobile URL
        // parameters can still select the mobile threshold.
        if (isMobile(request, isMobile)) {
            num = m_app.getInt("vizqlserver.browser.render_threshold_mobile");
        } else {
            num = m_app.getInt("vizqlserver.browser.render_threshold");
        }
        if (isBrowserRenderingSpecifiedInURL(request)) {
            if (isBrowserRenderingThresholdIgnored(request)) {
                num = 9999999;
            } else {
                String urlParam = request.getParameter(":render");
                try {
                    num = Integer.parseInt(urlParam);
                } catch (NumberFormatException e) {
                    // use the configured value
                }
            }
        }
        return num;
    }

    protected Boolean isBrowserRenderingSpecifiedInURL(HttpServletRequest request) {
        String urlParam = request.getParameter(":render");
        return !Strings.isNullOrEmpty(urlParam);
    }

    /**
     * If rendering is specified in the url and the value is 'true', ignore threshold for
     * client side rendering.
     */
    protected Boolean isBrowserRenderingThresholdIgnored(HttpServletRequest request) {
        String urlParam = request.getParameter(":render");
        return isBrowserRenderingSpecifiedInURL(request) && BooleanUtils.toBool(urlParam, Boolean.FALSE);
    }

    /**
     * If rendering is specified in the url and the value is not toggled off, rendering is active.
     * i.e. unless url param is false/0 rendering is active.
     */
    protected Boolean isBrowserRenderingRequested(HttpServletRequest request) {
        // A non-empty :render value decides on its own; the config flag applies only when the
        // parameter is absent or empty.
        boolean enabled = m_app.getBool("vizqlserver.browser.render");
        if (!isBrowserRenderingSpecifiedInURL(request)) {
            return enabled;
        }
        String urlParam = request.getParameter(":render");
        return BooleanUtils.toBool(urlParam, Boolean.TRUE);
    }

    protected Boolean isJavaScriptDebug(HttpServletRequest request) {
        return m_app.getBool("vizqlserver.javascript.debug.enable") ||
            BooleanUtils.toBool(request.getParameter(":jsdebug"));
    }

    /** Setup the TsConfig attributes shared by the viewer controllers.
     */
    protected void setupCommonTsConfigAttributes(TsConfig tsConfig, HttpServletRequest request) {
        // The user-agent check runs once, and its result feeds both flags so isMobile and
        // isMobileUserAgent agree.
        final boolean isMobileUserAgent = isMobileUserAgent(request);
        final boolean isMobile = isMobile(request, isMobileUserAgent);

        tsConfig.isMobile = isMobile;
        tsConfig.isMobileUserAgent = isMobileUserAgent;
        tsConfig.isMobileApp = isMobileApp(request, isMobile);
        tsConfig.isPublic = isPublic();
        tsConfig.isJsDebug = isJavaScriptDebug(request);

        tsConfig.isBrowserRenderingRequested = isBrowserRenderingRequested(request);
        tsConfig.browserRenderingThreshold = applicableBrowserRenderingThreshold(request, isMobile);
    }

    protected StaticAssetsPathInfo getStaticAssetsPathInfo(HttpServletRequest request) {
        StaticAssetsPathInfo pathInfo = new StaticAssetsPathInfo();
        final boolean isIE = this.isInternetExplorer(request);
        final boolean isMobile = this.isMobile(request);
        final boolean isCssDebug = m_app.getBool("vizqlserver.css.debug.enable") ||
            BooleanUtils.toBool(request.getParameter(":cssdebug"));
        final boolean isJavaScriptDebug = this.isJavaScriptDebug(request);
        final String localizedJsStringPath = m_viewerLocalizationHelper.getLocalizedJsStringsPath(request);
        final String localizedMessagesPath = m_viewerLocalizationHelper.getLocalizedMessagesPath(request);
        final String localizedFormattersAndParsersPath = m_viewerLocalizationHelper.getLocalizedFormattersAndParsersPath(request);

        pathInfo.localizedFormattersAndParsersPath = localizedFormattersAndParsersPath;
        // isMobile here includes the mobile URL parameters, not only the user agent.
        pathInfo.cssType = isMobile ? "mobile" : "web";
        pathInfo.jsType = isMobile ? "mobile" : "web";
        pathInfo.isCssDebug = isCssDebug;
        pathInfo.isIE = isIE;
        pathInfo.jsStringsPath = localizedJsStringPath;
        pathInfo.localizedMessagesPath = localizedMessagesPath;
        // e.g. debug gives "javascripts/jquery.js", otherwise "javascripts/jquery.min.js".
        pathInfo.jQueryDownloadPath = "javascripts/jquery" + (isJavaScriptDebug ? "" : ".min") + ".js";
        return pathInfo;
    }

    protected void setupCommonModelAttributes(TsConfig tsConfig,
                                              BaseHtmlViewerModel model,
                                              HttpServletRequest request) {
        // TsConfig attributes and static asset paths are derived separately from the same request.
        setupCommonTsConfigAttributes(tsConfig, request);
        model.staticAssetsPathInfo = getStaticAssetsPathInfo(request);
    }

    /**
     * Merges per-session overrides into the feature flags. A null override map counts as empty,
     * and the caller's featureFlags map is copied, never modified. Example: flags {a=true,
     * b=false} with overrides {b=true, c=true} give features {a=true, b=true} and featuresJson
     * {b=true}; c is dropped because it names no known flag.
     */
    protected void initTsConfigFeatureFlags(TsConfig tsConfig, Map<String, Boolean> featureFlags,
                                            Map<String, Boolean> featureFlagOverrides) {

        if (featureFlagOverrides == null) {
            featureFlagOverrides = new HashMap<>();
        }
        m_logger.info("Total number of feature overrides applied to TsConfig: " + featureFlagOverrides.size());


        if (featureFlagOverrides.isEmpty()) {
            tsConfig.features = featureFlags;
            tsConfig.featuresJson = Collections.unmodifiableMap(new HashMap<>());
        }

        final Map<String, Boolean> tsConfigFeatureFlags = new HashMap<>(featureFlags);
        final Map<String, Boolean> tsConfigFeatureOverrides = new HashMap<>();
        applySessionOverrides(featureFlagOverrides, tsConfigFeatureFlags, tsConfigFeatureOverrides);

        // These assignments run on every call, so features always ends up a read-only copy and
        // featuresJson holds only the overridden keys.
        tsConfig.features = Collections.unmodifiableMap(tsConfigFeatureFlags);
        tsConfig.featuresJson = Collections.unmodifiableMap(tsConfigFeatureOverrides);
    }

    /**
     * Overrides for keys absent from featureFlags are skipped. Each applied override goes into
     * both maps, so the delta's keys are always a subset of the full map's keys.
     */
    private void applySessionOverrides(Map<String, Boolean> sessionOverrides,
                                   Map<String, Boolean> featureFlags,
                                   Map<String, Boolean> featureOverrides) {
        if (sessionOverrides.isEmpty()) {
            return;
        }

        for (Map.Entry<String, Boolean> sessionOverride : sessionOverrides.entrySet()) {
            final String key = sessionOverride.getKey();

            // Is this an override for a known feature?
            if (!featureFlags.containsKey(key)) {
                continue;
            }

            final Boolean featureValue = sessionOverride.getValue();

            // Update the full dataset (featureFlags)
            featureFlags.put(key, featureValue);

            // Update the delta map that is used for the tsConfig.featuresJson
            featureOverrides.put(key, featureValue);
        }
    }

    private Boolean hasUserAgentToken(HttpServletRequest request, String token) {
        // Header lookup ignores case, so this reads the same header as "User-Agent" above. A
        // missing header gives FALSE, and the token match is case-sensitive.
        final String userAgent = request.getHeader("user-agent");
        return userAgent == null ? Boolean.FALSE :  userAgent.contains(token);
    }
}
