/*
 * Base for the client-facing dimensions (channels, groups, buckets): an id plus a label-and-hint
 * UI block, both set by subclass constructors.
 */
package com.elverel.api.webclient.viewmodels.usernotifications;

public class DimensionViewModel {
    private String m_id;
    private UIPropertiesViewModel m_ui;

    public String getId() {
        return m_id;
    }

    public void setId(String id) {
        m_id = id;
    }

    public UIPropertiesViewModel getUi() {
        return m_ui;
    }

    public void setUi(UIPropertiesViewModel ui) {
        m_ui = ui;
    }
}
