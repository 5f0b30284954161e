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
    boolean isSiteSamlEnabled();
    boolean hideAdminVizStatsForLoadTimes();
    boolean isConnectedClientsVisible();
    boolean isTableauIdSupported();
    boolean isEmbeddedVizForSiteSamlSupported();
    String getSamlServiceEntityId();
    boolean hideAdminVizPerformanceOfViews();
    boolean isBridgeEnabled();
    boolean desktopSamlDisabled();
    /**
     * The note shown on the sign-in page, its link, and whether it is shown at all.
     */
    String getSignInNoteText();
    String getSignInNoteUrl();
    boolean isSignInNoteEnabled();
    boolean isEnableDeepLinking();
}
