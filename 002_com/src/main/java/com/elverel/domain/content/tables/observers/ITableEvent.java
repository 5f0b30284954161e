/*
 * Declares read access to a recorded table event: its id, event type, creation time, site and
 * table ids, and uri. It also defines EventType, which maps each event type to a fixed integer and
 * back.
 */
package com.elverel.domain.content.tables.observers;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.Map;

/**
 * Structure capturing the main attributes of a Table event.
 */
public interface ITableEvent
{
    Long getId();

    EventType getEventType();

    Date getEventCreatedAt();

    int getSiteId();

    int getTableId();

    String getUri();

    /**
     * Distinguish between the different Table event types. Each type is mapped to a fixed integer value.
     */
    enum EventType
    {
        CREATED(0),
        UPDATED(1),
        DELETED(2),
        TOMBSTONE(3),
        UNTOMBSTONE(4);

        private final int m_intValue;
        private static final Map<Integer, EventType> EVENT_TYPE_MAP;
        /**
         * Builds the integer-to-type lookup once at class load from values(); two constants
         * sharing an integer would make ImmutableMap.Builder.build throw IllegalArgumentException.
         */
        static
        {
            ImmutableMap.Builder<Integer, EventType> builder = ImmutableMap.builder();

            for (EventType crudOperationObserved : EventType.values())
                builder.put(crudOperationObserved.toInteger(), crudOperationObserved);

            EVENT_TYPE_MAP = builder.build();
        }
        EventType(int intValue)
        {
            m_intValue = intValue;
        }

        /**
         * Returns null for an integer no constant uses: valueOf(2) gives DELETED, while valueOf(9)
         * gives null.
         */
        public static EventType valueOf(int eventType)
        {
            return EVENT_TYPE_MAP.get(eventType);
        }

        public int toInteger()
        {
            return m_intValue;
        }
    }
}
