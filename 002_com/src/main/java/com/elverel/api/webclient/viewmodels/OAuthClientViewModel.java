/*
 * Exposes an OAuth client's id as a string, its database class as the type, and its instance URL
 * and client id, reading the wrapped client on every call.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.oauthconnections.IOAuthClient;

public class OAuthClientViewModel {
    final IOAuthClient m_oauthClient;

    public OAuthClientViewModel(IOAuthClient oauthClient) {
        m_oauthClient = oauthClient;
    }

    public String getId() {
        return Integer.toString(m_oauthClient.getId());
    }

    public String getType() {
        return m_oauthClient.getDbClass();
    }

    public String getInstanceUrl() {
        return m_oauthClient.getInstanceUrl();
    }

    public String getClientId() {
        return m_oauthClient.getClientId();
    }
}
