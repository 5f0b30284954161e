/*
 * Wraps each response passed down the filter chain in a SafeRedirectHttpServletResponse, so that
 * redirects issued downstream are checked against this server's URL. That URL comes from an
 * IRemoteIP, either injected or fetched from the application context. The fallback destination is
 * the server root, made absolute.
 */
package com.elverel.web.utils;

import com.elverel.core.util.ApplicationContextHolder;
import com.elverel.core.util.IRemoteIP;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeRedirectFilter implements Filter {
    private static Logger s_logger = LoggerFactory.getLogger(SafeRedirectFilter.class);

    private IRemoteIP m_remoteIP;

    public SafeRedirectFilter() {
    }

    /**
     * An injected IRemoteIP takes precedence over the application-context lookup in getRemoteIP.
     */
    public SafeRedirectFilter(IRemoteIP remoteIP) {
        m_remoteIP = remoteIP;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException,
    ServletException {
        // Downstream code sees only the wrapper, so every sendRedirect it makes goes through the
        // wrapper's checks.
        chain.doFilter(request, createSafeRedirectResponse(request, response));
    }

    public SafeRedirectHttpServletResponse createSafeRedirectResponse(ServletRequest request, ServletResponse response) {
        // Assumes HTTP request and response objects; any other kind fails these casts.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String serverUrlString = getRemoteIP().getServerUrl(httpRequest);
        return new SafeRedirectHttpServletResponse((HttpServletResponse) response,
                                                   serverUrlString,
                                                   WebSecurityUtils.makeLocationAbsoluteIfNecessary("/", serverUrlString));
    }

    private IRemoteIP getRemoteIP() {
        return m_remoteIP != null ? m_remoteIP
               : ApplicationContextHolder.getBean(IRemoteIP.class);
    }

    @Override
    public void destroy() {
    }
}
