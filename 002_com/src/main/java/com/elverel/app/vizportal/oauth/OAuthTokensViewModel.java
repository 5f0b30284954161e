/*
 * Immutable holder for the result of a token issue or rotation, serialized by Jackson with the
 * snake_case property names set on each getter. OAuthAppService fills it from the logged-in
 * session.
 */
package com.elverel.app.vizportal.oauth;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.app.vizportal.oauth.impl.OAuthTokenType;

public class OAuthTokensViewModel {
    final private String m_accessToken;
    final private String m_refreshToken;
    final private OAuthTokenType m_tokenType;
    final private String m_xsrfToken;
    /**
     * Seconds until the backing session expires, taken from the session when the tokens are built.
     */
    final private long m_expiresIn;
    final private String m_originHost;

    public OAuthTokensViewModel( String accessToken, String refreshToken, OAuthTokenType tokenType, String xsrfToken, long expiresIn, String originHost ) {
        m_accessToken = accessToken;
        // An empty string here means no refresh token is returned to the client.
        m_refreshToken = refreshToken;
        m_tokenType = tokenType;
        m_expiresIn = expiresIn;
        m_xsrfToken = xsrfToken;
        m_originHost = originHost;
    }

    @JsonProperty("access_token")
    public String getAccessToken() {
        return m_accessToken;
    }

    @JsonProperty("refresh_token")
    public String getRefreshToken() {
        return m_refreshToken;
    }

    @JsonProperty("token_type")
    public String getTokenType() {
        // The enum is serialized through its getString value rather than its constant name; a null
        // token type would throw here.
        return m_tokenType.getString();
    }

    @JsonProperty("expires_in")
    public long getExpiresIn() {
        return m_expiresIn;
    }

    @JsonProperty("origin_host")
    public String getOriginHost() {
        return m_originHost;
    }

    @JsonProperty("xsrf_token")
    public String getXsrfToken() {
        return m_xsrfToken;
    }
}
