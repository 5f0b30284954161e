package com.elverel.domain.user.auth;

/**
 * OAuth providers available for login.
 */
public enum OAuthProvider {
    FACEBOOK,
    /**
     * An external authorization server whose access tokens a site accepts for embedded views.
     */
    EXTERNAL;
}
