package com.elverel.vqlweb;

import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.user.WithAuthenticatedUser;
import com.elverel.core.util.CSRFUtils;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Interceptor that validates the CSRF double submission cookie for every incoming request.
 * This interceptor is in a report mode where it simply logs failures.
 * Endpoints can opt-out from validation by adding the @SkipCsrfValidation annotation.
 * Endpoints can opt-out from validation if a guest user is allowed.  This is because guests don't
 * have a CSRF cookie.
 */
@Component
public class CsrfValidationInterceptor implements HandlerInterceptor
{
    @Autowired 
    SessionCookieResolver m_userResolverService;

    private static Logger s_logger = LoggerFactory.getLogger(CsrfValidationInterceptor.class);

    private boolean shouldConductCsrfValidation(
        HttpServletRequest request, 
        SkipCsrfValidation skipCsrfValidationAnnotation, 
        WithAuthenticatedUser withAuthenticatedUserAnnotation)
    {
        // @SkipCsrfValidation means we skip validation
        if (skipCsrfValidationAnnotation != null) {
            return false;
        }

        // @WithAuthenticatedUser(required = false) means we skip validation
        // However e.g. @WithAuthenticatedUser(required = true, allowGuest = false)
        // means we do not skip it.
        if (withAuthenticatedUserAnnotation != null) {
            if (!withAuthenticatedUserAnnotation.required()) {
                return false;
            }

            // When guests are allowed, skip validation if no authenticated user
            // can be resolved from the request.
            if (withAuthenticatedUserAnnotation.allowGuest()) {
                IAuthenticatedUser authenticatedUser =
                    m_userResolverService.getAuthenticatedUserFromRequest(request, true, true);

                if (authenticatedUser == null) {
                    return false;
                }
            }
        }
        
        return true;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
    {
        if (!(handler instanceof HandlerMethod)) {
            // Only invoke this for methods handled by Spring
            return true;
        }

        HandlerMethod handlerMethod = (HandlerMethod)handler;
        SkipCsrfValidation skipCsrfValidationAnnotation = handlerMethod.getMethodAnnotation(SkipCsrfValidation.class);
        WithAuthenticatedUser withAuthenticatedUserAnnotation = handlerMethod.getMethodAnnotation(WithAuthenticatedUser.class);

        boolean shouldConductCsrfValidation = 
            shouldConductCsrfValidation(request, skipCsrfValidationAnnotation, withAuthenticatedUserAnnotation);

        // check whether csrf validation succeeds or not
        if (shouldConductCsrfValidation && !CSRFUtils.validateCookie(request)) {
            // Just log something.
            s_logger.warn("Request failed CSRF validation: requestURI= " + request.getRequestURI());
        }

        return true;
    }

}
