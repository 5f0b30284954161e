/*
 * Names the kind of extract refresh; the runner sends the toString text as the refreshType
 * attribute.
 */
package com.elverel.domain.online.remoteagents;

public enum RemoteExtractRefreshType
{
    FULL("FULL"),
    INCREMENTAL("INCREMENTAL");

    private final String m_str;

    RemoteExtractRefreshType(String val)
    {
        m_str = val;
    }

    @Override
    public String toString()
    {
        return m_str;
    }
}
