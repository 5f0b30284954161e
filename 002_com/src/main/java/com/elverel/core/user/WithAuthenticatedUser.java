package com.elverel.core.user;

import com.elverel.domain.user.auth.OAuthScopes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Denotes that an endpoint that supports sessions.  If required is 'true' (the default), the request is rejected if
 * there isn't a valid session.
 * Otherwise, suitable for endpoints which can be publicly accessed or accessed through sessions. Upon successful authentication
 * either via cookies or auth headers, the result will be made available to callers through the injected IAuthenticatedUser.
 * A caller can thus make assumptions about the state of the user if they have annotated their endpoint (and you are injecting).
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface WithAuthenticatedUser {
    /**
     * When set to false, the endpoint does not require an authenticated user. This is suitable
     * for public endpoints that might have a user, but where an authenticated user is not required.
     */
    boolean required() default true;

    /****
     * When set to true, the endpoint can accept trusted tickets.
     * Defaults to false.
     */
    boolean allowRestrictedTrustedAuth() default false;

    /***
     * Indicates that this endpoint can support guest sessions.
     */
    boolean allowGuest() default false;

    /***
     * Whether to allow a cached session to be used for authenticated requests.
     * This is useful for situations where a session can be cached for several minutes
     * regardless of changes in the user's state, but should only be bypassed in extreme
     * cases.
     *
     * By default, this value is 'true', meaning to allow a cached session to be used.
     */
    boolean allowCachedSession() default true;

    /**
     * Determines what REST API permission level is required for the user's session to reach the endpoint.
     */
    OAuthScopes[] oauthScopes() default { OAuthScopes.NO_ACCESS };
}
