package com.elverel.service.status;

/**
 * The outcome of pinging a search server: whether it answered with an OK status.
 */
public class SearchServerStatusContext
{
    private final boolean m_response;

    public SearchServerStatusContext(boolean response)
    {
        m_response = response;
    }

    public boolean getResponse()
    {
        return m_response;
    }
}
