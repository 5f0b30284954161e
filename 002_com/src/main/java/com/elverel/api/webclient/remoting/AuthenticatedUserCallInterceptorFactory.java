/*
 * Inspects each web client method by reflection and builds an AuthenticatedUserCallInterceptor
 * only for methods with a parameter of type IAuthenticatedUser. It gathers the per-method
 * settings: the guest and restricted-trusted annotations, the required OAuth scopes from the
 * method and its declaring class, and the endpoint name from @Instrumented. These settings are
 * passed, with the shared trusted-auth flag, request context and scope checker, into the
 * interceptor. Methods without a user parameter get an empty Optional, and putting either allow
 * annotation on such a method fails with an AssertionError.
 */
package com.elverel.api.webclient.remoting;

import com.elverel.core.user.auth.OAuthScopeAccessChecker;
import com.elverel.core.user.auth.RequiredOAuthScopes;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedRequestContext;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.OAuthScopes;
import com.elverel.instrumentation.Instrumented;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;

import org.apache.commons.lang.ArrayUtils;

/**
 * Creates {@link AuthenticatedUserCallInterceptor} when web client API method has in parameters instance of IAuthenticatedUser. Also it check whether @AllowGuest and @AllowRestrictedTrustedUser annotations
 * are used correctly - when they are used on methods that doesn't have user in parameters.
 */
public class AuthenticatedUserCallInterceptorFactory implements ICallInterceptorFactory
{
    private final boolean m_unrestrictedTrustedAuth;
    private final ISiteService m_siteService;
    private final IAuthenticatedRequestContext m_authenticatedRequestContext;
    private final OAuthScopeAccessChecker m_oAuthScopeAccessChecker;

    public AuthenticatedUserCallInterceptorFactory(
            boolean unrestrictedTrustedAuth,
            ISiteService siteService,
            IAuthenticatedRequestContext authenticatedRequestContext,
            OAuthScopeAccessChecker oAuthScopeAccessChecker)
    {
        m_unrestrictedTrustedAuth = unrestrictedTrustedAuth;
        m_siteService = siteService;
        m_authenticatedRequestContext = authenticatedRequestContext;
        m_oAuthScopeAccessChecker = oAuthScopeAccessChecker;
    }

    @Override
    public Optional<ICallInterceptor> createInterceptor(Method method)
    {
        // isAssignableFrom also counts parameters whose type is a subtype of IAuthenticatedUser.
        boolean hasAuthenticatedUser = Arrays.stream(method.getParameterTypes()).anyMatch(
                t -> IAuthenticatedUser.class.isAssignableFrom(t));

        boolean allowGuest = method.getAnnotation(AllowGuest.class) != null;
        boolean allowRestrictedTrustedUser = method.getAnnotation(AllowRestrictedTrustedUser.class) != null;

        RequiredOAuthScopes scopesAnnotation = method.getAnnotation(RequiredOAuthScopes.class);
        OAuthScopes[] requiredScopes = scopesAnnotation == null? null : scopesAnnotation.value();
        RequiredOAuthScopes classScopesAnnotation = method.getDeclaringClass().getAnnotation(RequiredOAuthScopes.class);
        if (classScopesAnnotation != null)
        {
            // addAll copies the class scopes after the method scopes. For example, method {A} and
            // class {B} give {A, B}, and with no method annotation the null first array gives just
            // {B}.
            requiredScopes = (OAuthScopes[]) ArrayUtils.addAll(requiredScopes, classScopesAnnotation.value());
        }
        Instrumented instrumentedAnnotation = method.getAnnotation(Instrumented.class);
        // Null when the method has no @Instrumented annotation.
        String endpointName = instrumentedAnnotation == null? null : instrumentedAnnotation.value();

        // This check runs before the empty return, so a misplaced @AllowGuest or
        // @AllowRestrictedTrustedUser is reported when the interceptor is created instead of being
        // silently ignored.
        if (!hasAuthenticatedUser && (allowGuest || allowRestrictedTrustedUser))
        {
            throw new AssertionError("@AllowGuest and  @AllowRestrictedTrustedUser can be used only on methods that have at least one parameter of type IAuthenticatedUser");
        }

        if (!hasAuthenticatedUser)
            return Optional.empty();

        return Optional.of(new AuthenticatedUserCallInterceptor(
                m_unrestrictedTrustedAuth,
                allowGuest,
                allowRestrictedTrustedUser,
                requiredScopes,
                endpointName,
                m_authenticatedRequestContext,
                m_oAuthScopeAccessChecker));
    }
}
