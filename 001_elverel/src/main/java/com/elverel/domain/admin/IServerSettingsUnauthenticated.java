package com.elverel.domain.admin;

import com.elverel.domain.user.auth.IAuthenticationType;

public interface IServerSettingsUnauthenticated
{
    String getDefaultLanguage();
    String getDefaultLocale();
    /**
     * Named getGuestEnabled here, while IServerSettings uses isGuestEnabled.
     */
    boolean getGuestEnabled();
    IAuthenticationType getAuthType();
}
