package com.elverel.tdfs.filestore;

import com.elverel.tdfs.common.FileStoreSettings;
import com.elverel.tdfs.common.thriftauth.ClientIPWhitelistProcessor;
import com.elverel.tdfs.common.thriftauth.IPUtils;
import com.elverel.tdfs.filestore.controller.ControllerService;
import com.elverel.tdfs.thrift.interfaces.filestore.FileTransferManagerService;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The server which responds to thrift RPCs containing FileStore calls
 */
@Component
public class FileStoreServer {
    private final FileTransferManagerService.Iface m_handler;
    private final FileStoreSettings m_fileStoreSettings;
    private final ControllerService m_controllerService;
    private final FileStoreServiceProcessor m_fileStoreServiceProcessor;

    private static Logger s_logger = Logger.getLogger(FileStoreServer.class);

    @Autowired
    public FileStoreServer(
            FileTransferManagerService.Iface handler,
            FileStoreSettings fileStoreSettings,
            ControllerService controllerService,
            FileStoreServiceProcessor fileStoreServiceProcessor) {
        m_handler = handler;
        m_fileStoreSettings = fileStoreSettings;
        m_controllerService = controllerService;
        m_fileStoreServiceProcessor = fileStoreServiceProcessor;
    }

    /**
     * Run the file store server
     */
    @PostConstruct
    public void run() {
        try {
            // This runs before registration, so a node whose clock is too far off throws here and
            // never registers or listens. Reaping compares local modification times with
            // listGenerationTimestamp, so the clocks must agree.
            checkForDeviatingClock(m_fileStoreSettings.getMaxServerTimeOffset());

            // Register this file store host with the controller
            m_controllerService.registerFileStoreHost();
            // TServer.serve() blocks, so it runs on its own thread to let this @PostConstruct
            // method return.
            Runnable concurrent = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The allowed worker addresses are worked out once, when the thread
                        // starts, from getAllHosts.
                        ClientIPWhitelistProcessor processor =
                                new ClientIPWhitelistProcessor(
                                        m_fileStoreServiceProcessor,
                                        IPUtils.getAllWorkerAddresses(m_fileStoreSettings.getAllHosts()));
                        listenConcurrently(processor);
                    } 
                    catch (TException e) {
                        final String message = "Encountered a problem with the filestore thrift service";
                        s_logger.error(message, e);
                        // This exception ends only the listener thread. It does not reach run()'s
                        // caller, and the bean stays constructed.
                        throw new IllegalStateException(message, e);
                    }
                }
            };

            new Thread(concurrent).start();
        }
        catch (Exception e) {
            final String message = "The file store server encountered a problem and will exit.";
            s_logger.error(message, e);
            throw new IllegalStateException(message, e);
        }
    }

    /**
     * Start a file store server.
     * @throws TException if there's some issue with the network or what have you
     * @param whiteListProcessor : The FileStoreServiceProcessor instance.
     */
    public void listenConcurrently(TProcessor whiteListProcessor) throws TException
    {
        // A failure to bind the port throws a TException, which the listener thread's catch
        // handles.
        TServerTransport serverTransport = new TServerSocket(m_fileStoreSettings.getFileStorePort());
        // Use this for a multithreaded server
        TServer server = new TThreadPoolServer(new TThreadPoolServer.
                Args(serverTransport).processor(whiteListProcessor));
        server.serve();
    }

    /**
     * Self-contained check that the local system clock is within an acceptable limit of our filestore files.
     * Get a file timestamp from the server and compare it with a local timestamp.
     * @param maxOffset in milliseconds to check against
     */
    void checkForDeviatingClock(long maxOffset) throws TException {
        long sharedTime = m_handler.getFileStoreTimestamp();
        long systemTime = getTime();

        // The difference is checked in both directions. For example, with maxOffset 5,000, shared
        // time 1,000,000 and local time 1,006,000, the gap of 6,000 throws.
        if (Math.abs(sharedTime - systemTime) > maxOffset)
        {
            final RuntimeException ex = new RuntimeException(
                    String.format("Time difference between local server (%tQ ms) and shared time (%tQ ms) is too large.  "
                            + "Correct the local system clock, then restart the server.",
                        systemTime, sharedTime));

            s_logger.fatal("", ex);
            throw ex;
        }
    }

    /**
     * Get the system time in milliseconds.
     * @return long of the system time
     */
    public long getTime()
    {
        return System.currentTimeMillis();
    }
}
