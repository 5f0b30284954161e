/*
 * Resolves and checks the caller's identity before a Spring handler method runs, for methods
 * marked with WithAuthenticatedUser or taking an IAuthenticatedUser-compatible parameter. The user
 * comes from the first of four sources that yields one: the request session, a bearer access
 * token, an access token cookie, then a guest user when allowed. Required OAuth scopes are merged
 * from the annotation and from RequiredOAuthScopes on the method and class, then checked by
 * OAuthScopeAccessChecker. Rejections throw InvalidSessionException, so preHandle never returns
 * false. A resolved user is published to the logging MDC, a request attribute and the shared
 * request context.
 */
package com.elverel.core.user;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.user.auth.OAuthScopeAccessChecker;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.user.IAuthenticatedRequestContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 *
 * An interceptor for holding a reference to a logged in user.
 */
@SuppressWarnings({ "unused" })
@Component
public class AuthenticatedUserInterceptor implements HandlerInterceptor {
    private final SessionCookieResolver m_userResolverService;
    private final IAppConfig m_appConfig;
    private final OAuthScopeAccessChecker m_oauthScopeAccessChecker;
    // Set only in the constructor; setSiteIsolationContext tolerates it being null.
    private IAuthenticatedRequestContext m_authenticatedRequestContext;

    @Autowired
    public AuthenticatedUserInterceptor(
                      final SessionCookieResolver userResolverService,
                      final IAppConfig appConfig,
                      final OAuthScopeAccessChecker oauthScopeAccessChecker,
                      final IAuthenticatedRequestContext authenticatedRequestContext
                      ) {
        m_userResolverService = userResolverService;
        m_appConfig = appConfig;
        m_oauthScopeAccessChecker = oauthScopeAccessChecker;
        m_authenticatedRequestContext = authenticatedRequestContext;
    }

    /**
     * Called prior to a method executing.  Checks for various auth annotations, requesting various info depending on
     * those annotations.
     * @param httpRequest - servlet request
     * @param response - servlet response (unused)
     * @param handler - Spring HandlerMethod with the target method details
     * @return continue processing the request? always true.
     */
    @Override
    public boolean preHandle(final HttpServletRequest httpRequest, final
    HttpServletResponse response, final Object handler) {

        if (!(handler instanceof HandlerMethod)) {
            return true;
        }

        final HandlerMethod handlerMethod = (HandlerMethod) handler;

        final WithAuthenticatedUser annotation =
                handlerMethod.getMethodAnnotation(WithAuthenticatedUser.class);

        // Without the annotation, a matching handler parameter alone still triggers resolution,
        // using the defaults below.
        if (annotation == null && !hasAuthenticatedUserParam(handlerMethod)) {
            return true;
        }

        // With no annotation, a user is required, guests and trusted sessions are refused, the
        // cache is allowed and no scopes come from the annotation.
        final boolean allowGuest = annotation == null ? false : annotation.allowGuest();
        final boolean userRequired = annotation == null ? true : annotation.required();
        final boolean allowRestrictedTrustedAuth = annotation == null ? false : annotation.allowRestrictedTrustedAuth();
        final boolean allowCachedSession = annotation == null ? true : annotation.allowCachedSession();
        // The annotation's own default is {NO_ACCESS}, not null.
        OAuthScopes[] requiredScopes = annotation == null ? null : annotation.oauthScopes();

        final RequiredOAuthScopes methodRequiredScopesAnnotation = handlerMethod.getMethodAnnotation(RequiredOAuthScopes.class);
        if (methodRequiredScopesAnnotation != null) {
            // Scopes are appended in the order annotation, method, class, and addAll copes with a
            // null first array. For example, the annotation default {NO_ACCESS} plus a method's
            // {METRICS_READ} gives {NO_ACCESS, METRICS_READ}, which the checker's single-element
            // closed test no longer matches.
            requiredScopes = (OAuthScopes[]) ArrayUtils.addAll(requiredScopes, methodRequiredScopesAnnotation.value());
        }

        final RequiredOAuthScopes classRequiredScopesAnnotation =
                handlerMethod.getBeanType().getAnnotation(RequiredOAuthScopes.class);
        if (classRequiredScopesAnnotation != null) {
            requiredScopes = (OAuthScopes[]) ArrayUtils.addAll(requiredScopes, classRequiredScopesAnnotation.value());
        }

        // The Instrumented value, or null, is passed on only to name the endpoint in the scope
        // checker's logs.
        final Instrumented instrumentedAnnotation = handlerMethod.getMethodAnnotation(Instrumented.class);
        final String endpointName = (instrumentedAnnotation == null) ? null : instrumentedAnnotation.value();

        IAuthenticatedUser authenticatedUser =
                m_userResolverService.getAuthenticatedUserFromRequest(httpRequest, true, true);

        // Each fallback runs only when every earlier source returned null.
        if (authenticatedUser == null) {
            authenticatedUser = m_userResolverService.getAuthenticatedUserFromBearerAccessToken(httpRequest, true);
        }

        if (authenticatedUser == null) {
            authenticatedUser = m_userResolverService.getAuthenticatedUserFromAccessTokenCookie(httpRequest);
        }


        // A guest is tried only after all three real credential sources fail.
        if (authenticatedUser == null && allowGuest) {
            authenticatedUser = m_userResolverService.getAuthenticatedGuestUser(httpRequest);
        }

        if (authenticatedUser == null) {
            if (userRequired) {
                throw new InvalidSessionException("No valid session found.");
            }

        // a cached session is not allowed here, so bypass the cache
        } else if (!allowCachedSession) {
            // This runs only when a user was found. The replacement may be null, in which case the
            // request is treated as anonymous unless a user is required.
            authenticatedUser = m_userResolverService.getAuthenticatedUserNoCache(authenticatedUser);
            if (authenticatedUser == null && userRequired) {
                throw new InvalidSessionException("No valid session found.");
            }
        }

        // Anonymous requests skip the scope and trusted-session checks; the MDC is set to "-" so
        // per-thread log fields from an earlier request are overwritten.
        if (authenticatedUser == null) {
            MDC.put("userName", "-");
            MDC.put("siteName", "-");
            return true;
        }

        // requiredScopes may be null here when neither annotation supplies any.
        if (!m_oauthScopeAccessChecker.userHasScopedAccess(authenticatedUser, requiredScopes, endpointName)) {
            throw new InvalidSessionException("No valid session found.");
        }

        // A trusted session is refused unless the config flag "wgserver.unrestricted_ticket" is on
        // or the endpoint sets allowRestrictedTrustedAuth; this runs after the scope check.
        if (!m_appConfig.getBool("wgserver.unrestricted_ticket") &&
                authenticatedUser.isTrustedSession() &&
                !allowRestrictedTrustedAuth) {
            throw new InvalidSessionException("No valid session found.");
        }
        MDC.put("userName", authenticatedUser.getQualifiedName());
        MDC.put("siteName", authenticatedUser.getSiteName());
        // Stored under the interface's fully qualified class name, which is the key to read it
        // back with.
        httpRequest.setAttribute(IAuthenticatedUser.class.getName(), authenticatedUser);

        setSiteIsolationContext(authenticatedUser);

        return true;
    }

    /**
     * Sets the authenticated user for site isolation purposes
     * @param authenticatedUser the authenticated user
     */
    private void setSiteIsolationContext(final IAuthenticatedUser authenticatedUser) {
        if (m_authenticatedRequestContext != null) {
            m_authenticatedRequestContext.setAuthenticatedUser(authenticatedUser);
        }
    }

    // isAssignableFrom matches any parameter whose declared type can hold an IAuthenticatedUser,
    // so a parameter declared as Object also counts.
    private static boolean hasAuthenticatedUserParam(final HandlerMethod handlerMethod) {
        return Arrays.stream(handlerMethod.getMethodParameters())
                .anyMatch(p -> p.getParameterType().isAssignableFrom(IAuthenticatedUser.class));
    }
}
