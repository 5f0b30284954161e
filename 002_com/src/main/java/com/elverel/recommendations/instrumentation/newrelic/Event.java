/*
 * Collects named attributes in a map, then records them as one custom event under the type's name
 * through the agent's Insights API on send.
 */
package com.elverel.recommendations.instrumentation.newrelic;

import com.newrelic.api.agent.NewRelic;

import java.util.HashMap;

/**
 * Contains all the properties of newRelic event that being recorded/custom event
 */
class Event
{
    private final String m_eventName;
    private final HashMap<String, Object> m_attributes;

    public Event(EventType type)
    {
        this.m_eventName = type.toString();
        m_attributes = new HashMap<>();
    }

    /**
     * Re-adding a name overwrites its earlier value.
     */
    public void addAttribute(String name, Object value)
    {
        m_attributes.put(name, value);
    }

    public void send()
    {
        NewRelic.getAgent().getInsights().recordCustomEvent(m_eventName, m_attributes);
    }
}
