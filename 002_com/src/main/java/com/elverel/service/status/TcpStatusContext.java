/*
 * An immutable result of one TCP probe: the host and port tried and whether the connection opened,
 * passed by TcpStatusMonitor to its factory.
 */
package com.elverel.service.status;

/**
 * The outcome of a TCP connection attempt.
 */
public class TcpStatusContext
{
    private final String m_host;
    private final int m_port;
    private final boolean m_connected;

    public TcpStatusContext(String host, int port, boolean connected)
    {
        m_host = host;
        m_port = port;
        m_connected = connected;
    }

    public String getHost()
    {
        return m_host;
    }

    public int getPort()
    {
        return m_port;
    }

    public boolean connected()
    {
        return m_connected;
    }
}
