/*
 * Holds a display label and a sort order used by channel, group and bucket metadata. Both have
 * private setters that nothing in the class calls, and an order that is never set reads as 0.
 */
package com.elverel.domain.usernotifications.services.settings.metadata;

import com.google.common.base.MoreObjects;

public class UIMeta {
    private String m_label;
    private int m_order;

    private void setLabel(String label) {
        this.m_label = label;
    }

    private void setOrder(int order) {
        this.m_order = order;
    }

    public String getLabel() {
        return m_label;
    }

    public int getOrder() {
        return m_order;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("label", m_label)
                .add("order", m_order)
                .toString();
    }
}
