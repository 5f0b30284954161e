/*
 * Sends ZooKeeper's "ruok" command over a new connection and reads until the server closes it,
 * passing the reply text to the factory. Any failure gives an empty reply plus the exception.
 * createSocket uses plain TCP, or a TLS socket over an already connected plain socket when
 * certificates are present and secure.
 */
package com.elverel.service.status;

import com.google.common.base.Preconditions;
import com.google.common.io.CharStreams;
import com.elverel.tabadmin.agent.zookeeper.auth.ZooKeeperClientCertificates;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Asks a ZooKeeper server the four-letter command "ruok" and hands its reply ("imok" when it is
 * well) to the factory. With client certificates the connection is made over TLS.
 */
public class ZooKeeperStatusMonitor<S> implements IStatusMonitor<S>
{
    static final int TIMEOUT_MS = 5000;

    private final IStatusFactory<ZooKeeperStatusContext, S> m_factory;
    private final String m_host;
    private final int m_port;
    private final ZooKeeperClientCertificates m_certificates;

    public ZooKeeperStatusMonitor(IStatusFactory<ZooKeeperStatusContext, S> factory, String host, int port,
                                  ZooKeeperClientCertificates certificates)
    {
        m_factory = Preconditions.checkNotNull(factory);
        m_host = host;
        m_port = port;
        m_certificates = certificates;
    }

    @Override
    public S getStatus()
    {
        try (Socket socket = createSocket())
        {
            // Bounds each read at 5 seconds, so a server that never answers or never closes makes
            // the read throw instead of hanging.
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write("ruok".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            // Reading to end of stream relies on the server closing the connection after its
            // reply.
            String response = CharStreams.toString(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            return m_factory.createStatus(new ZooKeeperStatusContext(m_host, m_port, response), null);
        }
        catch (Exception e)
        {
            return m_factory.createStatus(new ZooKeeperStatusContext(m_host, m_port, null), e);
        }
    }

    private Socket createSocket() throws Exception
    {
        if (m_certificates != null && m_certificates.isSecure())
        {
            Socket plain = new Socket();
            try
            {
                plain.connect(new InetSocketAddress(m_host, m_port), TIMEOUT_MS);
                // Connecting the plain socket first lets TIMEOUT_MS bound the TCP connect. With
                // autoClose true, closing the TLS socket also closes the plain one.
                return m_certificates.createSslContext().getSocketFactory().createSocket(plain, m_host, m_port, true);
            }
            catch (Exception e)
            {
                // No caller holds the plain socket yet, so it is closed here before rethrowing.
                plain.close();
                throw e;
            }
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(m_host, m_port), TIMEOUT_MS);
        return socket;
    }
}
