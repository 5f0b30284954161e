package com.vallalor.extensions.grpc.clients.sitesettings;

import java.util.Objects;

/**
 * An extension URL on a site's safe list, with whether it may see full data and whether the user
 * is asked before it loads.
 */
public final class ExtensionSafeListItem {

    private final String m_url;
    private final boolean m_fullDataAllowed;
    private final boolean m_promptNeeded;

    public ExtensionSafeListItem(String url, boolean fullDataAllowed, boolean promptNeeded) {
        m_url = url;
        m_fullDataAllowed = fullDataAllowed;
        m_promptNeeded = promptNeeded;
    }

    public String getUrl() {
        return m_url;
    }

    public boolean getFullDataAllowed() {
        return m_fullDataAllowed;
    }

    public boolean getPromptNeeded() {
        return m_promptNeeded;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ExtensionSafeListItem)) {
            return false;
        }
        final ExtensionSafeListItem that = (ExtensionSafeListItem) other;
        return Objects.equals(m_url, that.m_url) && m_fullDataAllowed == that.m_fullDataAllowed
                && m_promptNeeded == that.m_promptNeeded;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_url, m_fullDataAllowed, m_promptNeeded);
    }
}
