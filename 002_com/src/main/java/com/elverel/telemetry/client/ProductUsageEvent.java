package com.elverel.telemetry.client;

import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One product usage event: its category, when it happened, and its properties. */
public class ProductUsageEvent
{
    private final TelemetryEventCategory m_category;
    private final Instant m_timestamp = Instant.now();
    private final Map<String, Object> m_properties = new LinkedHashMap<>();

    public ProductUsageEvent(TelemetryEventCategory category)
    {
        m_category = category;
    }

    public TelemetryEventCategory getCategory()
    {
        return m_category;
    }

    public Instant getTimestamp()
    {
        return m_timestamp;
    }

    /** Sets the property; numbers and booleans are kept as such, other values as their strings. */
    public ProductUsageEvent setProperty(String name, Object value)
    {
        if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String)
        {
            m_properties.put(name, value);
        }
        else
        {
            m_properties.put(name, value.toString());
        }
        return this;
    }

    public Map<String, Object> getProperties()
    {
        return Collections.unmodifiableMap(m_properties);
    }

    @Override
    public String toString()
    {
        return m_category + m_properties.toString();
    }
}
