/*
 * Exposes one credential type's public fields: its class name as the type, flags for generic auth,
 * custom domain and token test support, and its display name map. All are read live from the
 * wrapped info object.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.content.IConnectionTypesService;

import java.util.Map;

public class OAuthCredentialTypeInfoViewModel {
    private IConnectionTypesService.OAuthCredentialTypeInfo m_info;

    public OAuthCredentialTypeInfoViewModel(IConnectionTypesService.OAuthCredentialTypeInfo info) {
        m_info = info;
    }

    public String getType() {
        return m_info.className;
    }

    public boolean getSupportsGenericAuth() {
        return m_info.supportsGenericAuth;
    }

    public Map<String,String> getDisplayNames() { return m_info.displayNameMaps; }

    public boolean getSupportsCustomDomain() { return m_info.supportsCustomDomain; }

    public boolean getSupportsTestToken() {
        return m_info.supportsTestToken;
    }
}
