/*
 * Base for counters that keeps a fixed name and description, which the JMX publisher uses as each
 * attribute's name and description, and leaves getValue to subclasses.
 */
package com.elverel.health.performancecounter;

/**
 * A named value that a performance counter manager publishes.
 */
public abstract class PerformanceCounter
{
    private final String m_name;
    private final String m_description;

    protected PerformanceCounter(String name, String description)
    {
        m_name = name;
        m_description = description;
    }

    public String getName()
    {
        return m_name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public abstract long getValue();
}
