/*
 * Spring MVC interceptor: preHandle logs the User-Agent header with the request path and stores it
 * in the SLF4J MDC; afterCompletion removes that entry.
 */
package com.elverel.app.vizportal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Logs the User-Agent of each request it sees and keeps it in the logging context while the
 * request runs.
 */
public class UserAgentLoggingInterceptor implements HandlerInterceptor {
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String MDC_KEY = "userAgent";

    private final Logger m_logger = LoggerFactory.getLogger(UserAgentLoggingInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        String userAgent = request.getHeader(USER_AGENT_HEADER);
        // A missing header becomes a dash here, but it is logged as null below.
        MDC.put(MDC_KEY, userAgent == null ? "-" : userAgent);
        m_logger.info("Request {} from User-Agent: {}", request.getPathInfo(), userAgent);
        // Always lets the request go on to its handler.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Without this, a reused thread would carry the old user agent into later log lines.
        MDC.remove(MDC_KEY);
    }
}
