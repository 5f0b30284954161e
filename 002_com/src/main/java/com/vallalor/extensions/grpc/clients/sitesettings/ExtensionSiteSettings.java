package com.vallalor.extensions.grpc.clients.sitesettings;

import java.util.Collections;
import java.util.List;

/**
 * The extension settings of a site: whether extensions are on, whether sandboxed extensions may
 * load, and the safe list.
 */
public final class ExtensionSiteSettings {

    private final boolean m_extensionsEnabled;
    private final boolean m_allowSandboxed;
    private final List<ExtensionSafeListItem> m_safeList;

    public ExtensionSiteSettings(boolean extensionsEnabled, boolean allowSandboxed, List<ExtensionSafeListItem> safeList) {
        m_extensionsEnabled = extensionsEnabled;
        m_allowSandboxed = allowSandboxed;
        m_safeList = safeList == null ? Collections.emptyList() : Collections.unmodifiableList(safeList);
    }

    public boolean getExtensionsEnabled() {
        return m_extensionsEnabled;
    }

    public boolean getAllowSandboxed() {
        return m_allowSandboxed;
    }

    /** The safe list; empty, never null. */
    public List<ExtensionSafeListItem> getSafeList() {
        return m_safeList;
    }
}
