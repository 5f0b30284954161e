package com.vallalor.publishing.orchestration.api;

import java.util.Objects;

/**
 * What a publishing operation works on: its input, the user it publishes for and their language.
 * Workflows keep what their steps find in subclasses of it.
 */
public abstract class PublishingContext<TInput, TUser, TLanguage> {

    private final TInput m_input;
    private final TUser m_authenticatedUser;
    private final TLanguage m_languageCode;

    protected PublishingContext(TInput input, TUser authenticatedUser, TLanguage languageCode) {
        m_input = Objects.requireNonNull(input, "input");
        m_authenticatedUser = Objects.requireNonNull(authenticatedUser, "authenticatedUser");
        m_languageCode = languageCode;
    }

    public TInput getInput() {
        return m_input;
    }

    public TUser getAuthenticatedUser() {
        return m_authenticatedUser;
    }

    public TLanguage getLanguageCode() {
        return m_languageCode;
    }
}
