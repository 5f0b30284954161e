/*
 * Wraps a ClusterNode record and its deleted flag in the generic record-change event, and adds the
 * time the change happened.
 */
package com.elverel.tabadmin.agent.topology.events;

import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;
import com.elverel.tabadmin.topology.ClusterNode;

// Event raised when a ClusterNode record changes
public class ClusterNodeRecordChangedEvent extends RecordChangedEvent<ClusterNode> {
   private final long m_eventTime;

   public ClusterNodeRecordChangedEvent(ClusterNode record, long eventTime, boolean recordDeleted) {
      super(record, recordDeleted);
      // The time is stored exactly as passed, with no check of its range or unit.
      m_eventTime = eventTime;
   }

   public long getEventTime() {
      return m_eventTime;
   }
}
