package com.elverel.service.status;

/**
 * The outcome of asking a ZooKeeper server "ruok": its reply, empty when there was none.
 */
public class ZooKeeperStatusContext
{
    private final String m_host;
    private final int m_port;
    private final String m_response;

    public ZooKeeperStatusContext(String host, int port, String response)
    {
        m_host = host;
        m_port = port;
        m_response = response == null ? "" : response;
    }

    public String getHost()
    {
        return m_host;
    }

    public int getPort()
    {
        return m_port;
    }

    public String getResponse()
    {
        return m_response;
    }
}
