package com.elverel.domain.user.auth;

/**
 * OAuth providers available for login.
 */
public enum OAuthProvider {
    /**
     * At present the only provider an OAuth login can name.
     */
    FACEBOOK;
}
