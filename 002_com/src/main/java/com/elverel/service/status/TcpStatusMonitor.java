/*
 * Opens a new socket for each probe and closes it at once. The factory gets the host, port and
 * outcome, plus the exception when connecting failed.
 */
package com.elverel.service.status;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Judges a service by whether a TCP connection to it can be opened within the timeout.
 */
public class TcpStatusMonitor<S> implements IStatusMonitor<S>
{
    private final IStatusFactory<TcpStatusContext, S> m_factory;
    private final String m_host;
    private final int m_port;
    private final int m_connectTimeoutMs;

    public TcpStatusMonitor(IStatusFactory<TcpStatusContext, S> factory, String host, int port, int connectTimeoutMs)
    {
        m_factory = Preconditions.checkNotNull(factory);
        m_host = host;
        m_port = port;
        m_connectTimeoutMs = connectTimeoutMs;
    }

    @Override
    public S getStatus()
    {
        try (Socket socket = new Socket())
        {
            // A timeout of 0 waits without limit. A negative timeout, or a port outside 0 to
            // 65535, throws IllegalArgumentException, which is caught below like any connection
            // failure.
            socket.connect(new InetSocketAddress(m_host, m_port), m_connectTimeoutMs);
            return m_factory.createStatus(new TcpStatusContext(m_host, m_port, true), null);
        }
        catch (IOException | IllegalArgumentException e)
        {
            return m_factory.createStatus(new TcpStatusContext(m_host, m_port, false), e);
        }
    }
}
