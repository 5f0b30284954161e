package com.elverel.nativeapi.interceptors;

import com.elverel.nativeapi.util.EnforceNativeThreadContextCleanHelper.LoggingContextInfo;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.MDC;
import org.springframework.web.method.HandlerMethod;

/**
 * What the native interceptors tell the engine about a request: its id (the "requestId" of the
 * logging context, set by the request interceptors that run first), the handler method and the
 * path info.
 */
final class NativeRequestInfo {
    static final String REQUEST_ID_KEY = "requestId";

    private NativeRequestInfo() {
    }

    static String requestId() {
        String requestId = MDC.get(REQUEST_ID_KEY);
        return (requestId == null) ? "" : requestId;
    }

    static LoggingContextInfo of(HttpServletRequest request, Object handler) {
        String mapping = (handler instanceof HandlerMethod)
                ? ((HandlerMethod) handler).getMethod().getDeclaringClass().getSimpleName() + "."
                  + ((HandlerMethod) handler).getMethod().getName()
                : request.getRequestURI();
        return new LoggingContextInfo(requestId(), mapping, request.getPathInfo());
    }
}
