package com.elverel.vqlweb;

import com.vallalor.featureflag.IFeatureFlagService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.ScopedSessionAttributes;
import com.elverel.domain.user.connectedapps.IConnectedAppsService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * This interceptor will add a Content-Security-Policy header to the
 * response if the session belongs to a Connected App. The domain
 * safelist for that Connected App (if any) will be constructed as a
 * response header to be consumed by browsers.
 */
@Component
public class ContentSecurityPolicyInterceptor implements HandlerInterceptor
{
    private static final Logger S_LOGGER = LoggerFactory.getLogger(ContentSecurityPolicyInterceptor.class);

    public static final String POLICY_DIRECTIVE = "frame-ancestors ";

    private final IAuthorizationService m_authorizationService;
    private final IConnectedAppsService m_connectedAppsService;
    private final IFeatureFlagService m_featureFlagService;

    @Autowired
    public ContentSecurityPolicyInterceptor(IAuthorizationService authorizationService,
            IFeatureFlagService featureFlagService,
            IConnectedAppsService connectedAppsService) {
        m_authorizationService = authorizationService;
        m_featureFlagService = featureFlagService;
        m_connectedAppsService = connectedAppsService;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }

        // Get the authenticated user from the request
        IAuthenticatedUser authUser = (IAuthenticatedUser) request.getAttribute(IAuthenticatedUser.class.getName());
        if (authUser == null) {
            return true;
        }

        // Exit early if the connected apps feature is not enabled
        if (!m_featureFlagService.isEnabledForSite(
                "OAuthExternalAuthorizationServer",
                authUser.getSiteLuid())) {
            return true;
        }

        // Extract the client_id from the request session
        String scopesData = authUser.getSession().getWgData().scopes_data;
        if (StringUtils.isBlank(scopesData)) {
            return true;
        }

        try {
            ScopedSessionAttributes scopes = ScopedSessionAttributes.deserialize(scopesData);
            if (!StringUtils.isBlank(scopes.getClientId())) {
                // Get the effective domain safelist for this request's Connected App
                IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(
                        authUser);
                String domainSafelist = m_connectedAppsService.getEffectiveDomainSafelist(
                        serviceProcessUser,
                        scopes.getClientId());

                if (domainSafelist != null) {
                    // Add the Content Security Policy header to the response
                    response.addHeader(
                            "Content-Security-Policy",
                            POLICY_DIRECTIVE + domainSafelist);

                    S_LOGGER.info(
                            "CSP Header set to: {}",
                            response.getHeaders("Content-Security-Policy"));
                }
            }
        } catch (IOException e) {
            S_LOGGER.error("Unhandled exception: ", e);
        }

        return true;
    }
}
