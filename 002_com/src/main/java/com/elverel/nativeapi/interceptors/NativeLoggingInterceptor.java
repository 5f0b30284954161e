package com.elverel.nativeapi.interceptors;

import com.elverel.nativeapi.dll.NativeApi;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Hands the request id to the native engine's logging for the time a request is handled, so the
 * engine's log lines carry it.
 */
public class NativeLoggingInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        NativeApi.SetHTTPRequestIdForCPPLogging(NativeRequestInfo.requestId());
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
                                Exception ex) {
        NativeApi.ClearHTTPRequestIdForCPPLogging();
    }
}
