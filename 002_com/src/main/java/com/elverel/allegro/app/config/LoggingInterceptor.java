/*
 * Puts the x-amzn-RequestId request header into the SLF4J MDC before the handler runs. After the
 * request completes, it logs the method, URI and status and then removes the MDC entry. The MDC is
 * per thread, so a value that was not removed would tag later log lines from the same thread.
 */
package com.elverel.allegro.app.config;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class LoggingInterceptor implements HandlerInterceptor {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingInterceptor.class);

    public static final String REQUEST_ID_HEADER = "x-amzn-RequestId";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // the header may be absent, in which case a null request id is stored
        MDC.put(REQUEST_ID_HEADER, request.getHeader(REQUEST_ID_HEADER));
        // Returning true lets every request go on to its handler.
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // The log line is written before the MDC entry is removed, so it still carries the request
        // id.
        LOG.info("method={} uri={} status={}", request.getMethod(), request.getRequestURI(),
                response.getStatus());
        MDC.remove(REQUEST_ID_HEADER);
    }
}
