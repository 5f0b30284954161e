package com.elverel.utils;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * A value computed by the supplier and kept for the time to live; the first get() after it ran out
 * computes it again.
 */
public class CachedValue<T>
{
    private final Supplier<T> m_supplier;
    private final long m_ttlNanos;
    private T m_value;
    private long m_expiresAtNanos;
    private boolean m_hasValue;

    public CachedValue(Supplier<T> supplier, Duration timeToLive)
    {
        m_supplier = supplier;
        m_ttlNanos = timeToLive.toNanos();
    }

    public synchronized T get()
    {
        long now = System.nanoTime();
        if (!m_hasValue || now - m_expiresAtNanos >= 0)
        {
            m_value = m_supplier.get();
            m_expiresAtNanos = now + m_ttlNanos;
            m_hasValue = true;
        }
        return m_value;
    }

    public Supplier<T> getSupplier()
    {
        return m_supplier;
    }
}
