/*
 * Checks that the interceptor throws InvalidSessionException for a handler method marked as
 * needing a user and refusing a cached session, when the request lookup finds a user but the
 * uncached recheck finds none. The resolver is an anonymous subclass that overrides both lookups,
 * and the handler is this class's own endpoint method wrapped in a HandlerMethod.
 */
package com.elverel.core.user;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.core.session.SessionCookieResolver;
import com.elverel.domain.exceptions.InvalidSessionException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.springframework.web.method.HandlerMethod;

/**
 * An endpoint that requires a user and takes no cached session refuses a session that is no longer valid.
 */
class AuthenticatedUserInterceptorTest {

    @WithAuthenticatedUser(required = true, allowCachedSession = false)
    public void endpoint(IAuthenticatedUser user) {
    }

    @Test
    void anEndpointThatTakesNoCachedSessionRefusesASessionThatIsNoLongerValid() throws Exception {
        // Any non-null user works here; its invocation handler answers null to every call.
        IAuthenticatedUser cached = (IAuthenticatedUser) Proxy.newProxyInstance(IAuthenticatedUser.class.getClassLoader(),
            new Class<?>[] {IAuthenticatedUser.class}, (self, method, args) -> null);
        // The request lookup always yields the user, while the uncached recheck yields null, which
        // models a session that has lapsed since it was cached.
        SessionCookieResolver resolver = new SessionCookieResolver(null, null, null, null) {
            @Override
            public IAuthenticatedUser getAuthenticatedUserFromRequest(HttpServletRequest request, boolean extend, boolean scoped) {
                return cached;
            }

            @Override
            public IAuthenticatedUser getAuthenticatedUserNoCache(IAuthenticatedUser user) {
                return null;
            }
        };
        AuthenticatedUserInterceptor interceptor = new AuthenticatedUserInterceptor(resolver, null, null, null);

        // The request and response are null because the overridden lookup ignores the request.
        assertThrows(InvalidSessionException.class, () -> interceptor.preHandle(null, null,
            new HandlerMethod(this, getClass().getMethod("endpoint", IAuthenticatedUser.class))));
    }
}
