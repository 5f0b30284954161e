/*
 * Runs the base authentication check and, when it passes and the request carries an authenticated
 * user, copies that user's site and name into ServerMetrics and puts the user and its session into
 * State. Later code, such as the session lookup in HttpRequestInterceptor, reads the user and
 * session from State.
 */
package com.elverel.controller.vizql.interceptors;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.metrics.ServerMetrics;
import com.elverel.core.session.SessionCookieResolver;
import com.elverel.core.user.AuthenticatedUserInterceptor;
import com.elverel.core.user.auth.OAuthScopeAccessChecker;
import com.elverel.domain.user.IAuthenticatedRequestContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.vizql.util.State;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interceptor that extends base AuthenticatedUserInterceptor and copies the authenticated user into State and ServerMetrics
 */
public class RequestStateInterceptorForAuthenticatedUser extends AuthenticatedUserInterceptor {

    public RequestStateInterceptorForAuthenticatedUser(SessionCookieResolver userResolverService, IAppConfig appConfig,
                                                       OAuthScopeAccessChecker oauthScopeAccessChecker, IAuthenticatedRequestContext authRequestContext) {
        super(userResolverService, appConfig, oauthScopeAccessChecker, authRequestContext);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, final Object handler) {
        // A rejected request stops the chain here, before State or ServerMetrics are touched.
        if (!super.preHandle(request, response, handler)) {
            return false;
        }
        // The user is looked up under the interface's class name; when it is missing the request
        // still proceeds, with nothing copied.
        final IAuthenticatedUser authUser = (IAuthenticatedUser) request.getAttribute(IAuthenticatedUser.class.getName());
        if (authUser != null) {
            ServerMetrics.setSiteName(authUser.getSiteName());
            ServerMetrics.setUserName(authUser.getName());
            State.setAuthUser(authUser);
            State.setWgSession(authUser.getSession());
        }
        return true;
    }
}
