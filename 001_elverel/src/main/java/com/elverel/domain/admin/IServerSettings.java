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
}
