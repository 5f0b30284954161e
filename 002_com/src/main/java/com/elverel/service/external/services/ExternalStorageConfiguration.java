package com.elverel.service.external.services;

import org.springframework.stereotype.Component;

/**
 * The state of the move to external storage: whether an enable-external-storage job is under way,
 * during which the file store and data engine data are being moved.
 */
@Component
public class ExternalStorageConfiguration {

    private volatile boolean m_enablePending;

    /** Marks an enable-external-storage job as started (true) or ended (false). */
    public void setEnablePending(boolean enablePending) {
        m_enablePending = enablePending;
    }

    public boolean isEnablePending() {
        return m_enablePending;
    }
}
