/*
 * Holds a thread-safe long that starts at zero and that callers raise or lower by one, each call
 * returning the new value; nothing stops it from going below zero.
 */
package com.elverel.health.performancecounter;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A counter that goes up and down.
 */
public class LongPerformanceCounter extends PerformanceCounter
{
    private final AtomicLong m_value = new AtomicLong();

    public LongPerformanceCounter(String name, String description)
    {
        super(name, description);
    }

    public long increment()
    {
        return m_value.incrementAndGet();
    }

    public long decrement()
    {
        return m_value.decrementAndGet();
    }

    @Override
    public long getValue()
    {
        return m_value.get();
    }
}
