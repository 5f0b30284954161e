/*
 * Before a controller method runs, this interceptor tags the current monitoring transaction with
 * request and user details. It records a request id, then the site name and user name of the
 * authenticated user stored under the IAuthenticatedUser class name. Each attribute is skipped
 * when its value is missing, and every path returns true.
 */
package com.elverel.api.shared;

import com.google.common.base.Strings;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * This class is used to add transaction attributes to NewRelic Server Interceptor.
 */
@Component
public class NewrelicInterceptor extends HandlerInterceptorAdapter {

    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (!(handler instanceof HandlerMethod)) {
            // Unsupported call
            return true;
        }
        // The request id is added before the user lookup, so requests without an authenticated
        // user still carry it.
        addRequestId(request);
        IAuthenticatedUser iauser = (IAuthenticatedUser) request.getAttribute(IAuthenticatedUser.class.getName());
        if (iauser == null) {
            return true;
        }
        // The site name is only set when present, but the user name is set unconditionally.
        if (iauser.getSiteName() != null) {
            Monitoring.setAttribute("siteName", iauser.getSiteName());
        }
        Monitoring.setAttribute("userName", iauser.getName());
        return true;
    }

    private void addRequestId(final HttpServletRequest request) {
        String requestId = MDC.get("requestId");
        // isNullOrEmpty treats an empty MDC value like a missing one, so "" also falls back to the
        // header.
        if (Strings.isNullOrEmpty(requestId)) {
            // fall back to the request id header when the MDC has none
            requestId = request.getHeader("X-Request-Id");
        }
        // When both the MDC and the header are empty, no requestId attribute is set.
        if (!Strings.isNullOrEmpty(requestId)) {
            Monitoring.setAttribute("requestId", requestId);
        }
    }
}
