/*
 * Tags the current request's monitoring record with the request id, site, user, workbook and view
 * names, and a scoped-session flag before the handler runs. preHandle always returns true, so it
 * only annotates and never blocks a request. Workbook and view names come from URI template
 * variables when present, otherwise from the ":wb" and ":vw" query parameters.
 */
package com.elverel.controller.vizql.interceptors.newrelic;

import com.google.common.base.Strings;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.frameworks.monitoringshim.Monitoring;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.MDC;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.HandlerMapping;

@Component
public class NewrelicInterceptor implements HandlerInterceptor {

    private static final String SITE_NAME = "siteName";
    private static final String USER_NAME = "userName";
    private static final String WORKBOOK_NAME = "workbookName";
    private static final String VIEW_NAME = "viewName";
    private static final String WORKBOOK_NAME_PARAMETER = ":wb";
    private static final String VIEW_NAME_PARAMETER = ":vw";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {

        // Static resources and other non-controller handlers get no attributes at all, not even
        // the request id.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }

        addRequestId(request);

        // The request id is recorded even for anonymous requests, but the user-derived attributes
        // below stop here when no authenticated user was stored under the interface's class name.
        IAuthenticatedUser user = (IAuthenticatedUser)request.getAttribute(IAuthenticatedUser.class.getName());
        if (user == null) {
            return true;
        }

        Monitoring.setAttribute(SITE_NAME, user.getSiteName());
        Monitoring.setAttribute(USER_NAME, user.getName());

        @SuppressWarnings("unchecked")
        Map<String, String> pathVariables =
                        (Map<String, String>)request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);

        // The path variable wins over the query parameter: a request whose path holds workbookName
        // and that also carries ?:wb=other records the path value.
        if (pathVariables.containsKey(WORKBOOK_NAME)) {
            Monitoring.setAttribute(WORKBOOK_NAME, pathVariables.get(WORKBOOK_NAME));
        } else {
            String workbookName = request.getParameter(WORKBOOK_NAME_PARAMETER);
            if (workbookName != null) {
                Monitoring.setAttribute(WORKBOOK_NAME, workbookName);
            }
        }

        if (pathVariables.containsKey(VIEW_NAME)) {
            Monitoring.setAttribute(VIEW_NAME, pathVariables.get(VIEW_NAME));
        } else {
            String viewName = request.getParameter(VIEW_NAME_PARAMETER);
            if (viewName != null) {
                Monitoring.setAttribute(VIEW_NAME, viewName);
            }
        }

        // The flag is only ever set to true, so an unscoped session leaves the attribute absent
        // rather than false.
        if (user.getSession() != null && user.getSession().isScopedSession()) {
            Monitoring.setAttribute("ScopedSession", true);
        }

        return true;
    }

    private void addRequestId(HttpServletRequest request) {
        // Prefer the request id from the logging context, fall back to the request header
        String requestId = MDC.get("requestId");
        // isNullOrEmpty treats an empty MDC value like a missing one, so "" falls through to the
        // header; an empty header then records nothing.
        if (Strings.isNullOrEmpty(requestId))  {
            requestId = request.getHeader("X-Request-Id");
        }

        if (!Strings.isNullOrEmpty(requestId)) {
            Monitoring.setAttribute("requestId", requestId);
        }
    }
}
