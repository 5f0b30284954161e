/*
 * Holds display metadata for one notification channel: its channel constant plus UI label and
 * order. The setters are private and nothing in the class calls them, so the fields stay null
 * unless set by reflection, such as by a data-binding library.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.google.common.base.MoreObjects;
import com.elverel.domain.usernotifications.services.settings.Constants;

public class ChannelMeta {
    private Constants.Channel m_ch;
    private UIMeta m_uiMeta;

    private void setId(Constants.Channel ch) {
        this.m_ch = ch;
    }

    private void setUI(UIMeta uiMeta) {
        this.m_uiMeta = uiMeta;
    }

    public Constants.Channel getId() {
        return m_ch;
    }

    public UIMeta getUI() {
        return m_uiMeta;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", m_ch)
                .add("ui", m_uiMeta)
                .toString();
    }
}
