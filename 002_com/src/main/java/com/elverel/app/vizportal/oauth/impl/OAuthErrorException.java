package com.elverel.app.vizportal.oauth.impl;

/**
 * An OAuth error to answer with; the type gives the OAuth error string and description.
 */
public class OAuthErrorException extends RuntimeException {
    private final OAuthErrorType m_oAuthErrorType;

    public OAuthErrorException(OAuthErrorType oAuthErrorType) {
        this(oAuthErrorType, oAuthErrorType.getErrorString());
    }

    public OAuthErrorException(OAuthErrorType oAuthErrorType, String message) {
        super(message);
        m_oAuthErrorType = oAuthErrorType;
    }

    public OAuthErrorType getOAuthErrorType() {
        return m_oAuthErrorType;
    }
}
