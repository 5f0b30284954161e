/*
 * Serves FileStoreStatus requests over Thrift on the port from FileStoreSettings, passing them
 * through a ClientIPWhitelistProcessor built from the configured hosts. run binds the socket,
 * starts a thread-pool server on its own thread and returns once the server object exists; stop
 * halts that server if it was created.
 */
package com.elverel.tdfs.filestore.status;

import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.thriftauth.ClientIPWhitelistProcessor;
import com.elverel.tdfs.common.thriftauth.IPUtils;

import java.util.concurrent.CountDownLatch;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A thrift service that accepts lightweight FileStoreStatus requests over the network.
 */
@Component
public class StatusService {

    private static Logger s_logger = Logger.getLogger(StatusService.class);

    private int m_port;

    private TServer m_server;

    private final FileStoreStatusProcessor m_fileStoreStatusProcessor;

    private final FileStoreSettings m_fileStoreSettings;

    @Autowired
    public StatusService(FileStoreSettings fileStoreSettings, FileStoreStatusProcessor processor) {
        m_fileStoreSettings = fileStoreSettings;
        m_fileStoreStatusProcessor = processor;
        m_port = m_fileStoreSettings.getFileStoreStatusPort();
    }

	public int getPort() {
        return m_port;
    }

    @PostConstruct
    public void run() throws Exception {

        // This function MUST be non blocking.  The server starts up to serve new connections in a new thread,
        // and that thread countdowns the CountdownLatch once the server has been created.
        // Therefore, we wait while the server is starting up.
        try {
            // The socket is opened on the calling thread so that a bind failure surfaces here as
            // TTransportException and is rethrown as IllegalStateException, failing bean
            // initialization.
            final TServerTransport serverTransport = new TServerSocket(m_port);

            final CountDownLatch started = new CountDownLatch(1);

            ClientIPWhitelistProcessor whitelistProcessor = new ClientIPWhitelistProcessor(m_fileStoreStatusProcessor, IPUtils.getAllWorkerAddresses(m_fileStoreSettings.getAllHosts()));
            new Thread(new Runnable() {
                public void run() {
                    s_logger.info(String.format("Starting Status Service on port %d", m_port));
                    m_server = new TThreadPoolServer(
                            new TThreadPoolServer.Args(serverTransport).processor(whitelistProcessor));
                    // Counted down only after m_server is assigned, so once run returns, stop sees
                    // the server; serve() then blocks this thread until the server is stopped.
                    started.countDown();
                    m_server.serve();
                }
            }).start();

            started.await();

        } catch (TTransportException e) {
            String message = "Status Service did not start";
            s_logger.error(message, e);
            throw new IllegalStateException(message, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without an error, while the server thread
            // keeps starting on its own.
            Thread.currentThread().interrupt();
        }
    }

    public void stop() {

        // m_server stays null if run failed before the server thread assigned it, and then stop
        // does nothing.
        if (m_server != null) {
            m_server.stop();
            s_logger.info("Status Service is stopped");
        }
    }
}
