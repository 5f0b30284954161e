/*
 * Holds a thread-safe count that starts at zero and can only be incremented; each increment
 * returns the new value, and getValue reads the current value.
 */
package com.elverel.health.performancecounter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A counter that only goes up.
 */
public class IncreasingPerformanceCounter extends PerformanceCounter
{
    private final AtomicLong m_value = new AtomicLong();

    public IncreasingPerformanceCounter(String name, String description)
    {
        super(name, description);
    }

    public long increment()
    {
        return m_value.incrementAndGet();
    }

    @Override
    public long getValue()
    {
        return m_value.get();
    }
}
