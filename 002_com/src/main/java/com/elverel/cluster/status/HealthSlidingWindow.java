package com.elverel.cluster.status;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The outcomes of the last N checks. The checked thing counts as unhealthy once the window is full
 * and more than half of the checks in it failed; until the window is full it counts as healthy.
 */
public class HealthSlidingWindow
{
    private final int m_size;
    private final Deque<Boolean> m_outcomes;
    private int m_failures;

    public HealthSlidingWindow(int size)
    {
        if (size <= 0)
        {
            throw new IllegalArgumentException("window size must be positive, got " + size);
        }
        m_size = size;
        m_outcomes = new ArrayDeque<>(size);
    }

    public synchronized void addSuccess()
    {
        add(true);
    }

    public synchronized void addFailure()
    {
        add(false);
    }

    private void add(boolean success)
    {
        if (m_outcomes.size() == m_size && !m_outcomes.removeFirst())
        {
            m_failures--;
        }
        m_outcomes.addLast(success);
        if (!success)
        {
            m_failures++;
        }
    }

    public synchronized boolean isHealthy()
    {
        return m_outcomes.size() < m_size || m_failures * 2 <= m_size;
    }
}
