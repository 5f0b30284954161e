package com.elverel.api.shared;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.frameworks.monitoringshim.Monitoring;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * This class is used to add a transaction name to NewRelic Server Interceptor.
 */
@Component
public class NewrelicTransactionNameInterceptor extends HandlerInterceptorAdapter {
    /**
     * Prefix of every transaction name, for example "SpringController:/api/views". Tests read it.
     */
    @VisibleForTesting
    static final String TRANSACTION_CATEGORY_NAME = "SpringController";

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (!(handler instanceof HandlerMethod)) {
           // Unsupported call
           return true;
        }

        // Prefer the URL mapping of the handler, which names the resource and the requested action.
        // Fall back to the request URI when no mapping is available.
        String transactionName = getUrlMapping(((HandlerMethod)handler).getMethod());
        // Fallback order is mapping, then request URI, then the Java method name, so the name is
        // never empty.
        if (StringUtils.isEmpty(transactionName)) {
            transactionName = request.getRequestURI();
        }

        // Unable to find request URL, either gotten from the mapping or from the request URL.  Use the
        // method name.
        if (StringUtils.isEmpty(transactionName)) {
            transactionName = ((HandlerMethod)handler).getMethod().getName();
        }

        // Example: a class mapping "/sites" and a method mapping "/{id}/views" give
        // "SpringController:/sites/{id}/views".
        Monitoring.updateName(TRANSACTION_CATEGORY_NAME + ":" + transactionName);
        return true;
    }

    /**
     * Gets the URL mapping for the given handler method, built from the class and method mappings.
     */
    private String getUrlMapping(Method requestMethod) {
        // Build mapping with class name part and method name part.
        String mapping = "";
        // A null method yields "", which sends the caller to the request URI.
        if (requestMethod == null) {
            return mapping;
        }
        Class<?> requestClass = requestMethod.getDeclaringClass();
        if (requestClass != null) {
            if (requestClass.isAnnotationPresent(RequestMapping.class)) {
                // The class part comes first and the method part is appended with no separator, so
                // each mapping must carry its own leading slash.
                mapping += getFirstValueFromRequestMapping(requestClass.getAnnotation(RequestMapping.class));
            }
        }
        if (requestMethod.isAnnotationPresent(RequestMapping.class)) {
            mapping += getFirstValueFromRequestMapping(requestMethod.getAnnotation(RequestMapping.class));
        }
        return mapping;
    }

    /**
     * Get mapping value from request mapping.  Returns "" if we can't retrieve that from the request mapping.
     */
    private String getFirstValueFromRequestMapping(RequestMapping requestMapping) {
        // A missing or empty value contributes nothing. Only the first path of a multi-path
        // mapping is used, so {"/a", "/b"} gives "/a".
        if (requestMapping == null || requestMapping.value() == null || requestMapping.value().length < 1) {
            return "";
        }
        return requestMapping.value()[0];
    }
}
