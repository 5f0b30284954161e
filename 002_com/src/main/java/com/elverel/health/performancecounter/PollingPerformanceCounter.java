package com.elverel.health.performancecounter;

import com.google.common.base.Supplier;

/**
 * A counter whose value is read from its supplier each time it is asked for.
 */
public class PollingPerformanceCounter extends PerformanceCounter
{
    private final Supplier<Long> m_supplier;

    public PollingPerformanceCounter(String name, String description, Supplier<Long> supplier)
    {
        super(name, description);
        m_supplier = supplier;
    }

    @Override
    public long getValue()
    {
        Long value = m_supplier.get();
        return value == null ? 0L : value;
    }
}
