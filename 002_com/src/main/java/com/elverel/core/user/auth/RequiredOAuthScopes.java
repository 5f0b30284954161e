package com.elverel.core.user.auth;

import com.elverel.domain.user.auth.OAuthScopes;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for things like Controllers and endpoints to require that an
 * ReST endpoint mapping must have this set of scopes on its session
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequiredOAuthScopes {

    /**
     * The required scope to perform that operation constrained against the endpoint
     */
    OAuthScopes[] value();
}
