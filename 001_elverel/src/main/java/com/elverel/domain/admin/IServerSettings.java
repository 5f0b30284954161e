package com.elverel.domain.admin;

/**
 * Returned by IAdminService.getServerSettings, which needs an authenticated user and may throw
 * ServerErrorException.
 */
public interface IServerSettings
{
    boolean isEmbeddedCredentialsEnabled();
    boolean isSchedulingEnabled();
    boolean isSavedPasswordsEnabled();
    boolean isSavedAccessTokensEnabled();
    boolean isGuestEnabled();
    String getDefaultStartPage();
    String getDefaultLanguage();
    String getDefaultLocale();
    boolean isScheduledActiveDirectorySyncEnabled();
    boolean isRefreshTokenEnabled();
    boolean isPersonalSandboxEnabled();
    boolean isPersonalSandboxByDefaultEnabledForFutureSites();
    /**
     * The note shown on the sign-in page and the link it points to; null when there is none.
     */
    String getSignInNoteText();
    String getSignInNoteUrl();
    boolean isRunNowEnabled();
    boolean isLinkedTaskSchedulingEnabled();
    boolean isLinkedTaskRunNowEnabled();
    boolean isFlowParametersEnabled();
    boolean isFlowParametersAnyTypeEnabled();
}
