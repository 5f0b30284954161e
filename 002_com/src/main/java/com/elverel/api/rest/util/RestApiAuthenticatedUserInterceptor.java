/*
 * Before a controller method runs, this Spring MVC interceptor authenticates the caller, enforces
 * role, OAuth scope and site-access rules, and then makes the user available to the rest of the
 * request. preHandle reads its options from WithRestApiAuthenticatedUser, falling back to defaults
 * through InterceptorOptions when the annotation is absent. It merges the required scopes from the
 * annotation, the method and the class, and resolves the user through resolveUser's ordered chain
 * of credential sources. Only after that does it check roles, scopes and the target site. On
 * success it writes user and site names into the SLF4J MDC and stores the user both as a request
 * attribute and in the request context. Denials surface as exceptions, and every path that doesn't
 * throw returns true.
 */
package com.elverel.api.rest.util;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.UnauthorizedRestException;
import com.elverel.api.util.ClientAppUtils;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.user.auth.OAuthScopeAccessChecker;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedRequestContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.auth.ISession;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.SiteSuspendedException;
import com.elverel.instrumentation.Instrumented;

import java.util.Arrays;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * Interceptor for handler methods annotated with @WithRestApiAuthenticatedUser or taking an authenticated user.
 *
 * Interceptor validates that the caller is logged in and has the required permission to call the method, for example: has
 * site administrator permission. The interceptor also stores the current user information on the request.
 *
 */
@Component
public class RestApiAuthenticatedUserInterceptor extends HandlerInterceptorAdapter
{
    /**
     * Name of the URL path variable whose value selects the target site for the site-scoped access
     * check.
     */
    private static final String SITE_LUID_PARAM_NAME = "siteLuid";

    private final RestApiHelper m_restApiHelper;
    private final SessionCookieResolver m_sessionCookieResolver;
    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final IUserService m_userService;
    private final IAuthorizationService m_authorizationService;
    private final IAuthenticatedRequestContext m_authenticatedRequestContext;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final OAuthScopeAccessChecker m_oauthScopeAccessChecker;

    private final Logger m_logger;

    @Autowired
    public RestApiAuthenticatedUserInterceptor(RestApiHelper restApiHelper, SessionCookieResolver sessionCookieResolver,
            IAppConfig app, ISiteService siteService, IAuthorizationService authorizationService, IUserService userService,
            IAuthenticatedRequestContext authenticatedRequestContext, ISingleSiteQueryHandler singleSiteQueryHandler,
            OAuthScopeAccessChecker oauthScopeAccessChecker)
    {
        m_logger = LoggerFactory.getLogger(this.getClass());

        m_restApiHelper = restApiHelper;
        m_sessionCookieResolver = sessionCookieResolver;
        m_app = app;
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_authenticatedRequestContext = authenticatedRequestContext;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_oauthScopeAccessChecker = oauthScopeAccessChecker;
    }

    /**
     * The steps run in a fixed order: user resolution, then role checks, then scopes, then the
     * site. An anonymous-allowed request that fails authentication returns from the catch block,
     * so it skips the scope, site, impersonation and MDC steps entirely.
     */
    @Override
    public boolean preHandle(HttpServletRequest httpRequest, HttpServletResponse response, Object handler)
    {
        // Validate the user before each request
        if (!(handler instanceof HandlerMethod))
            return true;

        HandlerMethod handlerMethod = (HandlerMethod) handler;

        WithRestApiAuthenticatedUser annotation = handlerMethod.getMethodAnnotation(WithRestApiAuthenticatedUser.class);

        // A method without the annotation but with an IAuthenticatedUser-compatible parameter is
        // still processed, using the defaults from InterceptorOptions.invoke.
        if (annotation == null && !hasAuthenticatedUserParam(handlerMethod)) {
            // If a method has no annotation and doesn't want an authenticated user, we can return.
            return true;
        }

        // invoke must be called before any getter. Otherwise the fields stay false or null, and
        // getRoleRequired().equals below would throw a NullPointerException.
        InterceptorOptions interceptorOptions = new InterceptorOptions(annotation).invoke();
        Map<String, String> pathVariables = ClientAppUtils.getPathVariables(httpRequest);

        // get required OAuth Scopes from annotations and method / class, if they exist
        OAuthScopes[] requiredScopes = annotation == null ? null : annotation.oauthScopes();
        RequiredOAuthScopes methodRequiredScopesAnnotation =
                handlerMethod.getMethodAnnotation(RequiredOAuthScopes.class);
        if (methodRequiredScopesAnnotation != null) {
            requiredScopes = (OAuthScopes[]) ArrayUtils.addAll(requiredScopes, methodRequiredScopesAnnotation.value());
        }

        // The bean type is null-checked before its class-level annotation is read.
        RequiredOAuthScopes classRequiredScopesAnnotation = handlerMethod.getBeanType() == null
                ? null : handlerMethod.getBeanType().getAnnotation(RequiredOAuthScopes.class);
        if (classRequiredScopesAnnotation != null) {
            requiredScopes = (OAuthScopes[]) ArrayUtils.addAll(requiredScopes, classRequiredScopesAnnotation.value());
        }

        Instrumented instrumentedAnnotation = handlerMethod.getMethodAnnotation(Instrumented.class);
        // The Instrumented value, if present, is passed to the scope checker as the endpoint name;
        // otherwise null is passed.
        String endpointName = instrumentedAnnotation == null ? null : instrumentedAnnotation.value();

        IAuthenticatedUser authenticatedUser;
        ISite site;

        try {
            authenticatedUser = resolveUser(httpRequest, interceptorOptions.getAllowApiTokens());
            // This is the caller's own site, derived from the user. It can differ from the target
            // site named in the URL, which is checked further down.
            site = m_siteService.getSite(authenticatedUser);

            // if the caller is asking to have a system admin or site admin, then verify that is the case
            if (interceptorOptions.getRoleRequired()
                    .equals("ServerAdministrator") && !authenticatedUser.isSystemAdmin()) {
                throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a system "
                        + "administrator can call this method");
            }

            if (interceptorOptions.getRoleRequired()
                    .equals("SiteAdministrator")
                    && !authenticatedUser.isSiteAdmin() && !authenticatedUser.isSystemAdmin()) {
                throw new ForbiddenRestException("The user must be system or site admin to get a site", RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                        "errors.forbidden.detail.admin_required");
            }
        } catch (InvalidSessionException e) {
            // if we couldn't authenticate the user and the method doesn't require authentication,
            // then continue with a null authenticatedUser object.
            if (interceptorOptions.isRequired() || interceptorOptions.getRoleRequired()
                    .equals("ServerAdministrator")) {
                // A ServerAdministrator role forces the rethrow even when required is false, so
                // such endpoints never run anonymously.
                throw e;
            } else {
                // The anonymous path stores an explicit null user. When the failure came from
                // resolveUser, the MDC still holds the "-" placeholders set there.
                httpRequest.setAttribute(IAuthenticatedUser.class.getName(), null);
                return true;
            }
        } catch (SiteSuspendedException e) {
            // A suspended-site condition raised anywhere in the try block is reported to the
            // client as unauthorized rather than as a server error.
            throw new UnauthorizedRestException(RestApiErrorResponseCode.MUST_BE_ADMIN_USER,
                    "errors.site_suspended.summary", "errors.forbidden.detail.admin_only_suspended_site_operation", e);
        }

        // reject callers whose OAuth access doesn't cover the required scopes for this endpoint
        if (!m_oauthScopeAccessChecker.userHasScopedAccess(authenticatedUser, requiredScopes, endpointName))
            throw new InvalidSessionException("No valid session found.");

        // siteLuid is null when the URL has no such path variable; it is still handed to getSite
        // if the endpoint is site scoped.
        String siteLuid = pathVariables.get(SITE_LUID_PARAM_NAME);
        String siteKey = null;
        if (interceptorOptions.isUseSiteKey()) {
            // The optional site key is read from the "key" query parameter, and only when the
            // annotation asks for it.
            siteKey = httpRequest.getParameter("key");
        }

        // Verify user has access to the site (if site luid is included in url path).
        if (interceptorOptions.isSiteScoped()) {
            // Nothing here reads a result from the verification, so a denial has to surface as an
            // exception.
            ISite targetSite = m_restApiHelper.getSite(siteLuid, siteKey);
            m_restApiHelper.verifyAuthenticatedUserCanOperateOnSite(authenticatedUser, targetSite);
        }

        ISession session = authenticatedUser.getSession();
        String userNameForLogging;

        // If the user corresponding to the session we found is being impersonated we need to log something different
        if (session != null && session.isImpersonated()) {
            // The initiating user is looked up as the site's service process user, inside a
            // single-site query on the caller's own site. A user-visibility exception from that
            // lookup is routed through CheckedExceptionHandler.
            IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
            IUser initiatingUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(site.getId(),
                    () -> m_userService.getUserForId(serviceProcessUser, session.getInitiatingUserId())));

            String impersonatedUserName = authenticatedUser.getName();
            // The impersonated identity comes from session.getUserId, and the initiating one from
            // session.getInitiatingUserId.
            Integer impersonatedUserId = session.getUserId();
            String initiatingUserName = initiatingUser.getSystemUser().getName();
            Integer initiatingUserId = initiatingUser.getId();

            m_logger.info("Impersonating user '{}' with id {} impersonated (acts on behalf of) user '{}' with id {} on site '{}'",
                    initiatingUserName, initiatingUserId, impersonatedUserName, impersonatedUserId,
                    site.getUrlNamespace());

            // For example, initiator "admin1" acting as "user2" gives " *** User 'admin1' is
            // impersonating user 'user2' *** ".
            userNameForLogging = " *** User '" + initiatingUserName + "' is impersonating user '" + impersonatedUserName + "' *** ";
        } else {
            userNameForLogging = authenticatedUser.getName();
        }

        // Later log lines on this thread are tagged with the user and the caller's own site name,
        // not the URL target site.
        MDC.put("userName", userNameForLogging);
        MDC.put("siteName", site.getName());

        // The user is published in two places: a request attribute keyed by the IAuthenticatedUser
        // class name, and the injected request context.
        httpRequest.setAttribute(IAuthenticatedUser.class.getName(), authenticatedUser);
        m_authenticatedRequestContext.setAuthenticatedUser(authenticatedUser);

        return true;
    }

    /**
     * Credential sources are tried in order, and the first non-null user wins. The order is a
     * session token header, then an API token header (only when allowApiTokens is non-empty), then
     * a bearer access token, then the request after XSRF validation.
     */
    private IAuthenticatedUser resolveUser(HttpServletRequest httpRequest, String allowApiTokens)
    {
        IAuthenticatedUser authenticatedUser = m_sessionCookieResolver.getAuthenticatedUserFromSessionTokenInXTableauAuthHeader(httpRequest,
                true);

        // allowApiTokens comes from an annotation member or the default "", so it is never null
        // and length() is safe.
        if (authenticatedUser == null && allowApiTokens.length() > 0) {
            authenticatedUser = m_sessionCookieResolver.getAuthenticatedUserFromApiTokenInXTableauAuthHeader(httpRequest, allowApiTokens);
        }

        if (authenticatedUser == null) {
            authenticatedUser = m_sessionCookieResolver.getAuthenticatedUserFromBearerAccessToken(httpRequest, false);
        }

        if (authenticatedUser == null) {
            authenticatedUser = m_sessionCookieResolver.getAuthenticatedUserFromRequestAfterXSRFValidation(
                    httpRequest, false, true);
        }

        // MDC placeholders are set before throwing, so error logging for the rejected request
        // carries "-" instead of stale values.
        if (authenticatedUser == null || isRestrictedTrustedTicket(authenticatedUser)) {
            MDC.put("userName", "-");
            MDC.put("siteName", "-");
            throw new InvalidSessionException("No valid session found.");
        }

        return authenticatedUser;
    }

    /**
     * Trusted-ticket sessions count as restricted unless the app config flag
     * "wgserver.unrestricted_ticket" is true.
     */
    private boolean isRestrictedTrustedTicket(IAuthenticatedUser authUser)
    {
        return authUser.isTrustedSession() && !m_app.getBool("wgserver.unrestricted_ticket");
    }

    /**
     * A parameter matches when its declared type can hold an IAuthenticatedUser: the interface
     * itself or any supertype, including Object.
     */
    @SuppressWarnings("squid:S00100")
    private static boolean hasAuthenticatedUserParam(HandlerMethod handlerMethod)
    {
        return Arrays.stream(handlerMethod.getMethodParameters())
                .anyMatch(p -> p.getParameterType().isAssignableFrom(IAuthenticatedUser.class));
    }

    /**
     * InterceptorOptions holds the annotation's settings, or their defaults when there is no
     * annotation. Its fields are unset until invoke is called.
     */
    private class InterceptorOptions
    {
        private WithRestApiAuthenticatedUser m_annotation;

        private boolean m_required;
        private boolean m_siteScoped;
        private boolean m_useSiteKey;
        private String m_allowApiTokens;
        private String m_roleRequired;

        public InterceptorOptions(WithRestApiAuthenticatedUser annotation)
        {
            m_annotation = annotation;
        }

        public boolean isRequired()
        {
            return m_required;
        }

        public boolean isSiteScoped()
        {
            return m_siteScoped;
        }

        public boolean isUseSiteKey()
        {
            return m_useSiteKey;
        }

        public String getAllowApiTokens()
        {
            return m_allowApiTokens;
        }

        public String getRoleRequired()
        {
            return m_roleRequired;
        }

        /**
         * With no annotation, the settings are required = true, siteScoped = true, useSiteKey =
         * false, allowApiTokens = "" and roleRequired = "None". invoke returns this so it can be
         * chained onto the constructor.
         */
        public InterceptorOptions invoke()
        {
            m_required = m_annotation == null ? true : m_annotation.required();
            m_siteScoped = m_annotation == null ? true : m_annotation.siteScoped();
            m_useSiteKey = m_annotation == null ? false : m_annotation.useSiteKey();
            m_allowApiTokens = m_annotation == null ? "" : m_annotation.allowApiTokens();
            m_roleRequired = m_annotation == null ? "None" : m_annotation.roleRequired();
            return this;
        }
    }
}
