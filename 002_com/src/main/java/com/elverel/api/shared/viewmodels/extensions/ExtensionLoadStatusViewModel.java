/*
 * Wraps a single ExtensionLoadStatus for a response; the no-argument constructor leaves the status
 * null.
 */
package com.elverel.api.shared.viewmodels.extensions;

public class ExtensionLoadStatusViewModel {
    private ExtensionLoadStatus m_status;

    public ExtensionLoadStatusViewModel() {}

    public ExtensionLoadStatusViewModel(ExtensionLoadStatus status) {
        m_status = status;
    }

    public ExtensionLoadStatus getStatus() {
        return m_status;
    }
}
