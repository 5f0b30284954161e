/*
 * Value object for an event category, equal to another exactly when the names match. The required
 * non-null name keeps equals, hashCode and toString free of nulls, and toString gives the bare
 * name that event logs print.
 */
package com.elverel.telemetry.client;

import java.util.Objects;

/** The category, or table, a usage event belongs to. */
public class TelemetryEventCategory
{
    private final String m_name;

    public TelemetryEventCategory(String name)
    {
        m_name = Objects.requireNonNull(name, "name");
    }

    public String getName()
    {
        return m_name;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof TelemetryEventCategory && m_name.equals(((TelemetryEventCategory) obj).m_name);
    }

    @Override
    public int hashCode()
    {
        return m_name.hashCode();
    }

    @Override
    public String toString()
    {
        return m_name;
    }
}
