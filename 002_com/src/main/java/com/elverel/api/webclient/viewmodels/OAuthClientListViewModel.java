/*
 * Wraps a list of OAuth client views and keeps the caller's list itself, so later changes to that
 * list show through the getter.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class OAuthClientListViewModel {
    private final List<OAuthClientViewModel> m_oauthClients;

    public OAuthClientListViewModel(List<OAuthClientViewModel> oauthClients) {
        m_oauthClients = oauthClients;
    }

    public List<OAuthClientViewModel> getOAuthClients() {
        return m_oauthClients;
    }
}
