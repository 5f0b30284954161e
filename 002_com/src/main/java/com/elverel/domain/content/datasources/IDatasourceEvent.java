package com.elverel.domain.content.datasources;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.Map;

/**
 * Represents an immutable event that records a creation, update or deletion of a datasource.
 * Instances are used to manage notification of modification events of datasources.
 */
public interface IDatasourceEvent {

  /**
   * Each type carries an integer code: CREATE is 1, UPDATE is 2 and DELETE is 3. A new type needs
   * both a constructor value and a map entry.
   */
  public enum EventType {
    CREATE(1), UPDATE(2), DELETE(3);

    private static final Map<Integer, EventType> INT_TO_EVENT_TYPE;

    static {
      ImmutableMap.Builder<Integer, EventType> builder = ImmutableMap.builder();
      // The keys must match the constructor values. ImmutableMap's build() throws on a duplicate
      // key, so a repeated code fails class initialisation.
      INT_TO_EVENT_TYPE = builder.put(1, CREATE).put(2, UPDATE).put(3, DELETE).build();
    }

    private final int m_intValue;

    private EventType(int intValue) {
      m_intValue = intValue;
    }

    // Looks the event type up by its integer value through an explicit map.
    public static EventType valueOf(int eventType) {
      // ImmutableMap.get returns null for an absent key, so an unknown code such as 0 or 4 gives
      // null instead of throwing.
      return INT_TO_EVENT_TYPE.get(eventType);
    }

    /**
     * Inverse of valueOf(int). For example, UPDATE gives 2, and valueOf(2) gives UPDATE.
     */
    public int toInteger() {
      return m_intValue;
    }
  }

  /** @return The event's sequential identifier. */
  long getId();

  /** @return The ID of the datasource being changed. */
  int getDatasourceId();

  /** @return The ID of the site on which the datasource exists. */
  int getSiteId();

  /** @return The last insertion time of this event. */
  Date getEventTime();

  /** @return The type of this datasource event. */
  EventType getEventType();
}
