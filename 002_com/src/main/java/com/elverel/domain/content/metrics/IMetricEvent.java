/*
 * Records a change to a metric on a site: an event id, the time, and whether the metric was
 * created, updated or deleted.
 */
package com.elverel.domain.content.metrics;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.Map;

public interface IMetricEvent {
  public enum EventType {
    CREATED(1),
    UPDATED(2),
    DELETED(3);

    EventType(int intValue) {
      m_intValue = intValue;
    }

    public int toInteger() {
      return m_intValue;
    }

    /**
     * Looks the code up in INT_TO_EVENT_TYPE, e.g. 2 gives UPDATED; a code with no entry returns
     * null rather than throwing.
     */
    public static EventType valueOf(int eventType) {
      return INT_TO_EVENT_TYPE.get(eventType);
    }

    private final int m_intValue;

    private static final Map<Integer, EventType> INT_TO_EVENT_TYPE;

    static {
      ImmutableMap.Builder<Integer, EventType> b = new ImmutableMap.Builder<>();
      INT_TO_EVENT_TYPE = b.put(1, CREATED)
          .put(2, UPDATED)
          .put(3, DELETED)
          .build();
    }
  }

  long getId();
  int getMetricId();
  int getSiteId();
  Date getEventTime();
  EventType getEventType();
}
