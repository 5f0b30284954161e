package com.elverel.db.datasource.db;

/**
 * How long one wait for a pooled connection took, and whether a connection was obtained.
 */
class OpenRecord
{
    private final double m_timeInMs;
    private final boolean m_success;

    OpenRecord(double timeInMs, boolean success)
    {
        m_timeInMs = timeInMs;
        m_success = success;
    }

    double getTimeInMs()
    {
        return m_timeInMs;
    }

    boolean isSuccess()
    {
        return m_success;
    }
}
