package com.elverel.tabadmin.util;

import com.google.common.base.Preconditions;

import java.util.function.Supplier;

/**
 * Asks the supplier it wraps once, on the first get, and returns that value from then on. A get
 * that throws leaves nothing remembered, so the next get asks again. Safe for several threads.
 */
public final class MemoizingSupplier<T> implements Supplier<T> {

    private final Supplier<T> m_delegate;
    private volatile boolean m_initialized;
    private T m_value;

    public MemoizingSupplier(Supplier<T> delegate) {
        m_delegate = Preconditions.checkNotNull(delegate);
    }

    @Override
    public T get() {
        if (!m_initialized) {
            synchronized (this) {
                if (!m_initialized) {
                    m_value = m_delegate.get();
                    m_initialized = true;
                }
            }
        }
        return m_value;
    }
}
