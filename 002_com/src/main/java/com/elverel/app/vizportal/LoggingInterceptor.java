/*
 * Fills the SLF4J MDC with per-request logging context before a handler runs and clears it after
 * completion, logging one line at each end. Both request ids come from IdGenerator.
 */
package com.elverel.app.vizportal;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class LoggingInterceptor implements HandlerInterceptor {
    
    private final Logger m_logger = LoggerFactory.getLogger(LoggingInterceptor.class);

    @Autowired
    private IdGenerator m_idGenerator;
    
    @Override
    public boolean preHandle(
        HttpServletRequest request, HttpServletResponse httpServletResponse, Object o) throws Exception {
        
        // Clearing first drops any MDC values left on this thread by an earlier request; the
        // placeholder dashes keep these keys present in every log line from the start.
        MDC.clear();
        MDC.put("userName", "-");
        MDC.put("siteName", "-");
        MDC.put("wgsessionid", "-");
        MDC.put("serviceName", "vizportal");
        // A caller-supplied X-Request-Id is kept, otherwise a new id is used; orElse evaluates its
        // argument eagerly, so generateId runs even when the header is present.
        MDC.put("requestId", Optional.ofNullable(request.getHeader("X-Request-Id")).orElse(m_idGenerator.generateId()));
        MDC.put("localRequestId", m_idGenerator.generateId());
        
        m_logger.info("Request received: " + request.getMethod() + " for " + request.getPathInfo());
        
        // Returning true lets the handler chain continue.
        return true;
    }

    @Override
    public void afterCompletion(
        HttpServletRequest request, HttpServletResponse httpServletResponse, Object o, Exception e) throws Exception {
        
        m_logger.info("Request completed: " + request.getPathInfo() + " with status " + httpServletResponse.getStatus());
        
        MDC.clear();
    }
}
