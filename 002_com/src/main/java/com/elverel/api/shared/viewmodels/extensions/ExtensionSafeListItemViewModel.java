/*
 * Mutable bean describing one safe-list entry: a URL plus the prompt-needed and full-data-allowed
 * flags. The no-argument constructor leaves the URL null and both flags false, to be filled in
 * through the setters.
 */
package com.elverel.api.shared.viewmodels.extensions;

public class ExtensionSafeListItemViewModel {
    private String m_url;
    private boolean m_promptNeeded;
    private boolean m_fullDataAllowed;

    public ExtensionSafeListItemViewModel() {}

    public ExtensionSafeListItemViewModel(String url, boolean promptNeeded, boolean fullDataAllowed) {
        m_url = url;
        m_promptNeeded = promptNeeded;
        m_fullDataAllowed = fullDataAllowed;
    }

    public String getUrl() {
        return m_url;
    }

    public void setUrl(String url) {
        m_url = url;
    }

    public boolean getPromptNeeded() {
        return m_promptNeeded;
    }

    public void setPromptNeeded(boolean promptNeeded) {
        m_promptNeeded = promptNeeded;
    }

    public boolean getFullDataAllowed() {
        return m_fullDataAllowed;
    }

    public void setFullDataAllowed(boolean fullDataAllowed) {
        m_fullDataAllowed = fullDataAllowed;
    }
}
