package com.elverel.recommendations.instrumentation.newrelic;

/**
 * Used to identify the event that we are sending to newRelic. This is the name of the custom event type.
 */
enum EventType {
    /**
     * The string is the custom event type name used for every event sent, including sheet-level
     * failures.
     */
    VIEW_PROCESSED("Processed_View");

    private final String m_eventType;

    EventType(String type) {
        this.m_eventType = type;
    }

    @Override
    public String toString() {
        return m_eventType;
    }
}
