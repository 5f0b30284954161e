/*
 * Brackets each handled request with entry and exit notices to the native thread-context check.
 * preHandle builds the request's context info, stores it as a request attribute and reports entry.
 * afterCompletion reads that same object back and reports exit.
 */
package com.elverel.nativeapi.interceptors;

import com.elverel.nativeapi.util.EnforceNativeThreadContextCleanHelper;
import com.elverel.nativeapi.util.EnforceNativeThreadContextCleanHelper.LoggingContextInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Tells the native engine when a request enters and leaves a thread, so that a native session
 * left on the thread is logged.
 */
public class EnforceNativeThreadContextIsCleanInterceptor implements HandlerInterceptor {
    /**
     * Prefixing the class name keeps this key apart from other attributes on the request.
     */
    private static final String CONTEXT_INFO_ATTRIBUTE =
            EnforceNativeThreadContextIsCleanInterceptor.class.getName() + ".contextInfo";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        LoggingContextInfo info = NativeRequestInfo.of(request, handler);
        request.setAttribute(CONTEXT_INFO_ATTRIBUTE, info);
        EnforceNativeThreadContextCleanHelper.onEntry(info);
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
                                Exception ex) {
        Object info = request.getAttribute(CONTEXT_INFO_ATTRIBUTE);
        // onExit is skipped when preHandle never stored the info. Removing the attribute first
        // stops a repeated afterCompletion from reporting exit twice.
        if (info instanceof LoggingContextInfo) {
            request.removeAttribute(CONTEXT_INFO_ATTRIBUTE);
            EnforceNativeThreadContextCleanHelper.onExit((LoggingContextInfo) info);
        }
    }
}
