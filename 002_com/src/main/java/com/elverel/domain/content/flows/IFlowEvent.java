/*
 * Describes a recorded change to a flow, giving the flow and site, the time and the kind of
 * change; EventType maps each kind to an integer code.
 */
package com.elverel.domain.content.flows;

import com.google.common.collect.ImmutableMap;

import java.util.Date;
import java.util.Map;

@SuppressWarnings("unused")
public interface IFlowEvent {

    int getId();

    int getFlowId();

    EventType getEventType();

    Date getEventCreatedAt();

    int getSiteId();

    enum EventType {
        CREATED(0),
        UPDATED(1),
        DELETED(2),
        MODEL_READY(3),
        MODEL_FAILED(4);

        /**
         * Built once with ImmutableMap, so the code-to-constant table cannot change after the
         * class loads.
         */
        private static final Map<Integer, EventType> INT_TO_EVENT_TYPE;

        static {
            ImmutableMap.Builder<Integer, EventType> builder = ImmutableMap.builder();
            INT_TO_EVENT_TYPE =
                builder
                    .put(0, CREATED)
                    .put(1, UPDATED)
                    .put(2, DELETED)
                    .put(3, MODEL_READY)
                    .put(4, MODEL_FAILED)
                    .build();
        }

        private final int m_intValue;

        EventType(int intValue) {
            m_intValue = intValue;
        }

        /**
         * Returns null for a code with no entry, such as 5 or -1, rather than throwing; this int
         * overload sits beside the enum's built-in valueOf(String).
         */
        public static EventType valueOf(int eventType) {
            return INT_TO_EVENT_TYPE.get(eventType);
        }

        public int toInteger() {
            return m_intValue;
        }
    }
}
