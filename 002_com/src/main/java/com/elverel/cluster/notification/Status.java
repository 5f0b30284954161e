package com.elverel.cluster.notification;

import com.elverel.cluster.util.ILocStrings;

/**
 * Whether a monitored service is up or down.
 */
public enum Status {
    UP("status.up"),
    DOWN("status.down");

    private final String m_key;

    private Status(String key) {
        m_key = key;
    }

    /** The localized text of the status, as notifications carry it. */
    public String getLocalizedText(ILocStrings strings) {
        return strings.getString(m_key);
    }
}
