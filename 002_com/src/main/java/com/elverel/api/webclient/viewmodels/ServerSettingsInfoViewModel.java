/*
 * Exposes server-wide settings to the web client as bean-style getters. Most getters delegate to
 * the wrapped settings object on every call, so they report its current values rather than a
 * snapshot taken at construction. The caller supplies the two schedule frequencies and the flag
 * that decides whether the guest setting is shown at all. Those three properties carry Jackson's
 * NON_NULL rule, so a null value drops the property from the output instead of writing null.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.domain.admin.IServerSettings;

public class ServerSettingsInfoViewModel
{

    /**
     * Every delegating getter dereferences this, so it must be non-null before any of them is
     * called.
     */
    private final IServerSettings m_serverSettings;
    /**
     * Acts as a gate for isGuestEnabled: when false, the guest setting is hidden instead of
     * reported.
     */
    private final boolean m_isGuestAllowed;

    /**
     * May be null; its getter is NON_NULL, so a missing directory-sync frequency is left out of
     * the serialized output rather than sent as null.
     */
    private final ScheduleFrequencyModel m_activeDirectoryScheduleFrequency;

    /**
     * Follows the same null handling as the directory-sync frequency above.
     */
    private final ScheduleFrequencyModel m_recommendationsTrainerScheduleFrequency;

    public ServerSettingsInfoViewModel(
            final IServerSettings serverSettings,
            final boolean isGuestAllowed,
            final ScheduleFrequencyModel activeDirectoryScheduleFrequency,
            final ScheduleFrequencyModel recommendationsTrainerScheduleFrequency)
    {
        m_serverSettings = serverSettings;
        m_isGuestAllowed = isGuestAllowed;
        m_activeDirectoryScheduleFrequency = activeDirectoryScheduleFrequency;
        m_recommendationsTrainerScheduleFrequency = recommendationsTrainerScheduleFrequency;
    }

    public boolean isEmbeddedCredentialsEnabled()
    {
        return m_serverSettings.isEmbeddedCredentialsEnabled();
    }

    public boolean isSchedulingEnabled()
    {
        return m_serverSettings.isSchedulingEnabled();
    }

    public boolean isSavedPasswordsEnabled()
    {
        return m_serverSettings.isSavedPasswordsEnabled();
    }

    public boolean isSavedAccessTokensEnabled()
    {
        return m_serverSettings.isSavedAccessTokensEnabled();
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Boolean isGuestEnabled()
    {
        // If m_isGuestAllowed is false, the result is null and the property is omitted. If it is
        // true, the setting is boxed and written whether it is true or false.
        return m_isGuestAllowed ? m_serverSettings.isGuestEnabled() : null;
    }

    public String getDefaultStartPage()
    {
        return m_serverSettings.getDefaultStartPage();
    }

    public String getDefaultLanguage()
    {
        return m_serverSettings.getDefaultLanguage();
    }

    public String getDefaultLocale()
    {
        return m_serverSettings.getDefaultLocale();
    }

    public boolean isScheduledActiveDirectorySyncEnabled()
    {
        return m_serverSettings.isScheduledActiveDirectorySyncEnabled();
    }

    public boolean isPersonalSandboxEnabled()
    {
        return m_serverSettings.isPersonalSandboxEnabled();
    }

    public boolean isPersonalSandboxByDefaultEnabled()
    {
        // Reads the for-future-sites form of the setting, so the exposed property name is shorter
        // than the setting it carries.
        return m_serverSettings.isPersonalSandboxByDefaultEnabledForFutureSites();
    }

    public String getSignInNoteText()
    {
        return m_serverSettings.getSignInNoteText();
    }

    public String getSignInNoteUrl()
    {
        return m_serverSettings.getSignInNoteUrl();
    }

    public boolean isRefreshTokenEnabled()
    {
        return m_serverSettings.isRefreshTokenEnabled();
    }

    public boolean isRunNowEnabled()
    {
        return m_serverSettings.isRunNowEnabled();
    }

    /**
     * The value is returned as the caller supplied it; no frequency is derived here.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ScheduleFrequencyModel getActiveDirectorySyncScheduleFrequency()
    {
        return m_activeDirectoryScheduleFrequency;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ScheduleFrequencyModel getRecommendationsTrainerScheduleFrequency()
    {
        return m_recommendationsTrainerScheduleFrequency;
    }

    public boolean isLinkedTaskSchedulingEnabled()
    {
        return m_serverSettings.isLinkedTaskSchedulingEnabled();
    }

    public boolean isLinkedTaskRunNowEnabled()
    {
        return m_serverSettings.isLinkedTaskRunNowEnabled();
    }

    public boolean isFlowParametersEnabled()
    {
        return m_serverSettings.isFlowParametersEnabled();
    }

    public boolean isFlowParametersAnyTypeEnabled()
    {
        return m_serverSettings.isFlowParametersAnyTypeEnabled();
    }
}
