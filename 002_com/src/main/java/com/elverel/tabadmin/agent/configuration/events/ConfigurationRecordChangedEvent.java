/*
 * Carries a changed or deleted cluster configuration record, adding a modification time and a flag
 * for whether the run-as user changed. Both extra values are fixed at construction and only read
 * back.
 */
package com.elverel.tabadmin.agent.configuration.events;

import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;
import com.elverel.tabadmin.configuration.IClusterConfiguration;

public class ConfigurationRecordChangedEvent extends RecordChangedEvent<IClusterConfiguration> {
    private final long m_mtime;
    private final boolean m_runAsUserChanged;

    public ConfigurationRecordChangedEvent(IClusterConfiguration data, long mtime, boolean deleted,
            boolean runAsUserChanged) {
        // The record and deleted flag go to the parent event, and the two extra values are stored
        // here unchanged.
        super(data, deleted);
        m_mtime = mtime;
        m_runAsUserChanged = runAsUserChanged;
    }

    public long getMtime() {
        return m_mtime;
    }

    public boolean getRunAsUserChanged() {
        return m_runAsUserChanged;
    }
}
