/*
 * Holds a notification group's id and UI metadata, read-only from outside like the other metadata
 * classes.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.google.common.base.MoreObjects;

public class GroupMeta {
    private String m_name;
    private UIMeta m_uiMeta;

    private void setId(String name) {
        // The name is stored lowercase, so "Alerts" and "alerts" give the same id. A null name
        // throws NullPointerException.
        this.m_name = name.toLowerCase();
    }

    private void setUI(UIMeta uiMeta) {
        this.m_uiMeta = uiMeta;
    }

    public String getId() {
        return m_name;
    }

    public UIMeta getUI() {
        return m_uiMeta;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", m_name)
                .add("ui", m_uiMeta)
                .toString();
    }
}
