/*
 * Mutable bean holding the server-wide extensions switch and a blocklist of strings. The
 * constructor and the setter keep the caller's list itself, so later changes to that list show
 * through getBlocklist. The no-argument constructor leaves the list null.
 */
package com.elverel.api.shared.viewmodels.extensions;

import java.util.List;

public class ExtensionServerSettingsViewModel {
    private boolean m_extensionsGloballyEnabled;
    private List<String> m_blocklist;

    public ExtensionServerSettingsViewModel() {}

    public ExtensionServerSettingsViewModel(boolean extensionsGloballyEnabled,
                                            List<String> blocklist) {
        m_extensionsGloballyEnabled = extensionsGloballyEnabled;
        m_blocklist = blocklist;
    }

    public boolean isExtensionsGloballyEnabled() {
        return m_extensionsGloballyEnabled;
    }

    public void setExtensionsGloballyEnabled(boolean extensionsGloballyEnabled) {
        m_extensionsGloballyEnabled = extensionsGloballyEnabled;
    }

    public List<String> getBlocklist() {
        return m_blocklist;
    }

    public void setBlocklist(List<String> blocklist) {
        m_blocklist = blocklist;
    }
}
