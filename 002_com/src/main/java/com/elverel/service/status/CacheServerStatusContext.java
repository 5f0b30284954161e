package com.elverel.service.status;

/**
 * The outcome of pinging a cache server (Redis).
 */
public class CacheServerStatusContext
{
    private final boolean m_responded;

    public CacheServerStatusContext(boolean responded)
    {
        m_responded = responded;
    }

    public boolean responded()
    {
        return m_responded;
    }
}
