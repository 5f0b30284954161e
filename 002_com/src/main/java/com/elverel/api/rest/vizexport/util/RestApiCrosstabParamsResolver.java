/*
 * Fills controller parameters marked @RestApiCrosstabParams. Spring calls supportsParameter to
 * pick this resolver, then resolveArgument reads the maxAge request parameter, parses it with
 * RestApiUtils.parseIntegerParameter and wraps the result in a new RestApiCrosstabProperties.
 */
package com.elverel.api.rest.vizexport.util;

import com.elverel.api.rest.util.RestApiUtils;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

@Component
public class RestApiCrosstabParamsResolver implements HandlerMethodArgumentResolver{  
    private static final String MAX_AGE = "maxAge";

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RestApiCrosstabParams.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {

        String maxAgeParam = webRequest.getParameter(MAX_AGE);
        // The parsed value is passed on as it is; no range check or default is applied here.
        Integer maxAge = RestApiUtils.parseIntegerParameter(maxAgeParam);

        return new RestApiCrosstabProperties(maxAge);
    }
}
