package com.elverel.core.spring;

import com.vallalor.core.config.IAppConfig;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * An interceptor for turning methods off if feature flags disable them.
 *
 */
@Component
public class FeatureControlInterceptor implements HandlerInterceptor {
    private final Logger m_logger =  LoggerFactory.getLogger(FeatureControlInterceptor.class);
    private final IAppConfig m_app;

    @Autowired
    public FeatureControlInterceptor(IAppConfig app) {
        m_app = app;
    }

    /**
     * Called 'prior' to a method executing. If a @FeatureControl annotation exists, we check to see if the app config has active 'features.$FLAGNAME' assertions.
     * By default all feature flags are 'off', and to turn them on- they must be 'true'.
     * If every flag is set- always 'continue'.  If a flag is not set, we stop and respond with 405- METHOD DISABLED
     * @param request - servlet request
     * @param response - servlet response
     * @param handler - Spring HandlerMethod with the target method details
     * @return continue processing the request? false if a required flag is off.
     */
    @Override
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler) {
        // Only controller methods can carry @FeatureControl, so any other kind of handler is never
        // gated by this interceptor.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        final HandlerMethod handlerMethod = (HandlerMethod) handler;
        final FeatureControl annotation =  handlerMethod.getMethod().getAnnotation(FeatureControl.class);
        if (annotation == null) {
            return true; // no feature control annotation
        }
        // An annotation always yields an array, even if it is empty. An empty array skips the loop
        // below, and the request is allowed.
        if (annotation.requiredFeatureFlags() == null) {
            return true;
        }

        // All listed flags must be on. The first flag that is off ends the check. The flag "x",
        // for example, is read from the property "features.x".
        for (final String featureFlag : annotation.requiredFeatureFlags()) {
            Optional<Boolean> flagIsOn = m_app.getProperty("features." + featureFlag, Boolean.class);
            // If the property is missing or has no value, the flag counts as off. A flag must be
            // set to true explicitly.
            if (!flagIsOn.orElse(false)) {
                // Only the status is set, with no body. Returning false stops the handler from
                // being invoked.
                response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                return false;
            }
        }

        return true;
    }
}
