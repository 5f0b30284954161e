/*
 * Runs before a web client method that takes an IAuthenticatedUser and checks the call context's
 * user in a fixed order: guest access, restricted trusted sessions, then required OAuth scopes.
 * Any failure throws InvalidSessionException before the method runs. When a user is present and
 * passes all three checks, the user is published to the logging MDC, to the Spring request
 * attributes and to the optional authenticated request context, so later code in the same request
 * can read it. All settings are fixed per method when the factory builds the interceptor.
 */
package com.elverel.api.webclient.remoting;

import com.elverel.core.user.auth.OAuthScopeAccessChecker;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.user.IAuthenticatedRequestContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Provides validation for authenticated user session. Checks whether user session is registered, and whether trusted session is restricted to the method (if not, invalid session exception is thrown, this is
 * valid for 'trusted' authentication mode).
 */
class AuthenticatedUserCallInterceptor implements ICallInterceptor
{
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * When true, trusted sessions are never rejected by the restricted trust check.
     */
    private final boolean m_unrestrictedTrustedAuth;

    private final boolean m_allowGuest;
    private final boolean m_allowRestrictedTrustedUser;

    /**
     * Method scopes followed by class scopes. Null when neither the method nor its class is
     * annotated.
     */
    private final OAuthScopes[] m_requiredScopes;
    private final String m_endpointName;
    private final IAuthenticatedRequestContext m_authenticatedRequestContext;
    private final OAuthScopeAccessChecker m_oAuthScopeAccessChecker;

    AuthenticatedUserCallInterceptor(
            boolean unrestrictedTrustedAuth,
            boolean allowGuest,
            boolean allowRestrictedTrustedUser,
            OAuthScopes[] requiredScopes,
            String endpointName,
            IAuthenticatedRequestContext authenticatedRequestContext,
            OAuthScopeAccessChecker oAuthScopeAccessChecker)
    {
        m_unrestrictedTrustedAuth = unrestrictedTrustedAuth;
        m_allowGuest = allowGuest;
        m_allowRestrictedTrustedUser = allowRestrictedTrustedUser;
        m_requiredScopes = requiredScopes;
        m_endpointName = endpointName;
        m_authenticatedRequestContext = authenticatedRequestContext;
        m_oAuthScopeAccessChecker = oAuthScopeAccessChecker;
    }

    @Override
    public void beforeInvoke(HttpCallContext callContext, Object target, Method method)
    {
        IAuthenticatedUser authenticatedUser = callContext.getUser();
        // A null user passes the two checks that follow, so this guest check is the only gate for
        // calls without a logged-in user.
        validateGuest(authenticatedUser);
        validateRestrictedTrust(authenticatedUser);
        validateRequiredScopes(authenticatedUser);

        if (authenticatedUser != null)
        {
            // Each later log line on this thread carries the user and site names.
            MDC.put("userName", authenticatedUser.getName());
            MDC.put("siteName", authenticatedUser.getSiteName());

            // This is null when no Spring request is bound to the thread, and in that case the
            // attribute is simply not stored.
            RequestAttributes ra = RequestContextHolder.getRequestAttributes();
            if (ra != null)
            {
                // Store the authenticated user object into the request context
                // by adding it as a request scoped attribute.
                ra.setAttribute(IAuthenticatedUser.class.getName(), authenticatedUser, RequestAttributes.SCOPE_REQUEST);
            }

            // The request context is optional, and no context was passed in when it is null.
            if (null != m_authenticatedRequestContext)
            {
                m_authenticatedRequestContext.setAuthenticatedUser(authenticatedUser);
            }
        }
    }


    private void validateGuest(IAuthenticatedUser authenticatedUser)
    {
        if (authenticatedUser == null && !m_allowGuest)
        {
            m_logger.info("WebClient: called API method has parameter of IAuthenticatedUser type, but when called there was no "
                    + "logged in user. Responding with 'InvalidSessionException'.");

            throw new InvalidSessionException("Session not found.");
        }
    }

    private void validateRestrictedTrust(IAuthenticatedUser authenticatedUser)
    {
        // A trusted session is rejected only when all four conditions hold: a user is present,
        // trusted auth is restricted, the session is trusted, and the method lacks
        // @AllowRestrictedTrustedUser.
        if (authenticatedUser != null && !m_unrestrictedTrustedAuth && authenticatedUser.isTrustedSession() && !m_allowRestrictedTrustedUser)
        {
            m_logger.info("WebClient: called API method has parameter of IAuthenticatedUser type, that disallows"
                    + "restricted trusted sessions. Responding with 'InvalidSessionException'.");

            throw new InvalidSessionException("Session not found.");
        }
    }

    private void validateRequiredScopes(IAuthenticatedUser authenticatedUser)
    {
        if (authenticatedUser != null)
        {
            // The possibly null scope array and endpoint name are handed to the checker. A refusal
            // is reported with the same session-not-found exception as the other checks.
            if (!m_oAuthScopeAccessChecker.userHasScopedAccess(authenticatedUser, m_requiredScopes, m_endpointName))
            {
                throw new InvalidSessionException("Session not found");
            }
        }
    }


}
