package com.elverel.api.rest.util;

import com.elverel.domain.user.auth.OAuthScopes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The presence of this annotation on a method indicates that an "authenticated user" is required to be currently logged in in order
 * to execute that method.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface WithRestApiAuthenticatedUser {

  /**
   * Whether the operation is site scoped or not (defaults to true).
   */
  boolean siteScoped() default true;

  /**
   * Whether a site key should be used
   */
  boolean useSiteKey() default false;

  /**
   * The allowed options for allowing api tokens
   */
  String allowApiTokens() default "";

  /**
   * Is the authentication for this method required?
   */
  boolean required() default true;

  /**
   * Defines the role required to access a resource. Valid values are: 'None', 'ServerAdministrator', and 'SiteAdministrator'.
   */
  String roleRequired() default RoleRequired.NONE;

  /**
   * the oauth scopes that this operation needs
   */
  OAuthScopes[] oauthScopes() default {OAuthScopes.NO_ACCESS};
}
