/*
 * Exposes the database maintenance handler as a Thrift server on a socket. The constructor reads
 * the port, binds the socket and builds the server. Spring calls start after construction, which
 * runs the blocking serve loop on a background daemon thread, and stop before destruction, which
 * closes the socket, stops the server and drains that thread.
 */
package com.elverel.db.maintenance;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.db.maintenance.endpoint.DatabaseMaintenance;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.IOUtils;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Purpose: manages the exposure of the Database Maintenance via Thrift.
 */
@Component
public class DatabaseMaintenanceService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseMaintenanceService.class);

    /**
     * Seconds that stop waits on each of its two termination attempts, so stop can wait up to
     * twenty seconds in all.
     */
    private static final long EXECUTOR_SHUTDOWN_TIMEOUT = 10;

    private TServer m_server;
    private TServerTransport m_transport;
    /**
     * Single daemon thread with an unbounded queue that only ever receives the serve loop; as a
     * daemon it does not keep the JVM alive if stop is never called.
     */
    private ExecutorService m_executor = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(),
            new ThreadFactoryBuilder()
                    .setNameFormat("DatabaseMaintenanceServiceThread")
                    .setDaemon(true)
                    .build(),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Creates a new instance of the database maintenance service.
     * The port is read from the {@link DatabaseMaintenanceAppEnvironment}.
     *
     * This constructor must initalize Thrift for us.
     *
     * @param appEnvironment the environment providing the service configuration.
     * @param handler the handler serving the Thrift requests.
     */
    @Autowired
    public DatabaseMaintenanceService(DatabaseMaintenanceAppEnvironment appEnvironment,
                                      DatabaseMaintenanceServiceHandler handler)
            throws TTransportException {

        // The property must hold a decimal integer; if it is missing or not a number, parseInt
        // throws and the bean cannot be created.
        int serverPort = Integer.parseInt(appEnvironment.getProperty("databasemaintenance.port"));

        LOGGER.info("Creating Thrift server on port {}", serverPort);
        // The socket is bound here, so a port already in use fails bean creation rather than
        // start.
        m_transport = new TServerSocket(serverPort);
        final TProcessor processor = new DatabaseMaintenance.Processor(handler);
        m_server = new TThreadPoolServer(
                new TThreadPoolServer.Args(m_transport)
                    .processor(processor)
                    .inputProtocolFactory(new TBinaryProtocol.Factory(true, true))
                    .minWorkerThreads(2));
    }

    /**
     * Starts running the Thrift server asynchronously.
     */
    @PostConstruct
    public void start() {
        // serve() blocks until the server is stopped, so it runs on the executor to keep start
        // from blocking Spring startup.
        m_executor.submit(() -> {
            LOGGER.info("Starting Thrift server...");
            m_server.serve();
        });
    }

    /**
     * Stops the service opened by this Thrift service. This includes shutting down the returned
     * {@link TServer}.
     */
    @PreDestroy
    public void stop() {
        LOGGER.info("Stopping DatabaseMaintenanceService");
        // Closing the socket and stopping the server let serve() return, which frees the executor
        // thread for the termination wait below.
        IOUtils.closeQuietly(m_transport);
        if (m_server != null) {
            m_server.stop();
        }

        m_executor.shutdown();

        try {
            // Waits gracefully first, then shutdownNow interrupts the thread and waits once more;
            // the error is logged only if both waits time out.
            if (!m_executor.awaitTermination(EXECUTOR_SHUTDOWN_TIMEOUT, TimeUnit.SECONDS)) {
                m_executor.shutdownNow();
                if (!m_executor.awaitTermination(EXECUTOR_SHUTDOWN_TIMEOUT, TimeUnit.SECONDS)) {
                    LOGGER.error("ThreadPool Executor did not terminate");
                }
            }
        } catch (InterruptedException ie) {
            // If this thread is interrupted while waiting, force the executor down and restore the
            // interrupt flag so callers still see it.
            m_executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }
}
