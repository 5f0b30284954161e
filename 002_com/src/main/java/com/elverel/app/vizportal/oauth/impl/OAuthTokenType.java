package com.elverel.app.vizportal.oauth.impl;

/**
 * The token_type of an OAuth token response (RFC 6749, section 7.1).
 */
public enum OAuthTokenType {
    BEARER("bearer");

    private final String m_string;

    OAuthTokenType(String string) {
        m_string = string;
    }

    public String getString() {
        return m_string;
    }
}
