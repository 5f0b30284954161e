package com.elverel.domain;

/**
 * An OAuth 1.0 access token for QuickBooks and its secret.
 */
public class QuickBooksOAuthTokenInfo {
    private final String m_token;
    private final String m_secret;

    public QuickBooksOAuthTokenInfo(String token, String secret) {
        m_token = token;
        m_secret = secret;
    }

    public String getToken() {
        return m_token;
    }

    public String getSecret() {
        return m_secret;
    }
}
