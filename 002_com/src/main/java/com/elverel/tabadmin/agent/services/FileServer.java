/*
 * Runs a file transfer server on its own thread and keeps it in step with the host, port and
 * cleanup-interval properties. After injection it makes sure a filetransfer directory exists under
 * the service data directory, reads the three properties, builds the server with the two injected
 * handlers and starts it. Starting also registers this object to watch those properties. Stopping
 * unregisters it, stops the server and joins its thread. A port change runs stop then start, while
 * host and interval changes are pushed into the running server without a restart.
 */
package com.elverel.tabadmin.agent.services;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.elverel.file.transfer.filetransferservice.server.FileTransferServer;
import com.elverel.file.transfer.filetransferservice.server.IMultiplexedFileTransferHandler;
import com.elverel.service.ServiceEnvironment;
import com.elverel.service.StartupHelpers;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IPropertiesChangeListener;
import com.elverel.tabadmin.service.state.ServerNodeStore;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FileServer implements IPropertiesChangeListener
{
    private static Logger s_logger = LoggerFactory.getLogger(FileServer.class);

    private FileTransferServer m_server;
    private Thread m_serverThread;
    /**
     * Filled in the constructor and handed to the server as-is; the test constructor leaves it
     * empty.
     */
    private final List<IMultiplexedFileTransferHandler> m_handlers;
    private ServiceEnvironment m_serviceEnvironment;
    private Path m_transfersDir;
    private String m_host;
    /**
     * Kept as the raw property string so onPropertiesUpdate can compare it with the new value
     * without parsing.
     */
    private String m_port;
    private ServerNodeStore m_serverNodeStore;

    private IConfiguration m_configuration;

    @Autowired
    public FileServer(TServiceCommandDelegate serviceCommandDelegate,
                      TRestoreFileTransferHandler restoreFileTransferHandler,
                      ServerNodeStore serverNodeStore,
                      IConfiguration configuration)
    {
        m_handlers = new ArrayList<IMultiplexedFileTransferHandler>();
        m_handlers.add(serviceCommandDelegate);
        m_handlers.add(restoreFileTransferHandler);
        m_serverNodeStore = serverNodeStore;
        m_configuration = configuration;
    }

    /**
     * Takes a prebuilt server and skips init's directory setup and property reads.
     */
    @VisibleForTesting
    FileServer(String host, String port, FileTransferServer server)
    {
        m_host = host;
        m_port = port;
        m_server = server;
        m_handlers = new ArrayList<IMultiplexedFileTransferHandler>();
    }

    @PostConstruct
    private void init() throws Exception
    {
        m_serviceEnvironment = StartupHelpers.inferServiceEnvironment();
        m_transfersDir = m_serviceEnvironment.getDataDir().resolve("filetransfer");
        if (!m_transfersDir.toFile().exists())
        {
            m_transfersDir.toFile().mkdirs();
        }
        m_host = m_configuration.getProperty("host");
        m_port = m_configuration.getProperty("tabadminagent.filetransfer.port");
        // parseInt throws NumberFormatException on a missing or non-numeric port, which makes bean
        // initialization fail.
        int port = Integer.parseInt(m_port);
        int cleanupInterval = Integer.parseInt(m_configuration.getProperty("filetransfer.cleanup_interval_in_seconds"));

        // The single-node check is passed as a lambda, so the server reads the store's current
        // answer each time instead of a value fixed now.
        m_server = new FileTransferServer(m_host, port, Duration.ofSeconds(cleanupInterval), m_transfersDir, m_handlers, () -> m_serverNodeStore.isSingleNode());
        startServer();
    }

    private void registerPropertiesObserver()
    {
        Set<String> keys = Sets.newHashSet("host", "tabadminagent.filetransfer.port", "filetransfer.cleanup_interval_in_seconds");
        m_configuration.watchTheseProperties(keys, this, FileServer.class.getName());
    }

    @VisibleForTesting
    void startServer()
    {
        // A new Thread is made on every start because a Thread object cannot be started twice.
        m_serverThread = new Thread(m_server);
        m_serverThread.start();

        // Register a properties observer - we'll need to restart the server listener if it changes.
        registerPropertiesObserver();
    }

    @VisibleForTesting
    void stopServer()
    {
        // With the watch removed first, a property update that arrives while the server is
        // stopping does not reach this listener.
        m_configuration.stopWatching(FileServer.class.getName());
        m_server.stop();
        try
        {
            // join blocks until the server's run method returns after stop. If interrupted, the
            // error is logged and stopServer returns without waiting further.
            m_serverThread.join();
        } catch (InterruptedException e)
        {
            s_logger.error("Error stopping file server: ", e);
        }
    }

    @PreDestroy
    private void cleanup()
    {
        stopServer();
    }

    @Override
    public void onPropertiesUpdate(Properties properties) throws Exception
    {
        s_logger.debug("Received properties update");
        String newHost = properties.getProperty("host");
        String newPort = properties.getProperty("tabadminagent.filetransfer.port");

        // Both values are required. If either is missing, the whole update is skipped, the cleanup
        // interval included.
        if (newHost == null || newPort == null)
        {
            s_logger.info("New properties had host {} and port {} ;this is invalid, and likely resulted from a partial read of the properties file. Ignoring.", newHost, newPort);
            return;
        }

        if (!Objects.equals(m_host, newHost))
        {
            s_logger.info("Host name changed from {} to {}.", m_host, newHost);
            m_host = newHost;
            m_server.setLocalHost(newHost);
        }
        // Example: port 8080 → 8081 sets the new port on the server, then stopServer and
        // startServer replace the thread and register the watch again. An unchanged port leaves
        // the running thread alone.
        if (!Objects.equals(m_port, newPort))
        {
            s_logger.info("Port changed from {} to {}, restarting File Transfer Server.", m_port, newPort);
            m_port = newPort;
            int port = Integer.parseInt(newPort);
            m_server.setLocalPort(port);
            stopServer();
            startServer();
        }
        else
        {
            s_logger.info("Port already set to {}", newPort);
        }

        String cleanupInterval = properties.getProperty("filetransfer.cleanup_interval_in_seconds");
        // Applied on every accepted update, changed or not. parseLong throws if the key is absent,
        // after host and port have already been applied.
        m_server.setCleanupInterval(Duration.ofSeconds(Long.parseLong(cleanupInterval)));
    }
}
