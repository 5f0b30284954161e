/*
 * Immutable pair of display label and hint text used by every dimension view model; nothing checks
 * either value for null.
 */
package com.elverel.api.webclient.viewmodels.usernotifications;

public class UIPropertiesViewModel {
    private String m_label;
    private String m_hint;

    public UIPropertiesViewModel(String label, String hint) {
        m_label = label;
        m_hint = hint;
    }

    public String getLabel() {
        return m_label;
    }

    public String getHint() {
        return m_hint;
    }
}
