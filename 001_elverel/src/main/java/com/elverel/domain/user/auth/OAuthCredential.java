/*
 * Carries an access token and the OAuthProvider it is meant for, as an immutable Credential for
 * OAuth sign-in.
 */
package com.elverel.domain.user.auth;

public class OAuthCredential extends Credential {
    private final String m_accessToken;
    private final OAuthProvider m_authProvider;

    public OAuthCredential(String accessToken, OAuthProvider authProvider) {
        m_accessToken = accessToken;
        m_authProvider = authProvider;
    }

    public String getAccessToken() {
        return m_accessToken;
    }

    public OAuthProvider getAuthProvider() {
        return m_authProvider;
    }
}
