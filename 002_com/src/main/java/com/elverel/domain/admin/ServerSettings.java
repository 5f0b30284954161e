/*
 * Immutable holder of server-wide settings. The constructor takes every value once, and each
 * getter returns the matching field unchanged, with no defaults, validation or derived values. The
 * booleans are feature switches such as scheduling, guest access, saved credentials, personal
 * sandboxes, linked tasks and flow parameters. The strings carry the default start page, language,
 * locale and sign-in note. Because every field is final and assigned only in the constructor, a
 * changed setting needs a new instance.
 */
package com.elverel.domain.admin;

/**
 * The basic implementation of {@link IServerSettings}
 */
public class ServerSettings implements IServerSettings {

    /**
     * Each final field is assigned exactly once in the constructor; null strings are stored and
     * returned as given.
     */
    private final boolean m_embeddedCredentialsEnabled;
    private final boolean m_schedulingEnabled;
    private final boolean m_savedPasswordsEnabled;

    private final boolean m_savedAccessTokensEnabled;
    private final boolean m_guestEnabled;
    private final String m_defaultStartPage;
    private final String m_defaultLanguage;
    private final String m_defaultLocale;
    private final boolean m_scheduledActiveDirectorySyncEnabled;
    private final boolean m_refreshTokenEnabled;
    private final boolean m_personalSandboxEnabled;
    /**
     * Set from the constructor's personalSandboxByDefaultEnabledOnFutureSites argument and read by
     * isPersonalSandboxByDefaultEnabledForFutureSites.
     */
    private final boolean m_personalSandboxByDefaultEnabled;

    /**
     * The sign-in note text and URL are separate values with no check that they go together, so
     * either may be null independently.
     */
    private final String m_signInNoteText;
    private final String m_signInNoteUrl;

    private final boolean m_runNowEnabled;

    private final boolean m_linkedTaskSchedulingEnabled;
    private final boolean m_linkedTaskRunNowEnabled;

    private final boolean m_flowParametersEnabled;
    /**
     * Set from the constructor's flowParametersAnyValuesInUrlEnabled argument and read by
     * isFlowParametersAnyTypeEnabled.
     */
    private final boolean m_flowParametersAnyTypeEnabled;

    /**
     * Constructor
     * @param embeddedCredentialsEnabled
     * @param schedulingEnabled
     * @param savedPasswordsEnabled
     * @param savedAccessTokensEnabled
     * @param guestEnabled
     * @param defaultStartPage
     * @param defaultLanguage
     * @param defaultLocale
     * @param scheduledActiveDirectorySyncEnabled
     * @param refreshTokenEnabled
     * @param personalSandboxEnabled
     * @param personalSandboxByDefaultEnabledOnFutureSites
     * @param signInNoteText
     * @param signInNoteUrl
     * @param runNowEnabled
     * @param linkedTaskSchedulingEnabled
     * @param linkedTaskRunNowEnabled
     * @param flowParametersEnabled
     * @param flowParametersAnyValuesInUrlEnabled
     */
    public ServerSettings(boolean embeddedCredentialsEnabled, boolean schedulingEnabled, boolean savedPasswordsEnabled,
            boolean savedAccessTokensEnabled, boolean guestEnabled, String defaultStartPage, String defaultLanguage,
            String defaultLocale, boolean scheduledActiveDirectorySyncEnabled, boolean refreshTokenEnabled,
            boolean personalSandboxEnabled, boolean personalSandboxByDefaultEnabledOnFutureSites, String signInNoteText,
            String signInNoteUrl, boolean runNowEnabled, boolean linkedTaskSchedulingEnabled,
            boolean linkedTaskRunNowEnabled, boolean flowParametersEnabled,
            boolean flowParametersAnyValuesInUrlEnabled) {
        // The constructor takes nineteen positional arguments, many of them adjacent booleans. A
        // caller that swaps two of them still compiles, so call sites must follow this exact
        // parameter order; savedAccessTokensEnabled, for instance, comes fourth even though its
        // getter appears later.
        m_embeddedCredentialsEnabled = embeddedCredentialsEnabled;
        m_schedulingEnabled = schedulingEnabled;
        m_savedPasswordsEnabled = savedPasswordsEnabled;
        m_savedAccessTokensEnabled = savedAccessTokensEnabled;
        m_guestEnabled = guestEnabled;
        // The three string settings are stored without trimming or null replacement, so their
        // getters can return null.
        m_defaultStartPage = defaultStartPage;
        m_defaultLanguage = defaultLanguage;
        m_defaultLocale = defaultLocale;
        m_scheduledActiveDirectorySyncEnabled = scheduledActiveDirectorySyncEnabled;
        m_refreshTokenEnabled = refreshTokenEnabled;
        m_personalSandboxEnabled = personalSandboxEnabled;
        // The by-default sandbox flag follows the general personalSandboxEnabled flag in the
        // argument list, but the two are stored independently and never checked against each
        // other.
        m_personalSandboxByDefaultEnabled = personalSandboxByDefaultEnabledOnFutureSites;
        m_signInNoteText = signInNoteText;
        m_signInNoteUrl = signInNoteUrl;
        m_runNowEnabled = runNowEnabled;
        m_linkedTaskSchedulingEnabled = linkedTaskSchedulingEnabled;
        m_linkedTaskRunNowEnabled = linkedTaskRunNowEnabled;
        m_flowParametersEnabled = flowParametersEnabled;
        // The last argument, the any-values flag, feeds the any-type field.
        m_flowParametersAnyTypeEnabled = flowParametersAnyValuesInUrlEnabled;
    }

    @Override
    public boolean isEmbeddedCredentialsEnabled() {
        // Each getter returns its field directly and never consults configuration at call time.
        return m_embeddedCredentialsEnabled;
    }

    @Override
    public boolean isSchedulingEnabled() {
        return m_schedulingEnabled;
    }

    @Override
    public boolean isSavedPasswordsEnabled() {
        return m_savedPasswordsEnabled;
    }

    @Override
    public boolean isGuestEnabled() {
        return m_guestEnabled;
    }

    @Override
    public String getDefaultStartPage() {
        return m_defaultStartPage;
    }

    @Override
    public String getDefaultLanguage() {
        return m_defaultLanguage;
    }

    @Override
    public String getDefaultLocale() {
        return m_defaultLocale;
    }

    @Override
    public boolean isScheduledActiveDirectorySyncEnabled() {
        return m_scheduledActiveDirectorySyncEnabled;
    }

    @Override
    public boolean isSavedAccessTokensEnabled() {
        return m_savedAccessTokensEnabled;
    }

    @Override
    public boolean isRefreshTokenEnabled() {
        return m_refreshTokenEnabled;
    }

    @Override
    public boolean isPersonalSandboxEnabled() {
        return m_personalSandboxEnabled;
    }

    @Override
    public boolean isPersonalSandboxByDefaultEnabledForFutureSites() {
        // Returns the value passed as personalSandboxByDefaultEnabledOnFutureSites.
        return m_personalSandboxByDefaultEnabled;
     }

    @Override
    public String getSignInNoteText() {
        return m_signInNoteText;
    }

    @Override
    public String getSignInNoteUrl() {
        return m_signInNoteUrl;
    }


    @Override
    public boolean isRunNowEnabled() {
        return m_runNowEnabled;
    }

    @Override
    public boolean isLinkedTaskSchedulingEnabled() {
        return m_linkedTaskSchedulingEnabled;
    }

    @Override
    public boolean isLinkedTaskRunNowEnabled() {
        return m_linkedTaskRunNowEnabled;
    }

    @Override
    public boolean isFlowParametersEnabled() {
        return m_flowParametersEnabled;
    }

    @Override
    public boolean isFlowParametersAnyTypeEnabled() {
        // Returns the value passed as flowParametersAnyValuesInUrlEnabled, the last constructor
        // argument.
        return m_flowParametersAnyTypeEnabled;
    }
}
