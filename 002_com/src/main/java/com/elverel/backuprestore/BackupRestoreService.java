/*
 * Runs a Thrift server for the BackupRestore endpoint on a background daemon thread, started by
 * Spring after construction. init reads the encrypted workgroup.yml from the service's config
 * directory and returns early if the disable flag is set. Otherwise it looks up this instance's
 * port, builds a plain or mutual-TLS server socket depending on a feature flag, and hands the
 * blocking serve loop to a single-thread executor. stop, called when the bean is destroyed, stops
 * the server and then shuts down the executor. Both fields stay null when init returned early, so
 * stop checks each one.
 */
package com.elverel.backuprestore;

import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.elverel.backuprestore.endpoint.BackupRestore;
import com.elverel.service.ServiceEnvironment;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.configuration.IConfigurationSettings;
import com.elverel.tabadmin.configuration.PortConfigurationExtractor;
import com.elverel.tabadmin.util.CryptoWorkgroupFile;
import com.elverel.tabadmin.util.SecureThriftHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TSSLTransportFactory;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Thrift service that listens on a port and serves requests to the backup restore endpoint.
 */
@Component
public class BackupRestoreService {

    private static final Logger LOGGER = LoggerFactory.getLogger(BackupRestoreService.class);

    /**
     * Set by init only when the server is enabled; stop sets it back to null, so a second stop
     * call does not touch it.
     */
    private TServer m_server;
    /**
     * Holds the one thread that runs the blocking serve loop; the thread is a daemon, so it does
     * not keep the JVM alive.
     */
    private ExecutorService m_executor;

    private final BackupRestoreServiceHandler m_handler;
    private final ServiceEnvironment m_env;
    private IConfiguration m_configuration;

    @Autowired
    public BackupRestoreService(
            ServiceEnvironment env,
            BackupRestoreServiceHandler backupRestoreHandler,
            IConfiguration config) {
        m_handler = backupRestoreHandler;
        m_env = env;
        m_configuration = config;
    }

    @PostConstruct
    private void init() throws TTransportException {
        IConfigurationSettings workgroupConfig = loadWorkgroupConfig(m_env);
        // When this flag is true, nothing is started and m_server and m_executor both stay null.
        if (workgroupConfig.getBoolean("backuprestore.server.disabled")) {
            return;
        }

        m_executor = Executors.newSingleThreadExecutor(
            new ThreadFactoryBuilder()
                .setNameFormat("BackupRestoreServiceThread")
                .setDaemon(true)
                .build()
        );

        PortConfigurationExtractor portConfigurationExtractor = new PortConfigurationExtractor(workgroupConfig);
        // The port is looked up in the workgroup port configuration, keyed by this service's base
        // name from the environment.
        int assignedPort = portConfigurationExtractor.getPrimaryPortForServiceInstance(m_env.getBaseName());
        TServerTransport transport = getThriftTransport(assignedPort);

        TProcessor processor = new BackupRestore.Processor(m_handler);
        // TBinaryProtocol.Factory(true, true) turns on strict read and strict write, so incoming
        // messages must carry the protocol version header.
        m_server = new TThreadPoolServer(new TThreadPoolServer.Args(transport)
                .inputProtocolFactory(new TBinaryProtocol.Factory(true, true))
                .processor(processor)
        );

        // Copied into a final local so that the lambda keeps this server instance even after stop
        // sets the field to null.
        final TServer server = m_server;
        m_executor.submit(() -> {
            LOGGER.info("Starting Thrift server...");
            // serve blocks on the executor thread until stop calls m_server.stop().
            server.serve();
        });
    }

    /**
     * Create and return a TServerTransport, based on the feature toggle
     * "features.ThriftMTLS".  If enabled returns a TLS-enabled
     * socket, to check if the client certificate is a trusted certificate.
     * 
     * @param port the port on which to start the Thrift service
     * @return the TServerTransport to use for the Thrift service
     * @throws TTransportException on error creating the socket
     */
    protected TServerTransport getThriftTransport(int port) throws TTransportException {
        // The value of this flag alone decides between a TLS socket that checks client
        // certificates and a plaintext socket.
        boolean useMTLS = m_configuration.getRequiredProperty("features.ThriftMTLS", Boolean.class);
        LOGGER.info("Feature flag {} is {}", "features.ThriftMTLS", useMTLS);

        TServerTransport transport;
        if(useMTLS) {
            final TSSLTransportFactory.TSSLTransportParameters params = SecureThriftHelper.getSecurityParams(m_configuration);
            try {
                InetAddress iface = null; // listen on all interfaces
                LOGGER.debug("Binding secure Thrift on {}: {}", iface == null ? "all ifaces" : iface.toString(), port);
                // The second argument is the client timeout; 0 means reads on accepted sockets
                // never time out.
                final TServerTransport secureTransport = TSSLTransportFactory.getServerSocket(port, 0, iface, params);
                transport = secureTransport;
            } catch (final Exception e) {
                // Unchecked exceptions are rethrown unchanged; checked ones, including a
                // TTransportException from getServerSocket, are wrapped in RuntimeException.
                Throwables.throwIfUnchecked(e);
                throw new RuntimeException(e);
            }
        }
        else {
             TServerTransport plaintextTransport = new TServerSocket(port);
             transport = plaintextTransport;
        }

        return transport;
    }

    @PreDestroy
    public void stop() {
        // The finally block shuts down the executor even if stopping the server throws.
        try {
            if (m_server != null) {
                m_server.stop();
                m_server = null;
            }
        } finally {
            if (m_executor != null) {
                // shutdown does not interrupt the running task; that task ends because serve
                // returns once the server has been stopped.
                m_executor.shutdown();
            }
        }
    }

    /**
     * An IOException while reading workgroup.yml becomes a RuntimeException, which fails init and
     * therefore the creation of this bean.
     */
    protected IConfigurationSettings loadWorkgroupConfig(ServiceEnvironment serviceEnvironment) {
        try {
            final IConfigurationSettings workgroupConfig =
                    CryptoWorkgroupFile.load(serviceEnvironment.getConfigDir().resolve("workgroup.yml"));
            return workgroupConfig;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
