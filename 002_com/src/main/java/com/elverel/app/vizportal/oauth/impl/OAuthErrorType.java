/*
 * Maps each OAuth failure case to an error string and an optional description for error responses.
 * Several constants share one error string and differ only in their description; for example,
 * CODE_CHALLENGE_REQUIRED and TRANSFORM_ALGO_NOT_SUPPORTED both report invalid_request.
 */
package com.elverel.app.vizportal.oauth.impl;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public enum OAuthErrorType {
    CODE_CHALLENGE_REQUIRED("invalid_request", "code challenge required"),
    INVALID_REQUEST("invalid_request"),
    INVALID_CLIENT("invalid_client"),
    INVALID_GRANT("invalid_grant"),
    INVALID_GRANT_CODE_EXPIRED("invalid_grant", "authorization code expired"),
    TRANSFORM_ALGO_NOT_SUPPORTED("invalid_request", "transform algorithm not supported"),
    UNAUTHORIZED_CLIENT("unauthorized_client"),
    UNSUPPORTED_GRANT_TYPE("unsupported_grant_type"),
    UNSUPPORTED_RESPONSE_TYPE("unsupported_response_type"),
    INVALID_REFRESH_TOKEN("invalid_refresh_token"),
    EXCEEDED_MAX_REFRESH_TOKEN_COUNT("exceeded_max_refresh_token_count"),
    DISABLED( "disabled" ),
    SITE_SUSPENDED("site_suspended"),
    SITE_UNAVAILABLE("site_unavailable"),
    SITE_LOCKED("site_locked"),
    TOKEN_DISABLED_SITE("token_disabled_site"),
    AUTHORIZATION_EXPIRED("authorization_expired"),
    REDEEMED_AUTHORIZATION_CODE("redeemed_authorization_code"),
    SERVICE_NONRESPONSIVE("service_nonresponsive"),
    SERVER_ERROR("server_error");

    private String m_errorString;
    private Optional<String> m_errorDescription;

    /**
     * Constants built with one argument always have an empty description.
     */
    OAuthErrorType( String errorString ) {
        m_errorString = errorString;
        m_errorDescription = Optional.empty();
    }

    OAuthErrorType( String errorString, String errorDescription ) {
        m_errorString = errorString;
        // StringUtils.isEmpty treats both null and an empty string as empty, so neither becomes a
        // present description.
        m_errorDescription = StringUtils.isEmpty(errorDescription) ? Optional.empty() : Optional.of(errorDescription);
    }

    public String getErrorString() { return m_errorString; }

    public Optional<String> getErrorDescription() { return m_errorDescription; }
}
