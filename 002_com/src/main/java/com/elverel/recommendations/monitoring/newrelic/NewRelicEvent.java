/*
 * Builds one New Relic custom event. The event name is fixed from the type at construction, and
 * attributes are collected by name. send logs the event at debug level and then records it through
 * the agent's Insights API.
 */
package com.elverel.recommendations.monitoring.newrelic;

import com.newrelic.api.agent.NewRelic;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NewRelicEvent {

    private final String m_eventName;
    private final HashMap<String, Object> m_attributes;
    private static final Logger LOGGER = LoggerFactory.getLogger(NewRelicEvent.class);

    public NewRelicEvent(NewRelicEventType type) {
        m_eventName = type.toString();
        m_attributes = new HashMap<>();
    }

    /**
     * Adding an existing name replaces the earlier value, so each attribute appears once.
     */
    public void addAttribute(String name, Object value) {
        m_attributes.put(name, value);
    }

    public void send() {
        LOGGER.debug("Sent NewRelicEvent: EventName: [{}], Attributes: [{}]", m_eventName, m_attributes);
        NewRelic.getAgent().getInsights().recordCustomEvent(m_eventName, m_attributes);
    }
}
