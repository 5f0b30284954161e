/*
 * Typed record-changed event whose payload is a host.
 */
package com.elverel.tabadmin.agent.topology.events;

import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;
import com.elverel.tabadmin.topology.Host;

public class HostRecordChangedEvent extends RecordChangedEvent<Host>
{
    /**
     * Forwards host and remove flag unchanged to parent.
     */
    public HostRecordChangedEvent(Host host, boolean remove)
    {
        super(host, remove);
    }
}
