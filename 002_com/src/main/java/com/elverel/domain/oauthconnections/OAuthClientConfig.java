/*
 * Immutable input describing one OAuth client to register. The service's batch add reads each
 * getter to build one stored client per config. Every value is kept as given except the instance
 * URL.
 */
package com.elverel.domain.oauthconnections;

import java.util.Optional;

public class OAuthClientConfig implements IOAuthClientConfig {
    private final String m_dbClass;
    private final String m_instanceUrl;
    private final String m_clientId;
    private final String m_clientSecret;
    private final String m_redirectUri;

    @SuppressWarnings("squid:S107")
    public OAuthClientConfig(String dbClass, String instanceUrl, String clientId, String clientSecret, String redirectUri) {
        m_dbClass = dbClass;
        // A null instance URL becomes an empty string, so this getter never returns null. The
        // service treats null and empty the same and does not write a URL to the entity.
        m_instanceUrl = Optional.ofNullable(instanceUrl).orElse("");
        m_clientId = clientId;
        m_clientSecret = clientSecret;
        m_redirectUri = redirectUri;
    }

    @Override
    public String getDbClass() {
        return m_dbClass;
    }

    @Override
    public String getInstanceUrl() {
        return m_instanceUrl;
    }

    @Override
    public String getClientId() {
        return m_clientId;
    }

    @Override
    public String getClientSecret() {
        return m_clientSecret;
    }

    @Override
    public String getRedirectUri() {
        return m_redirectUri;
    }
}
