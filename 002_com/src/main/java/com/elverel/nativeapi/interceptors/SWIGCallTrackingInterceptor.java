/*
 * Starts native call tracking when a request reaches its handler and ends it after completion. The
 * tracked calls are tagged with the request id, the handler method (or the URI when the handler is
 * not a method) and the path info.
 */
package com.elverel.nativeapi.interceptors;

import com.elverel.nativeapi.dll.SWIGFunctionCallTracker;
import com.elverel.nativeapi.dll.SWIGFunctionCallTrackerContext;
import com.elverel.nativeapi.util.EnforceNativeThreadContextCleanHelper.LoggingContextInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Has the native engine track the native calls a request makes, tagged with the request's id,
 * handler and path info.
 */
public class SWIGCallTrackingInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        LoggingContextInfo info = NativeRequestInfo.of(request, handler);
        SWIGFunctionCallTracker.BeginTracking(
                new SWIGFunctionCallTrackerContext(info.requestId, info.requestMapping, info.pathInfo));
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
                                Exception ex) {
        // Spring calls this after completion even when the handler threw, provided preHandle
        // returned true, so tracking is ended.
        SWIGFunctionCallTracker.EndTracking();
    }
}
