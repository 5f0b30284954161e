/*
 * Wraps a site's third-party authentication state and forwards each query to it on every call, so
 * the values reflect the state object at read time.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.user.auth.SiteThirdPartyAuthenticationState;
import com.elverel.domain.user.auth.SiteUserAuthSetting;

import java.util.Set;

public class SessionSiteThirdPartyAuthenticationStateViewModel
{
    private final SiteThirdPartyAuthenticationState m_authState;

    public SessionSiteThirdPartyAuthenticationStateViewModel(
            final SiteThirdPartyAuthenticationState authState)
    {
        m_authState = authState;
    }

    public Set<SiteUserAuthSetting> getEnabledAuthSettings()
    {
        // Passes the set on as the state object returns it; this method makes no copy.
        return m_authState.getEnabledAuthSettings();
    }

    public boolean isServerEnabled()
    {
        return m_authState.isServerEnabled();
    }

    /**
     * The getHas naming makes the bean property read hasThirdPartyAuthenticatedUsers.
     */
    public boolean getHasThirdPartyAuthenticatedUsers()
    {
        return m_authState.hasThirdPartyAuthenticatedUsers();
    }
}
