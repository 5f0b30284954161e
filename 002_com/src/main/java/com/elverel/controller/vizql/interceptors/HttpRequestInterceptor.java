/*
 * Records one HttpRequest row for each finished request. It takes the route from State, normalizes
 * it into a controller and action, adds headers, response status, timing, session, site and
 * service-registration details, and passes the result to IHttpRequestService. Whether saving
 * happens is decided once, after injection, and stored in m_isSavingHttpRequests. afterCompletion
 * reads many values that earlier interceptors put into State for the same request, so those values
 * must still be set when it runs.
 */
package com.elverel.controller.vizql.interceptors;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.service.discovery.StandardPort;
import com.elverel.config.ServiceRegistrationHolder;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.auth.ISession;
import com.elverel.model.vizql.util.State;
import com.elverel.model.workgroup.HttpRequest;
import com.elverel.model.workgroup.service.IHttpRequestService;
import com.elverel.model.workgroup.util.RequestFlags;
import com.elverel.model.workgroup.util.SessionSite;
import com.elverel.service.discovery.ServiceRegistrationInfo;

import java.util.Date;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * This interceptor intercepts every request after it has completed in order to save an HttpRequest object for it.
 */
@Component
public class HttpRequestInterceptor implements HandlerInterceptor {

    /**
     * Number of logging threads read from config; a value of 0 turns saving off even when the
     * service bean exists.
     */
    private static final String LOGGING_THREADS_CONFIG_KEY = "vizqlserver.httprequests.logging.threads";
    private Logger m_logger = LoggerFactory.getLogger(HttpRequestInterceptor.class);

    @Autowired
    IAppConfig m_app;

    /**
     * Optional bean, so it may be null; the save call is reached only when m_isSavingHttpRequests
     * is true, and that flag can only become true when this bean was injected.
     */
    @Autowired(required = false)
    IHttpRequestService m_httpRequestService;

    @Autowired
    ServiceRegistrationHolder m_serviceRegistrationHolder;

    /**
     * Written only in postInjectionInitialization and read at the start of each afterCompletion.
     */
    private boolean m_isSavingHttpRequests = false;

    /**
     * Removes site segments such as "/t/acme" from the route before the controller and action are
     * derived.
     */
    private static final Pattern SITE_URI_PREFIX = Pattern.compile("/t/[^/]+");
    /**
     * Removes "/w/<workbook>/v/<view>" segments, which is applied after the site prefix has been
     * stripped.
     */
    private static final Pattern WORKBOOK_URI_PREFIX = Pattern.compile("/w/[^/]+/v/[^/]+");

    @PostConstruct
    @VisibleForTesting
    public void postInjectionInitialization() {
        if (null == m_httpRequestService) {
            m_logger.info("http_request logging is disabled; no IHttpRequestService bean is present.");
        } else {
            // always enabling unless 0 threads are configured
            m_isSavingHttpRequests = 0 != m_app.getInt(LOGGING_THREADS_CONFIG_KEY).intValue();
        }
    }

    /**
     * Prefers the workgroup session stored directly in State and falls back to the authenticated
     * user's session; returns null when neither is present.
     */
    private ISession getSessionFromState() {
        ISession session = State.getWgSession();
        if (null == session) {
            IAuthenticatedUser authUser = State.getAuthUser();
            if (null != authUser) {
                session = authUser.getSession();
            }
        }
        return session;
    }

    @Override
    public void afterCompletion(final HttpServletRequest request, final HttpServletResponse response,
            final Object handler, final Exception ex) throws Exception {
        if (!m_isSavingHttpRequests)
            return;

        final String reqUri = State.getRouteId();
        // With an empty route id there is nothing to derive a controller from, so no row is
        // written.
        if (reqUri.isEmpty()) {
            return;
        }

        // A trailing "?" is dropped; this trimmed form, still carrying its prefixes, is what is
        // stored as the request URI.
        final String reqUri2 = reqUri.endsWith("?") ? reqUri.substring(0, reqUri.length() - 1) : reqUri;
        // strip the site and workbook/view prefixes
        final String reqUriWorkbook = WORKBOOK_URI_PREFIX.matcher(SITE_URI_PREFIX.matcher(reqUri2).replaceAll("")).replaceAll("");
        final ServiceRegistrationInfo info = m_serviceRegistrationHolder.getInfo();
        final HttpRequest httpReq = new HttpRequest();
        // Example: "/t/acme/w/Sales/v/Overview/vizql/bootstrapSession" becomes
        // "/vizql/bootstrapSession" after both patterns are applied; any query part after "?" is
        // cut from the controller.
        httpReq.setController(reqUriWorkbook.split("\\?")[0]);

        boolean isShow = false;
        // With the url prefix configured as "vizql", that example splits into ["", "vizql",
        // "bootstrapSession"], so element 2 becomes the action; any route outside the prefix is
        // treated as a "show" request.
        if (reqUriWorkbook.startsWith(String.format("/%s/", m_app.getString("vizqlserver.urlprefix")))) {
            httpReq.setAction(reqUriWorkbook.split("/", -1)[2]);
        } else {
            httpReq.setAction("show");
            isShow = true;
        }

        httpReq.setCreatedAt(State.getRequestDate());
        httpReq.setCompletedAt(new Date());
        httpReq.setHttpReferer(request.getHeader("Referer"));
        httpReq.setHttpRequestUri(reqUri2);
        httpReq.setHttpUserAgent(request.getHeader("User-Agent"));
        httpReq.setPort(info.getPort(StandardPort.PRIMARY));
        // The X-Forwarded-For header feeds both the user and remote IP fields and is null when the
        // header is absent.
        final String userIp = request.getHeader("X-Forwarded-For");
        httpReq.setUserIp(userIp);
        httpReq.setStatus(response.getStatus());
        httpReq.setCurrentSheet(State.getCurrentSheet());
        // Setting Remote IP to be 'X-Forwarded-For' header's value
        httpReq.setRemoteIp(userIp);

        final ISession session = getSessionFromState();
        RequestFlags requestFlags = new RequestFlags();
        // User id and session id are only filled when a session was found; the materialized-views
        // flag also requires a show request.
        if (session != null) {
            final IUser sessionUser = session.getUser();
            if (sessionUser != null) {
                httpReq.setUserId(sessionUser.getId());
            }
            httpReq.setSessionId(session.getSessionId());
            if (isShow && State.materializedViewsWereUsed()) {
                requestFlags.setFlag(RequestFlags.Flag.MATERIALIZED_VIEWS);
            }
        }
        // Null is stored when no VizQL session id was recorded for the request.
        httpReq.setVizqlSession(State.getVqlSessionId() != null ? State.getVqlSessionId().toString() : null);
        httpReq.setWorker(info.getHost());
        httpReq.setUserCookie(State.getUniqueVisitorCookie());
        httpReq.setSiteId(SessionSite.getSiteId());
        httpReq.setFlagsUsed(requestFlags.getRepresentation());
        m_httpRequestService.saveHttpRequest(httpReq);
    }
}
