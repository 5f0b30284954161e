package com.elverel.api.clientxml;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.util.HtmlUtils;

/**
 * Spring resolver that corresponds to @RequestIdParam annotation
 *
 * Supplies the HTML-escaped value of the 'x-request-id' request parameter,
 * or null if the request has none.
 */
public class RequestIdAttributeAnnotationResolver implements HandlerMethodArgumentResolver {

    private static final String REQUESTID_PARAM_NAME = "x-request-id";

    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RequestIdParam.class);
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
            throw new IllegalArgumentException("Annotation @RequestIdParam must only be used to annotate String parameter");
        }

        // The cast assumes a servlet request; any other native request type throws
        // ClassCastException here.
        HttpServletRequest httpRequest = (HttpServletRequest)webRequest.getNativeRequest();
        return extractRequestId(httpRequest);
    }

    String extractRequestId(HttpServletRequest httpRequest) {
        // Read with getParameter, so it comes from the query string or form body, not from a
        // header.
        String parameterValue = httpRequest.getParameter(REQUESTID_PARAM_NAME);
        // A missing parameter stays null. Any present value, even an empty one, is escaped: "<a>"
        // becomes "&lt;a&gt;".
        return (parameterValue == null) ? null : HtmlUtils.htmlEscape(parameterValue);
    }
}
