/*
 * Runs a Thrift status server on a local transport whose name is derived from the service name,
 * serving requests on its own thread. start builds the transport, launches a thread that creates a
 * single-threaded TSimpleServer with a binary input protocol and then blocks in serve, and waits
 * on a latch until the server object exists. stop asks that server to stop.
 */
package com.elverel.service.status;

import com.google.common.base.Preconditions;
import com.elverel.service.Services;
import com.elverel.service.thrift.ServerTransportFactory;

import java.util.concurrent.CountDownLatch;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server for handling service status rpc requests.
 */
public class ServiceStatusServer
{
    private static Logger s_logger = LoggerFactory.getLogger(ServiceStatusServer.class);
    private final TProcessor m_processor;
    private final String m_servicePipeName;
    private final String m_serviceName;
    private TServer m_server;

    public ServiceStatusServer(TProcessor processor, String serviceName)
    {
        Preconditions.checkNotNull(processor);
        Preconditions.checkNotNull(serviceName);
        m_processor = processor;
        m_serviceName = serviceName;
        m_servicePipeName = Services.formatPipeName(serviceName);
    }

    /**
     * Start listening for incoming status requests.
     */
    public synchronized void start()
    {
        try
        {
            // Prepare to accept new connections.
            final TServerTransport serverTransport = ServerTransportFactory.newServerTransportInstance(m_servicePipeName);

            // The latch makes start return only after m_server is assigned, so a stop called right
            // after start finds the server rather than null.
            final CountDownLatch started = new CountDownLatch(1);
            new Thread(() -> {
                s_logger.info("Starting status server for " + m_serviceName);

                m_server = new TSimpleServer(
                    new TServer.Args(serverTransport)
                        .processor(m_processor)
                        .inputProtocolFactory(new TBinaryProtocol.Factory(true, true)));
                started.countDown();
                m_server.serve();
            }, "StatusServerThread_" + m_serviceName).start();

            started.await();
        }
        catch (Exception e)
        {
            // Failures creating the transport, or an interrupt while waiting, reach the caller
            // unchecked; exceptions thrown inside the server thread do not pass through here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Stop the server.
     */
    public synchronized void stop()
    {
        // Before start has created a server, stop does nothing.
        if (m_server != null)
        {
            s_logger.info("Stopping status server for " + m_serviceName);
            m_server.stop();
        }
    }
}
