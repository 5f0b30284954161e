/*
 * Fills controller parameters marked @RestApiPowerPointParams. resolveArgument reads only the
 * maxAge request parameter, parses it with RestApiUtils.parseIntegerParameter and returns a new
 * RestApiPowerPointProperties holding it.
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
public class RestApiPowerPointParamsResolver implements HandlerMethodArgumentResolver{
    
    private static final String MAX_AGE = "maxAge";

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RestApiPowerPointParams.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
            NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {

        String maxAgeParam = webRequest.getParameter(MAX_AGE);
        Integer maxAge = RestApiUtils.parseIntegerParameter(maxAgeParam);

        
        // The request URL stays at the empty string set by the constructor; it is not taken from
        // the request here.
        return new RestApiPowerPointProperties(maxAge);
    }


}
