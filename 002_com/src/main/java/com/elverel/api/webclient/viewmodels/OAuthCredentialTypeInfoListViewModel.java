/*
 * Holds a list of credential type views for the client.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.ArrayList;
import java.util.List;

public class OAuthCredentialTypeInfoListViewModel {
    private List<OAuthCredentialTypeInfoViewModel> m_credentialTypes;

    public OAuthCredentialTypeInfoListViewModel(List<OAuthCredentialTypeInfoViewModel> credentialTypes) {
        // Copies the input so that later changes to the caller's list do not affect this view; a
        // null list throws NullPointerException.
        m_credentialTypes = new ArrayList<>(credentialTypes);
    }

    public List<OAuthCredentialTypeInfoViewModel> getCredentialTypes() { return m_credentialTypes; }
}
