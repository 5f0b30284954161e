/*
 * Describes a stored workbook event with its id, workbook, site, time and type. The nested enum
 * maps each type to a fixed integer code and back again.
 */
package com.elverel.domain.content.workbooks;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.Map;

/**
 * This is simply a notification of when a workbook was created, updated, or deleted.
 */
public interface IWorkbookEvent {

    long getId();

    int getWorkbookId();

    int getSiteId();

    Date getEventTime();

    EventType getEventType();

    enum EventType {
        CREATED(1),
        UPDATED(2),
        DELETED(3);

        /**
         * Filled in a static block after the constants exist. It maps 1, 2 and 3 back to CREATED,
         * UPDATED and DELETED.
         */
        private static final Map<Integer, EventType> INT_TO_EVENT_TYPE;
        static {
            final ImmutableMap.Builder<Integer, EventType> intToEventMapBuilder = ImmutableMap.builder();
            INT_TO_EVENT_TYPE = intToEventMapBuilder
                .put(CREATED.toInteger(), CREATED)
                .put(UPDATED.toInteger(), UPDATED)
                .put(DELETED.toInteger(), DELETED)
                .build();
        }

        private final int m_intValue;

        EventType(final int eventTypeInt) {
            m_intValue = eventTypeInt;
        }

        /**
         * Overloads the built-in valueOf(String) with an int lookup. An unknown code such as 4
         * returns null from the map instead of throwing.
         */
        public static EventType valueOf(final int eventType) {
            return INT_TO_EVENT_TYPE.get(eventType);
        }

        public int toInteger() {
            return m_intValue;
        }
    }
}
