package com.elverel.domain.content.databases.observers;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.Map;

public interface IDatabaseEvent {
  Long getId();

  EventType getEventType();

  Date getEventCreatedAt();

  int getSiteId();

  int getDatabaseId();

  String getUri();

  /**
   * Each constant carries a fixed integer code that round-trips through toInteger() and
   * valueOf(int). The codes must stay unique.
   */
  enum EventType {
    CREATED(0),
    UPDATED(1),
    DELETED(2),
    TOMBSTONED(3),
    UNTOMBSTONED(4);

    private final int m_intValue;

    private static final Map<Integer, EventType> EVENT_TYPE_MAP;

    EventType(int intValue) {
      m_intValue = intValue;
    }

    static {
      // Static initializers run after the enum constants are built, so values() is complete at
      // this point. Guava's build() throws IllegalArgumentException on a duplicate code.
      ImmutableMap.Builder<Integer, EventType> builder = ImmutableMap.builder();
      for (EventType crudOperationObserved : EventType.values()) {
        builder.put(crudOperationObserved.toInteger(), crudOperationObserved);
      }
      EVENT_TYPE_MAP = builder.build();
    }

    /**
     * Converts integer representation to enum value.
     *
     * @param eventType integer representation of a database event.
     */
    public static EventType valueOf(int eventType) {
      // Returns null for a code with no constant, for example valueOf(7). This overloads the
      // implicit valueOf(String), which throws instead.
      return EVENT_TYPE_MAP.get(eventType);
    }

    /**
     * Gets integer representation of this enum value.
     *
     * @return integer value of the database event.
     */
    public int toInteger() {
      return m_intValue;
    }
  }
}
