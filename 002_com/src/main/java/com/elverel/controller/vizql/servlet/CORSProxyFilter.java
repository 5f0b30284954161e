package com.elverel.controller.vizql.servlet;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.util.AuthUtils;
import com.elverel.model.vizql.service.session.IVizqlSessionService;
import com.elverel.model.vizql.service.session.VizqlSessionService;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Checks requests to the CORS proxy and extracts the target URL and the names of headers to
 * forward from the path. It stores them as request attributes and forwards to CORSProxyServlet.
 * Path shape: .../-/Authorization/Accept/-/get/<target URL>.
 */
@SuppressFBWarnings(value = "NP_NULL_PARAM_DEREF")
public class CORSProxyFilter implements Filter {
    // Proxy attribute keys
    public final static String TARGET_URL_KEY = "proxy.targetUrl";
    /**
     * The servlet splits this attribute with the same delimiter, so a header name containing a
     * comma would split into two names.
     */
    public final static String HEADER_NAMES_KEY = "proxy.headers";
    /**
     * Despite the name, this holds the delimiter itself, not an attribute key.
     */
    public final static String HEADER_NAME_DELIMITER_KEY = ",";

    // URL proxy constants
    private final static String URL_HEAD = "/-/";
    private final static String URL_TAIL = "/-/get/";
    private final static String URL_SEPARATOR = "/";
    private final static String HTTPS = "https://";
    private final static String HTTP = "http://";

    // Url to forward to the servlet
    private static final String SERVLET_PATH = "/CORSProxyServlet";

    // Safe lock on target domain
    // https://api.box.com/2.0/
    private static final int MINIMUM_TARGET_DOMAIN_LENGTH = 13;
    private static final String ALLOWED_TARGET_DOMAINS[] = new String[] {
        "https://api.box.com/2.0/"
    };

    /**
     * Filled lazily on the first request, because the container creates the filter before the
     * Spring context is ready.
     */
    private IVizqlSessionService m_sessionService;
    private IAppConfig m_app;
    private boolean m_hasValidState;

    private String m_proxyHeaderPrefix;

    public void destroy() {
    };

    public void init(final FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(
            final ServletRequest request,
            final ServletResponse response,
            final FilterChain chain)
                    throws IOException, ServletException {

        // Try to send the error later
        final HttpServletResponse httpResponse = (HttpServletResponse) response;

        // Any exception becomes a 500 carrying the exception message, including one from late
        // initialisation.
        try {
            final HttpServletRequest httpRequest = (HttpServletRequest) request;
            // Must run first: isEnabled, isValidSession and m_hasValidState all read fields that
            // this fills.
            lateInitIfNeeded(request);
            boolean handled = false;

            // Check if the VizQl Server CORS proxy is enabled, if not 404 the request
            if (!isEnabled() || !isValidSession(httpRequest)) {
                // A disabled feature and an invalid session both answer 404, so the endpoint looks
                // absent.
                httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
                handled = true;
            }

            // Check if the state is valid
            if (!handled && !m_hasValidState) {
                // Checked after enablement, so a disabled proxy never reports this. Reached when
                // the allowed domains or the header prefix fail hasValidState.
                httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Invalid state.");
                handled = true;
            }

            // Everything is good, we can proceed
            if (!handled) {
                // Prepare the information to pass to the servlet
                final String completeUrl = getCompleteUrl(httpRequest);
                final String targetUrl = getTargetUrl(completeUrl);

                // Check for a valid target URL and domain to proxy
                if (isAllowedTargetDomain(targetUrl)) {
                    // Set target URL as a request attribute
                    request.setAttribute(CORSProxyFilter.TARGET_URL_KEY, targetUrl);

                    // Copy header names and add it to the request
                    final String[] urlSegments = getUrlSegments(completeUrl);
                    final String[] headerNames = getHeaderNames(urlSegments);
                    // Example: ["Authorization", "Accept"] becomes "Authorization,Accept".
                    String joinedHeaderNames = String.join(HEADER_NAME_DELIMITER_KEY, headerNames);
                    request.setAttribute(CORSProxyFilter.HEADER_NAMES_KEY, joinedHeaderNames);

                    // Copy header name/value pairs into request attributes
                    copyHeadersToAttributes(httpRequest, headerNames);

                    // Forward and proceed to the servlet
                    final RequestDispatcher dispatcher =
                            request.getRequestDispatcher(CORSProxyFilter.SERVLET_PATH);
                    // The forward keeps the same request object, so the attributes set above reach
                    // the servlet.
                    dispatcher.forward(request, response);
                } else {
                    httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
                            "Invalid target URL or domain not allowed.");
                }
            }
        } catch (final Exception ex) {
            httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.getMessage());
        }
    }

    /**
     * Get access to the session service.
     */
    private synchronized void lateInitIfNeeded(final ServletRequest request) {
        // If getBean throws, this field stays null and the lookup is retried on the next request.
        if (m_sessionService == null) {
            // The filter is loaded and initialized by the web container before the context is ready.
            final ServletContext servletContext = request.getServletContext();
            final WebApplicationContext webApplicationContext =
                    WebApplicationContextUtils.getWebApplicationContext(servletContext);
            m_sessionService = webApplicationContext.getBean(VizqlSessionService.class);
        }

        // Get the app config and set the header prefix value
        if (m_sessionService != null && m_app == null) {
            m_app = m_sessionService.getAppConfig();
            // With no config the prefix is empty, which hasValidState rejects.
            m_proxyHeaderPrefix = (m_app != null)
                    ? m_app.getString("vizqlserver.corsproxy.headerprefix") : "";
        }

        // Keep checking here until it's good
        if (!m_hasValidState) {
            // Once true the check is skipped. While false it is re-evaluated on every request.
            m_hasValidState = hasValidState();
        }
    }

    /**
     * Checks if the CORS proxy feature is enabled in the app config.
     */
    private boolean isEnabled() {
        boolean success = false;

        if (m_app != null) {
            success = m_app.getBool("features.VizqlServerCORSProxy");
        }

        return success;
    }

    /**
     * Check that we have a valid session (at least a usercontext).
     */
    private boolean isValidSession(final HttpServletRequest httpRequest) {
        boolean success = false;

        if (m_sessionService != null) {
            success =
                    m_sessionService.isValidSession(AuthUtils.getWGSessionIdFromCookie(httpRequest));
        }

        return success;
    }

    /** Check if we satisfy any invariants of this filter. */
    private boolean hasValidState() {
        // If these are setup then we have good state for the filter
        boolean success = (m_sessionService != null && m_app != null);

        // Validate each domain, all must pass
        int allowedDomainCount = ALLOWED_TARGET_DOMAINS.length;
        for (int i = 0; i < allowedDomainCount && success; i++) {
            String target = ALLOWED_TARGET_DOMAINS[i];

            // All approved domains will have this basic form
            success = target.startsWith(CORSProxyFilter.HTTPS)
                    && target.endsWith(CORSProxyFilter.URL_SEPARATOR)
                    && target.length() >= CORSProxyFilter.MINIMUM_TARGET_DOMAIN_LENGTH;
        }

        // Must contain a prefix
        if (success) {
            // A missing or empty prefix keeps the filter in the invalid state, so every enabled
            // request gets a 500.
            success = (m_proxyHeaderPrefix != null && !m_proxyHeaderPrefix.isEmpty());
        }

        return success;
    }

    /**
     * Concatenates the complete request URL and the query string if one exists.
     *
     * @param httpRequest
     * @return the complete request URL
     */
    private String getCompleteUrl(final HttpServletRequest httpRequest) {
        // Get the url requested and the query string
        StringBuffer requestURL = httpRequest.getRequestURL();

        // If we run into null query strings it'll mess up the URL so just append it when needed
        if (httpRequest.getQueryString() != null) {
            // getRequestURL excludes the query string, so it is appended here to keep it in the
            // target URL.
            requestURL.append("?").append(httpRequest.getQueryString());
        }

        return requestURL.toString();
    }

    /**
     * Returns the target URL (the actual URL to be proxy'ed).
     *
     * @param completeUrl - the whole request URL
     * @return the target URL
     */
    private String getTargetUrl(final String completeUrl) {
        // Try to recreate the target URL
        String targetUrl = "";

        // Get the last index of the url tail;
        int urlTailIndex = completeUrl.lastIndexOf(CORSProxyFilter.URL_TAIL);

        // If the index is found use that to get the substring
        if (urlTailIndex != -1) {
            targetUrl = completeUrl.substring(urlTailIndex + CORSProxyFilter.URL_TAIL.length(),
                    completeUrl.length());
        }

        // Fix target URL if mal formatted
        return getReformattedTargetUrl(targetUrl);
    }

    /**
     * Check if the target domain is one we allow. No targetUrlStr can be null.
     *
     * @param targetUrlStr
     */
    private boolean isAllowedTargetDomain(final String targetUrlStr) {
        boolean success = false;

        // Accept if any allowed domain matches
        int allowedDomainCount = ALLOWED_TARGET_DOMAINS.length;
        for (int i = 0; i < allowedDomainCount && !success; i++) {
            String target = ALLOWED_TARGET_DOMAINS[i];

            // Plain prefix match. Every entry ends in "/", so the target must contain the whole
            // entry path, not just share its host prefix.
            success = targetUrlStr.startsWith(target);
        }

        return success;
    }

    /**
     * getReformattedTargetUrl Checks the URL to be proxy'ed and reformats it if mal formatted
     *
     * @param targetUrl
     * @return the valid target URL
     */
    private static String getReformattedTargetUrl(final String targetUrl) {
        // Use the empty String as an invalid URL
        if (!targetUrl.isEmpty()) {
            // Fix target URL if mal formatted
            if (!targetUrl.startsWith(HTTPS) && !targetUrl.startsWith(HTTP)) {
                String MALFORMED_HTTPS = HTTPS.substring(0, HTTPS.length() - 1);
                if (targetUrl.startsWith(MALFORMED_HTTPS)) {
                    return HTTPS + targetUrl.substring(MALFORMED_HTTPS.length());
                } else {
                    String MALFORMED_HTTP = HTTP.substring(0, HTTP.length() - 1);
                    if (targetUrl.startsWith(MALFORMED_HTTP)) {
                        return HTTP + targetUrl.substring(MALFORMED_HTTP.length());
                    }
                }
            }
        }

        // Empty input and other schemes come back unchanged. The allow-list check then rejects
        // them.
        return targetUrl;
    }

    /**
     * Get URL segments between the tail and head
     *
     * @param completeUrl
     * @return the URL segments
     */
    private static String[] getUrlSegments(final String completeUrl) {
        // Using the tail as a reference should definitely find this index.
        int tailIndex = completeUrl.lastIndexOf(CORSProxyFilter.URL_TAIL);
        String[] segments = new String[0];
        // Sanity check, check if it's more than 0, if it's -1 we have more issues.
        if (0 < tailIndex) {
            int headIndex = completeUrl.indexOf(CORSProxyFilter.URL_HEAD);
            if ((0 < headIndex) && (headIndex + URL_HEAD.length() < tailIndex)) {
                String segmentString = completeUrl.substring(headIndex + URL_HEAD.length(), tailIndex);
                // A limit of 0 drops trailing empty strings, e.g. "A/B/" splits into ["A", "B"].
                segments = segmentString.split(URL_SEPARATOR, 0);
            }
        }

        return segments;
    }

    /**
     * Get all the header names to proxy for this request.
     *
     * @param urlSegments
     * @return the header names
     */
    private static String[] getHeaderNames(final String[] urlSegments) {
        // Copy the names over to our list, if any.
        int segmentCount = urlSegments.length;
        ArrayList<String> returnHeaders = new ArrayList<String>(segmentCount);

        for (int i = 0; i < segmentCount; i++) {
            returnHeaders.add(urlSegments[i]);
        }

        return returnHeaders.toArray(new String[returnHeaders.size()]);
    }

    /**
     * Takes the list of headers to copy and sets their values as request attributes.
     *
     * @param request
     * @param headerNames
     */
    private void copyHeadersToAttributes(final HttpServletRequest request, final String[] headerNames) {
        int headerCount = headerNames.length;
        for (int i = 0; i < headerCount; i++) {
            // Lookup each header to copy as an attribute
            String headerName = headerNames[i];

            // If it's the magic name continue. A value cannot be set for something called "proxy.targetUrl" currently.
            if (CORSProxyFilter.TARGET_URL_KEY.equals(headerName)) {
                continue;
            }

            // If it's the magic name continue. A value cannot be set for something called "proxy.headers" currently.
            if (CORSProxyFilter.HEADER_NAMES_KEY.equals(headerName)) {
                continue;
            }

            // These headers are prefixed with something so, use it here
            Enumeration<String> actualHeaderValues = request.getHeaders(m_proxyHeaderPrefix + headerName);
            StringBuilder foldedCommaSeparatedValue = new StringBuilder();

            // Copy all actual header values
            while (actualHeaderValues.hasMoreElements()) {
                foldedCommaSeparatedValue.append(actualHeaderValues.nextElement());

                // Append a comma for next element if one exists
                if (actualHeaderValues.hasMoreElements()) {
                    // Repeated values of one header fold into one string, e.g. "a" and "b" give
                    // "a,b". A missing header yields "".
                    foldedCommaSeparatedValue.append(",");
                }
            }

            // Set the request attribute, with unprefixed name.
            if (request.getAttribute(headerName) == null) {
                request.setAttribute(headerName, foldedCommaSeparatedValue.toString());
            }
        }
    }
}
