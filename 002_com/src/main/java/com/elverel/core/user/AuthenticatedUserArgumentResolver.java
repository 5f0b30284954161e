package com.elverel.core.user;

import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Passes the user that {@link AuthenticatedUserInterceptor} authenticated for the request to the
 * handler parameters that take an {@link IAuthenticatedUser}; null when the request has none.
 */
@Component
public class AuthenticatedUserArgumentResolver implements HandlerMethodArgumentResolver
{
    @Override
    public boolean supportsParameter(MethodParameter parameter)
    {
        return parameter.getParameterType().isAssignableFrom(IAuthenticatedUser.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
            NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
    {
        return webRequest.getAttribute(IAuthenticatedUser.class.getName(), RequestAttributes.SCOPE_REQUEST);
    }
}
