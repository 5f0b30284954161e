/*
 * Mutable bean for a site's extension settings and its safe list, built either empty through the
 * no-argument constructor or from an EnumSet of options.
 */
package com.elverel.api.shared.viewmodels.extensions;

import java.util.EnumSet;
import java.util.List;

public class ExtensionSiteSettingsViewModel {
    private boolean m_extensionsEnabled;
    private boolean m_useDefaultSetting;
    private boolean m_allowSandboxed;
    private List<ExtensionSafeListItemViewModel> m_safeList;

    /**
     * These options are read only by the constructor below; each one it finds sets the matching
     * flag.
     */
    public enum SettingsOptions {
        EnableExtensions,
        AllowSandboxed
    }

    public ExtensionSiteSettingsViewModel() {}

    /**
     * Each flag is true only if its option is in the set; for example, EnumSet.of(AllowSandboxed)
     * gives extensions disabled and sandboxed allowed. This constructor never sets
     * m_useDefaultSetting, so it stays false until setUseDefaultSetting is called. A null set
     * throws NullPointerException, and the safe list is stored as given.
     */
    public ExtensionSiteSettingsViewModel(EnumSet<SettingsOptions> settings,
                                          List<ExtensionSafeListItemViewModel> safeList) {
        m_extensionsEnabled = settings.contains(SettingsOptions.EnableExtensions);
        m_allowSandboxed = settings.contains(SettingsOptions.AllowSandboxed);
        m_safeList = safeList;
    }

    public boolean getExtensionsEnabled() {
        return m_extensionsEnabled;
    }

    public void setExtensionsEnabled(boolean extensionsEnabled) {
        m_extensionsEnabled = extensionsEnabled;
    }

    public boolean getUseDefaultSetting() {
        return m_useDefaultSetting;
    }

    public void setUseDefaultSetting(boolean useDefaultSetting) {
        m_useDefaultSetting = useDefaultSetting;
    }

    public boolean getAllowSandboxed() {
        return m_allowSandboxed;
    }

    public void setAllowSandboxed(boolean allowSandboxed) {
        m_allowSandboxed = allowSandboxed;
    }

    public List<ExtensionSafeListItemViewModel> getSafeList() {
        return m_safeList;
    }

    public void setSafeList(List<ExtensionSafeListItemViewModel> safeList) {
        m_safeList = safeList;
    }
}
