/*
 * Ties the generic record-changed event to configuration settings, carrying the changed settings
 * and a flag marking the change as a deletion.
 */
package com.elverel.tabadmin.agent.configuration.events;

import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;
import com.elverel.tabadmin.configuration.IConfigurationSettings;

public class ConfigurationRecordChangedEvent extends RecordChangedEvent<IConfigurationSettings> {
    public ConfigurationRecordChangedEvent(IConfigurationSettings data, boolean deleted) {
        super(data, deleted);
    }
}
