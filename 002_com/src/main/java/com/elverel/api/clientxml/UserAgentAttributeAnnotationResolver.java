package com.elverel.api.clientxml;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.util.HtmlUtils;

/**
 * Spring resolver that corresponds to @UserAgentParam annotation
 *
 * Supplies the HTML-escaped value of the User-Agent request header,
 * or null if the request has none.
 */
public class UserAgentAttributeAnnotationResolver implements HandlerMethodArgumentResolver {

    private static final String USER_AGENT_HEADER_FIELD_NAME = "User-Agent";

    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(UserAgentParam.class);
    }

    public Object resolveArgument (
        MethodParameter parameter,
        ModelAndViewContainer mavContainer,
        NativeWebRequest webRequest,
        WebDataBinderFactory binderFactory) throws Exception
    {
        Class<?> parameterClazz = parameter.getParameterType();
        // isAssignableFrom accepts String and its supertypes such as Object or CharSequence. Any
        // other parameter type fails only when the handler is invoked, not at startup.
        if (!parameterClazz.isAssignableFrom(String.class)) {
            throw new IllegalArgumentException("Annotation @UserAgentParam must only be used to annotate String parameter");
        }

        // The cast assumes a servlet request; any other native request type throws
        // ClassCastException here.
        HttpServletRequest httpRequest = (HttpServletRequest)webRequest.getNativeRequest();
        return extractUserAgent(httpRequest);
    }

    String extractUserAgent(HttpServletRequest httpRequest) {
        // Header names are case-insensitive in servlet lookups, so "user-agent" sent by a client
        // also matches.
        String parameterValue = httpRequest.getHeader(USER_AGENT_HEADER_FIELD_NAME);
        // A missing header stays null. Any present value, even an empty one, is escaped: "<a>"
        // becomes "&lt;a&gt;".
        return (parameterValue == null) ? null : HtmlUtils.htmlEscape(parameterValue);
    }
}
