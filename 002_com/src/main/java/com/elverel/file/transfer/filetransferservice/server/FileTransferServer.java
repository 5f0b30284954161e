/*
 * Runs a Thrift thread-pool server for the file transfer service, backed by a
 * FileTransferServiceHandler that is built fresh on each serve() from the current host, port and
 * handlers. A daemon thread periodically deletes transfers left idle for the cleanup interval.
 * serve() sets everything up under the object's lock and then blocks outside it, so stop() and the
 * setters, which take the same lock, can run while it serves. stop() clears m_server, and a start
 * still pending notices this in preServe and declines to serve.
 */
package com.elverel.file.transfer.filetransferservice.server;

import com.elverel.file.transfer.endpoint.FileTransferService;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The file transfer server of a node: serves the file transfer service (binary protocol) with the
 * given handlers, keeping the transfer files in the transfers directory and deleting those left
 * idle for the cleanup interval. On a single-node installation it listens on the loopback address
 * only. {@link #run()} serves until {@link #stop()}.
 */
public class FileTransferServer implements Runnable
{
    private static final Logger s_logger = LoggerFactory.getLogger(FileTransferServer.class);
    /**
     * Caps the pool at 16 workers, and each connection is handled on one worker, so at most 16
     * clients are served at once.
     */
    private static final int MAX_WORKER_THREADS = 16;

    private final Path m_transfersDir;
    private final List<IMultiplexedFileTransferHandler> m_handlers;
    private final Supplier<Boolean> m_isSingleNode;
    private volatile String m_localHost;
    private volatile int m_localPort;
    private volatile Duration m_cleanupInterval;
    private FileTransferServiceHandler m_service;
    private TServer m_server;
    private ScheduledExecutorService m_cleaner;
    private ScheduledFuture<?> m_cleanup;

    public FileTransferServer(String localHost, int localPort, Duration cleanupInterval, Path transfersDir,
                              List<IMultiplexedFileTransferHandler> handlers, Supplier<Boolean> isSingleNode)
    {
        m_localHost = localHost;
        m_localPort = localPort;
        m_cleanupInterval = cleanupInterval;
        m_transfersDir = transfersDir;
        m_handlers = handlers;
        m_isSingleNode = isSingleNode;
    }

    @Override
    public void run()
    {
        try
        {
            serve();
        }
        catch (TTransportException e)
        {
            // Binding or listening failed: the error is only logged and run() returns, leaving
            // nothing served.
            s_logger.error("File transfer server could not listen on {}:{}", m_localHost, m_localPort, e);
        }
    }

    /** Serves until stopped; returns when the server stops. */
    public void serve() throws TTransportException
    {
        TServer server;
        synchronized (this)
        {
            // Each serve gets a new service, so transfers recorded in memory by an earlier run are
            // not carried over.
            m_service = new FileTransferServiceHandler(m_transfersDir, m_handlers, m_localHost, m_localPort);
            boolean singleNode = Boolean.TRUE.equals(m_isSingleNode.get());
            // "localhost" binds the loopback interface only, while the port-only address binds the
            // wildcard address, which other nodes can reach.
            InetSocketAddress address = singleNode
                ? new InetSocketAddress("localhost", m_localPort)
                : new InetSocketAddress(m_localPort);
            TServerSocket socket = new TServerSocket(address);
            m_server = new TThreadPoolServer(new TThreadPoolServer.Args(socket)
                .processor(new FileTransferService.Processor<>(m_service))
                .protocolFactory(new TBinaryProtocol.Factory())
                .maxWorkerThreads(MAX_WORKER_THREADS)) {
                @Override
                protected boolean preServe()
                {
                    // Thrift's preServe clears a stop that came before it; such a server does not serve.
                    boolean listening = super.preServe();
                    // stop() sets m_server to null, and a later serve() replaces it; in either
                    // case this server is no longer current, and returning false makes serve()
                    // return without accepting connections.
                    synchronized (FileTransferServer.this)
                    {
                        return listening && m_server == this;
                    }
                }
            };
            m_cleaner = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "file-transfer-cleanup");
                // A daemon thread does not keep the JVM alive if stop() is never called.
                t.setDaemon(true);
                return t;
            });
            scheduleCleanup();
            server = m_server;
            s_logger.info("File transfer server listening on {}", address);
        }
        // Blocks outside the lock until stop(); holding the lock here would keep stop() from ever
        // running.
        server.serve();
    }

    /** Stops serving and the cleanup; transfers in progress are cut off. */
    public synchronized void stop()
    {
        if (m_server != null)
        {
            m_server.stop();
            m_server = null;
        }
        if (m_cleaner != null)
        {
            // shutdownNow interrupts a cleanup run in progress and drops the runs still scheduled.
            m_cleaner.shutdownNow();
            m_cleaner = null;
        }
    }

    /** The host handlers tell receivers; new transfers use it at once. */
    public synchronized void setLocalHost(String host)
    {
        m_localHost = host;
        if (m_service != null)
        {
            m_service.setLocalHost(host);
        }
    }

    /** The port to listen on from the next start. */
    public synchronized void setLocalPort(int port)
    {
        m_localPort = port;
        if (m_service != null && m_server == null)
        {
            m_service.setLocalPort(port);
        }
    }

    public synchronized void setCleanupInterval(Duration cleanupInterval)
    {
        m_cleanupInterval = cleanupInterval;
        // While stopped, the new interval is only stored, and it takes effect when serve() next
        // schedules cleanup.
        if (m_cleaner != null)
        {
            scheduleCleanup();
        }
    }

    private void scheduleCleanup()
    {
        if (m_cleanup != null)
        {
            // Cancelling the previous schedule keeps a single periodic cleanup; false lets a run
            // already under way finish.
            m_cleanup.cancel(false);
        }
        // The service and interval are captured now, so a later change reaches the task only
        // through another scheduleCleanup.
        final FileTransferServiceHandler service = m_service;
        final Duration interval = m_cleanupInterval;
        // The delay must be at least one second: an interval of 500 ms has getSeconds() 0 and
        // becomes 1, while 10 minutes gives a run every 600 seconds that removes transfers idle
        // for over 10 minutes.
        long seconds = Math.max(1, interval.getSeconds());
        m_cleanup = m_cleaner.scheduleWithFixedDelay(() -> {
            // Catching the exception keeps the schedule alive, since a periodic task that throws
            // is not run again.
            try
            {
                service.deleteStaleTransfers(interval);
            }
            catch (RuntimeException e)
            {
                s_logger.warn("File transfer cleanup failed", e);
            }
        }, seconds, seconds, TimeUnit.SECONDS);
    }
}
