package com.elverel.controller.vizql.interceptors;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.controller.vizql.util.StateLocaleResolver;
import com.elverel.core.localization.LocaleCode;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.core.util.AuthUtils;
import com.elverel.core.util.IRemoteIP;
import com.elverel.domain.user.auth.ISessionService;
import com.elverel.model.vizql.util.State;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.utils.EncodingUtils;
import com.elverel.web.utils.SimpleParams;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

/**
 * Fills State, SessionSite and request metrics for each request in preHandle, and removes them in
 * afterCompletion.
 */
@Component
public class RequestStateInterceptor implements HandlerInterceptor {

    private static final int SECONDS_IN_TWO_YEARS = 63072000;

    /**
     * Key used to retrieve the name of the REST endpoint mapping from the request attributes.
     */
    private static final String BEST_MATCHING_PATTERN_ATTRIBUTE = "org.springframework.web.servlet.HandlerMapping.bestMatchingPattern";
    /**
     * Names used to retrieve the {@code :wb} and {@code :vw} parameter from the URI template variables.
     */
    private static final String WORKBOOK_NAME = "workbookName";
    private static final String VIEW_NAME = "viewName";
    /**
     * Names used to retrieve parameters from the {@code HttpServletRequest}.
     */
    private static final String WORKBOOK_NAME_PARAMETER = ":wb";
    private static final String VIEW_NAME_PARAMETER = ":vw";

    private final IAppConfig m_app;
    private final ServiceRegistrationHolder m_registration;
    private final IRemoteIP m_remote;
    private final StateLocaleResolver m_localeResolver;
    private final ISessionService m_vizportalSessionService;

    @Autowired
    public RequestStateInterceptor(final IAppConfig app, final ServiceRegistrationHolder registration, final StateLocaleResolver localeResolver, final IRemoteIP remoteIp, final ISessionService vizportalSessionService) {
        m_app = app;
        m_registration = registration;
        m_localeResolver = localeResolver;
        m_remote = remoteIp;
        m_vizportalSessionService = vizportalSessionService;
    }

    /**
     * This method sets the X-FORWARDED-PROTO header of the request in State. An empty value is set if the header is missing.
     *
     * @param request The current request
     */
    private void setProtoHeaderOnState(final HttpServletRequest request) {
        // The hyphenated header name is tried first, then the underscore form. If both are
        // missing, an empty string is stored, never null.
        String protoHeader = request.getHeader("X-FORWARDED-PROTO");
        if (protoHeader == null) {
            protoHeader = request.getHeader("X_FORWARDED_PROTO");
        }
        if (protoHeader == null) {
            protoHeader = "";
        }
        State.setProtoHeader(protoHeader);
    }

    /**
     * Extract a parameter from the request, accounting for the fact that it may be either a REST parameter or a regular parameter.
     *
     * @param pathVariable     the key to get the {@code Map<String, String>} from the {@code HttpServletRequest} attribute {@code HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE}
     * @param requestParameter the name of the parameter
     * @return the parameter or null if none was found
     */
    private String extractParameterFromRequest(final HttpServletRequest request, final String pathVariable, final String requestParameter) {
        Map<String, String> pathVariables = (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        if (pathVariables != null && pathVariables.containsKey(pathVariable)) {
            return pathVariables.get(pathVariable);
        } else {
            return request.getParameter(requestParameter);
        }
    }

    @Override
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler) throws Exception {
        // Resetting must come first so every setter below writes into fresh per-request state
        // rather than values from an earlier request.
        State.reset();
        SessionSite.reset();
        ServerMetrics.resetRequestMetricsState();

        String activeTab = Strings.nullToEmpty(request.getHeader("X-Tsi-Active-Tab"));
        // A missing header is turned into "" before decoding, so the decoder never sees null.
        State.setActiveTab(EncodingUtils.urlDecode(activeTab));
        setProtoHeaderOnState(request);

        String reqUri = Strings.nullToEmpty(request.getHeader("X-Tsi-Request-Uri"));
        // An empty route id here makes HttpRequestInterceptor skip saving the request.
        State.setRouteId(reqUri);
        State.setRequestProtocol(request.getScheme());

        // Create a request parameter object for use in getting request parameters
        final SimpleParams requestParams = new SimpleParams(request.getParameterMap());
        State.setRequestParams(requestParams);

        // Async posts are disallowed by default for each request.
        State.setAllowAsyncPost(false);
        State.setRequestMethod(request.getMethod());

        // Set the time that the request was received by the server.
        State.setRequestDate(new Date());

        // If the X-Request-Id header is present, use it.
        final String xRequestId = request.getHeader("X-Request-Id");
        // Stored even when null. The response header is only echoed when the client sent an id.
        State.setRequestId(xRequestId);
        if (xRequestId != null) {
            // Echo the request id back in the X-Tsi-Request-Id response header.
            response.setHeader("X-Tsi-Request-Id", State.getRequestId());
        }

        // Resolve the locale and save it off for future use
        final Locale requestLocale = m_localeResolver.resolveLocale(request);
        State.setRequestLocale(new LocaleCode(requestLocale));

        // Save the client address and port
        final String hostAndPortString = m_remote.getHostAndPort(request);
        setRequestHostAndPort(hostAndPortString);

        // Must run before updateMDC, which resolves the workgroup session id from the cookie value
        // stored here.
        setWgSessionCookie(request, requestParams);

        updateMDC();

        // Save off the performance recording request flag
        ServerMetrics.setIsPerformanceRecordingRequest(requestParams.getBoolean(":record_performance", Boolean.FALSE));

        // Without ForegroundActivityContext the request context is set here.
        if (m_app != null && !m_app.getBool("features.ForegroundActivityContext")) {
            // Save off current request mapping for the ServerMetrics class
            final Object requestMapping = request.getAttribute(BEST_MATCHING_PATTERN_ATTRIBUTE);
            // A missing mapping pattern is recorded as "" rather than null.
            ServerMetrics.setRequestMapping(null == requestMapping ? "" : requestMapping.toString());
            ServerMetrics.setWorkbookName(extractParameterFromRequest(request, WORKBOOK_NAME, WORKBOOK_NAME_PARAMETER));
            ServerMetrics.setViewName(extractParameterFromRequest(request, VIEW_NAME, VIEW_NAME_PARAMETER));
        }
        // Always true, so Spring will call afterCompletion and the state set above gets cleared.
        return true;
    }

    /**
     * This methods breaks apart a string that includes hostname and port number, and sets the appropriate session state variables.
     *
     * @param hostAndPortString The hostname/ip and port of a client address.
     */
    private static void setRequestHostAndPort(final String hostAndPortString) {
        if (null != hostAndPortString &&
                hostAndPortString.contains(":")) {
            // Find the colon and copy the host and port into stored strings
            int index = hostAndPortString.indexOf(':');
            State.setRequestHost(hostAndPortString.substring(0, index));
            State.setRequestPort(hostAndPortString.substring(index + 1, hostAndPortString.length()));
        } else {
            State.setRequestHost(hostAndPortString);
            State.setRequestPort("");
        }
    }

    @Override
    public void afterCompletion(final HttpServletRequest request, final HttpServletResponse response, final Object handler, final Exception ex) {
        // Clears the per-request State, SessionSite and logging context, including when the
        // handler threw.
        State.remove();
        SessionSite.remove();
        MDC.clear();
    }

    /**
     * This method will get the website session from the specified request's cookie. It will store the result in State for later retrieval. If the ':useGuest' query parameter is passed in and
     * true, then this method will not extract the website session from the cookie and will store null in State, indicating that the request should be processed as a guest.
     *
     * @param request The request to extract the cookie from
     * @param params The SimpleParams to extract request params from
     */
    private void setWgSessionCookie(final HttpServletRequest request, final SimpleParams params) {
        // Stays null when ":useGuest" is true, which marks the request as a guest request.
        String wgSessionCookieValue = null;

        if (!params.getBoolean(":useGuest", Boolean.FALSE)) {
            // First check the cookie for the website session id value
            wgSessionCookieValue = AuthUtils.getWGSessionIdFromCookie(request);

            // If we don't find it in the cookie, check the header for a session id
            if (StringUtils.isEmpty(wgSessionCookieValue)) {
                wgSessionCookieValue = AuthUtils.getWGSessionIdFromHeader(request);
            }

            // If we still don't find a session id, check the headers for a bearer access token
            if (StringUtils.isEmpty(wgSessionCookieValue)) {
                wgSessionCookieValue = AuthUtils.getBearerAccessTokenFromHeader(request);
            }

            // If we still don't find a session id, check cookie for a access token
            if (StringUtils.isEmpty(wgSessionCookieValue)) {
                wgSessionCookieValue = AuthUtils.getAccessTokenFromCookie(request);
            }
        }
        State.setWgSessionCookie(wgSessionCookieValue);
    }

    private void updateMDC() {
        // Request id / session are not mutually exclusive, so we add both of them.
        MDC.put("vqlsessionid", "-");

        if (State.getRequestId() != null) {
            MDC.put("requestId", State.getRequestId());
        } else {
            MDC.put("requestId", "-");
        }

        // Add the workgroup session id resolved from the session cookie.
        String wgSessionId = m_vizportalSessionService.getSessionId(State.getWgSessionCookie());
        MDC.put("wgsessionid", Strings.nullToEmpty(wgSessionId));
    }
}
