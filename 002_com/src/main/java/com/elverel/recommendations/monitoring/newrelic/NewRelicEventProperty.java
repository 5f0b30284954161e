/*
 * Attribute names carried on trainer monitoring events. toString yields the exact key that
 * NewRelicEventService puts into each event's attribute map.
 */
package com.elverel.recommendations.monitoring.newrelic;

enum NewRelicEventProperty {

    TRAINER_NAME("trainerName"),
    POD_ID("podId"),
    POD_UNIVERSE("podUniverse"),
    POD_NAME("podName"),
    SITE_ID("siteId"),
    SITE_LUID("siteLuid"),
    DURATION("duration"),
    ERROR("error"),
    ERROR_TYPE("errorType");

    private final String m_eventProperty;

    NewRelicEventProperty(String eventProperty) {
        m_eventProperty = eventProperty;
    }

    @Override
    public String toString() {
        return m_eventProperty;
    }
}
